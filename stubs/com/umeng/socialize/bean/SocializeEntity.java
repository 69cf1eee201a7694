// Stand-in for the Umeng social SDK's share result entity (not served by any registry): carries nothing.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
