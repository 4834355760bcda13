/*
 * Stand-in for com.umeng.analytics.MobclickAgent, the Umeng analytics SDK, which no package
 * registry serves. A plain stand-in: nothing is sent anywhere and nothing is logged (the app keeps
 * debug mode off), so every call does nothing. Safe to call from any thread (SplashActivity calls
 * it from the scan callback).
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}
}
