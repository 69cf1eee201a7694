// Stand-in for the Umeng analytics SDK (not served by any registry): logs calls only.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Only logs; the Umeng SDK records and uploads page and session statistics.
 */
public class MobclickAgent {
	private static final String TAG = "UmengStub";

	public static void onPageStart(String page) {
		Log.d(TAG, "MobclickAgent.onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "MobclickAgent.onPageEnd " + page);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "MobclickAgent.onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "MobclickAgent.onPause " + context.getClass().getName());
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "MobclickAgent.updateOnlineConfig");
	}
}
