// Stand-in for the Umeng social SDK's service (not served by any registry). Login answers only with
// the account given through UMServiceFactory.setAccount; a share reaches the listeners only when a
// platform was picked through UMServiceFactory.setSharePlatform. A login answers later on the main
// thread, as after the platform's own authorisation screen; other callbacks run on the calling thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	private static final String TAG = "UmengStub";
	/** Status getPlatformInfo reports when no profile was given. */
	private static final int STATUS_FAILURE = 40000;

	private final String mDescriptor;
	private String mShareContent = null;
	private final List<UMediaObject> mShareMedia = new ArrayList<UMediaObject>();
	private String mAppWebSite = null;

	UMSocialService(String descriptor) {
		mDescriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		Log.d(TAG, mDescriptor + " doOauthVerify " + platform);
		listener.onStart(platform);
		final String uid = UMServiceFactory.getUid(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (uid != null) {
					Bundle value = new Bundle();
					value.putString("uid", uid);
					listener.onComplete(value, platform);
				} else {
					listener.onError(new SocializeException("no account given for " + platform), platform);
				}
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMDataListener listener) {
		Log.d(TAG, mDescriptor + " getPlatformInfo " + platform);
		listener.onStart();
		Map<String, Object> profile = UMServiceFactory.getProfile(platform);
		if (profile != null) {
			listener.onComplete(200, profile);
		} else {
			listener.onComplete(STATUS_FAILURE, null);
		}
	}

	public synchronized void setShareContent(String content) {
		mShareContent = content;
	}

	/** Keeps one media object per kind: a new one replaces an earlier one of the same class. */
	public synchronized void setShareMedia(UMediaObject media) {
		for (int i = 0; i < mShareMedia.size(); i++) {
			if (mShareMedia.get(i).getClass() == media.getClass()) {
				mShareMedia.set(i, media);
				return;
			}
		}
		mShareMedia.add(media);
	}

	public synchronized void setAppWebSite(String url) {
		mAppWebSite = url;
	}

	public synchronized String getShareContent() {
		return mShareContent;
	}

	public synchronized List<UMediaObject> getShareMedia() {
		return new ArrayList<UMediaObject>(mShareMedia);
	}

	public synchronized String getAppWebSite() {
		return mAppWebSite;
	}

	/**
	 * Opens the "share board": shares to the platform a run or test picked, telling each registered
	 * SnsPostListener; with none picked (or a removed one) nothing is shared.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		SHARE_MEDIA platform = UMServiceFactory.getSharePlatform();
		Log.d(TAG, mDescriptor + " openShare content=" + getShareContent() + " site=" + getAppWebSite()
				+ " platform=" + platform);
		if (platform == null || getConfig().isRemoved(platform)) {
			return;
		}
		for (SocializeListeners.SnsPostListener listener : getConfig().getListeners()) {
			listener.onStart();
			listener.onComplete(platform, 200, new SocializeEntity());
		}
	}
}
