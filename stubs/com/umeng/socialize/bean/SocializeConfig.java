// Stand-in for the Umeng social SDK's global configuration (not served by any registry): holds the
// SSO handlers by request code, the removed platforms and the share listeners.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocializeConfig {
	private static final SocializeConfig sConfig = new SocializeConfig();

	private final Map<Integer, UMSsoHandler> mSsoHandlers = new HashMap<Integer, UMSsoHandler>();
	private final Set<SHARE_MEDIA> mRemoved = EnumSet.noneOf(SHARE_MEDIA.class);
	private final List<SnsPostListener> mListeners = new ArrayList<SnsPostListener>();

	private SocializeConfig() {
	}

	public static SocializeConfig getSocializeConfig() {
		return sConfig;
	}

	/** The handler registered for this request code, or null. */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		return mSsoHandlers.get(requestCode);
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		mSsoHandlers.put(handler.getRequestCode(), handler);
	}

	public synchronized void removePlatform(SHARE_MEDIA... platforms) {
		Collections.addAll(mRemoved, platforms);
	}

	public synchronized boolean isRemoved(SHARE_MEDIA platform) {
		return mRemoved.contains(platform);
	}

	public synchronized void registerListener(SnsPostListener listener) {
		mListeners.add(listener);
	}

	public synchronized void cleanListeners() {
		mListeners.clear();
	}

	/** A copy of the registered share listeners. */
	public synchronized List<SnsPostListener> getListeners() {
		return new ArrayList<SnsPostListener>(mListeners);
	}

	/** Forgets handlers, removed platforms and listeners (used by UMServiceFactory.reset). */
	public synchronized void clear() {
		mSsoHandlers.clear();
		mRemoved.clear();
		mListeners.clear();
	}
}
