// Stand-in for the Umeng social SDK's service factory (not served by any registry). It holds what a
// run or a test gives it: the account (uid and profile) per platform that a login answers with, and
// the platform that the user "picks" on the share board.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();
	private static final Map<SHARE_MEDIA, String> sUids = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);
	private static final Map<SHARE_MEDIA, Map<String, Object>> sProfiles =
			new EnumMap<SHARE_MEDIA, Map<String, Object>>(SHARE_MEDIA.class);
	private static SHARE_MEDIA sSharePlatform = null;

	/** One service per descriptor. */
	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = sServices.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			sServices.put(descriptor, service);
		}
		return service;
	}

	/**
	 * Hook for a run or test: the account a login on this platform answers with. A null uid forgets
	 * the platform's account; a null profile makes getPlatformInfo fail.
	 */
	public static synchronized void setAccount(SHARE_MEDIA platform, String uid, Map<String, Object> profile) {
		if (uid == null) {
			sUids.remove(platform);
			sProfiles.remove(platform);
			return;
		}
		sUids.put(platform, uid);
		if (profile == null) {
			sProfiles.remove(platform);
		} else {
			sProfiles.put(platform, new HashMap<String, Object>(profile));
		}
	}

	/** Hook for a run or test: the platform picked on the share board; null = the user picks none. */
	public static synchronized void setSharePlatform(SHARE_MEDIA platform) {
		sSharePlatform = platform;
	}

	/**
	 * Hook for a run or test: forgets the accounts and the picked platform, the services and what
	 * the global SocializeConfig holds (SSO handlers, removed platforms, share listeners).
	 */
	public static synchronized void reset() {
		sUids.clear();
		sProfiles.clear();
		sSharePlatform = null;
		sServices.clear();
		SocializeConfig.getSocializeConfig().clear();
	}

	static synchronized String getUid(SHARE_MEDIA platform) {
		return sUids.get(platform);
	}

	static synchronized Map<String, Object> getProfile(SHARE_MEDIA platform) {
		Map<String, Object> profile = sProfiles.get(platform);
		return profile == null ? null : new HashMap<String, Object>(profile);
	}

	static synchronized SHARE_MEDIA getSharePlatform() {
		return sSharePlatform;
	}
}
