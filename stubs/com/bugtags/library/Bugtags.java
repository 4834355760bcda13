/*
 * Stand-in for com.bugtags.library.Bugtags, the Bugtags crash-reporting SDK, which no package
 * registry serves. A plain stand-in: it reports nothing anywhere and only logs the calls, so the
 * app runs the same with m_isBugTags on or off.
 */
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.MotionEvent;

public class Bugtags {

	private static final String TAG = "Bugtags";

	public static void start(String appKey, Application application, int invocationEvent, BugtagsOptions options) {
		Log.d(TAG, "start " + appKey + " event " + invocationEvent);
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
	}

	public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
	}
}
