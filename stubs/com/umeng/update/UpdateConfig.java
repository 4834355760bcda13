/*
 * Stand-in for com.umeng.update.UpdateConfig of the Umeng update SDK, which no package registry
 * serves. Keeps the two settings MainActivity makes; UmengUpdateAgent reads the debug one.
 */
package com.umeng.update;

public class UpdateConfig {

	static boolean sDebug = false;
	static boolean sDeltaUpdate = true;

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public static void setDeltaUpdate(boolean deltaUpdate) {
		sDeltaUpdate = deltaUpdate;
	}
}
