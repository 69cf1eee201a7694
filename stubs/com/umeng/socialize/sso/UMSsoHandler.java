// Stand-in for the Umeng social SDK's SSO handler base (not served by any registry). The stand-in
// service answers logins itself, so no SSO activity is started and authorizeCallBack only logs.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	/** Request codes are this base plus the platform's ordinal. */
	private static final int REQUEST_CODE_BASE = 5650;

	protected abstract SHARE_MEDIA getPlatform();

	public int getRequestCode() {
		return REQUEST_CODE_BASE + getPlatform().ordinal();
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.d("UmengStub", getPlatform() + " authorizeCallBack " + requestCode + " " + resultCode);
	}

	/** Shares go through the stand-in service, so the target and title are not kept. */
	public void setTargetUrl(String url) {
	}

	public void setTitle(String title) {
	}
}
