/*
 * Stand-in for com.umeng.update.UmengUpdateAgent, the Umeng update SDK, which no package
 * registry serves. A plain stand-in: the check always answers that there is no update, so no
 * dialog is shown and nothing is downloaded (the app registers no listener for the answer).
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";

	public static void update(Context context) {
		if (UpdateConfig.sDebug) {
			Log.d(TAG, "no update");
		}
	}
}
