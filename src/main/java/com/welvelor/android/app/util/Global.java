/*
 * Process-wide mutable static settings: a save directory, user and key strings, and a network
 * flag.
 */
package com.welvelor.android.app.util;

public class Global {
	public static final String savePath = "/sdcard/updatedemo/";
	public static String uid;
	public static String apkUrl;
	public static String ACCESSKEY;
	public static String USERACCESSKEY;

	public static boolean isWIFI = false;

}
