/*
 * Stand-in for com.umeng.analytics.MobclickAgent, the Umeng analytics SDK, which no package
 * registry serves. A plain stand-in: nothing is sent anywhere; the calls are logged when debug
 * mode is on. Safe to call from any thread (SplashActivity calls it from the scan callback).
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static volatile boolean sDebug = false;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		log("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		log("onEvent " + eventId + " " + map);
	}

	private static void log(String text) {
		if (sDebug) {
			Log.d(TAG, text);
		}
	}
}
