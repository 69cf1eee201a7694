// Stand-in for the Umeng social SDK's per-platform share content (not served by any registry): keeps
// what was set, readable through the getters.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
	private String mShareContent;
	private String mTitle;
	private String mTargetUrl;
	private UMImage mShareImage;

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public void setShareImage(UMImage image) {
		mShareImage = image;
	}

	public String getShareContent() {
		return mShareContent;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public UMImage getShareImage() {
		return mShareImage;
	}
}
