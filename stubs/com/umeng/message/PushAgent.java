// Stand-in for the Umeng push SDK (not served by any registry): logs calls only.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
	private static final String TAG = "UmengStub";
	private static PushAgent sInstance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void enable() {
		Log.d(TAG, "PushAgent.enable");
	}

	public void onAppStart() {
		Log.d(TAG, "PushAgent.onAppStart");
	}
}
