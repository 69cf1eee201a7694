// Stand-in for the Umeng update SDK (not served by any registry): logs calls only.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengStub";

	public static void update(Context context) {
		Log.d(TAG, "UmengUpdateAgent.update");
	}
}
