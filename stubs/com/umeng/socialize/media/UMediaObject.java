// Stand-in for the Umeng social SDK's media type (not served by any registry): what setShareMedia takes.
package com.umeng.socialize.media;

public interface UMediaObject {
}
