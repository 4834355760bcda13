/*
 * Stand-in for com.umeng.update.UpdateConfig of the Umeng update SDK, which no package registry
 * serves. Keeps the debug setting MainActivity makes, which UmengUpdateAgent reads; the delta
 * update setting is read by nothing, so it is not kept.
 */
package com.umeng.update;

public class UpdateConfig {

	static boolean sDebug = false;

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public static void setDeltaUpdate(boolean deltaUpdate) {
	}
}
