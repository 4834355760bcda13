package com.calvibex.untils;

import android.util.Log;

public class BtLog {
	public static final String TAG = "liuming";
	public static final String CALVIBEX = "liuming";

	/**
	 * 输出错误通知
	 * @param strLog                 要输出的信息
	 */
	public static void logOutPut(String strLog) {
		// Null or empty messages are dropped; the rest are logged at error level.
		if (strLog != null && strLog.length() > 0) {
			Log.e(CALVIBEX, strLog);
		}
	}
	
	/**
	 * 输出错误通知
	 * @param strClassName 日志标签
	 * @param strLog           要输出的信息
	 */
	public static void logOutPut(String strClassName, String strLog) {
		if (strLog != null && strLog.length() > 0) {
			Log.e(strClassName, strLog);
		}
	}
}
