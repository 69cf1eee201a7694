// Stand-in for the Umeng social SDK's log switch (not served by any registry).
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = false;
}
