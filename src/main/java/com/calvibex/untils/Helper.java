package com.calvibex.untils;

import android.os.Build;
import android.os.Environment;

/**
 * Small shared helpers: hex logging of frames, the SD card root, emulator detection and the
 * binary text of the alarm repeat mask.
 */
public class Helper {

	/**
	 * 十六进制打印整个数组
	 */
	public static void printByte(byte[] data) {
		printByte("", data, data.length);
	}

	/**
	 * 十六进制打印前 length 个字节
	 */
	public static void printByte(byte[] data, int length) {
		printByte("", data, length);
	}

	public static void printByte(String prefix, byte[] data, int length) {
		StringBuffer hex = new StringBuffer();
		// Stops at the shorter of length and the array, so a length past the end prints the whole
		// array, and zero or less prints nothing.
		for (int i = 0; i < length && i < data.length; i++) {
			// The mask keeps a negative byte to two digits: -1 gives "ff", not "ffffffff".
			String val = Integer.toHexString(data[i] & 0xFF);
			if (val.length() == 1) {
				val = "0" + val;
			}
			hex.append(" ").append(val);
		}
		BtLog.logOutPut(prefix + "hex = " + hex.toString());
	}

	/**
	 * SD 卡根目录，绝对路径，不带结尾的 "/"
	 */
	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * True only on the Android emulator (goldfish/ranchu images, SDK builds); false on phones and
	 * under Robolectric, whose Build values are all "robolectric".
	 */
	public static boolean isSimulators() {
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.HARDWARE.contains("goldfish")
				|| Build.HARDWARE.contains("ranchu")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for");
	}

	/**
	 * 二进制转换，低位在前: tests bit i for i = 0..count-1 and appends it, so the lowest bit comes
	 * first, the reverse of SplashActivity.convertBinary. For example 65 with count 8 gives
	 * "10000010".
	 */
	public static String reverseConvertBinary(int sum, int count) {
		StringBuffer bits = new StringBuffer();
		for (int i = 0; i < count; i++) {
			// Java takes the shift count modulo 32, so with count above 32 bit i repeats bit i -
			// 32.
			if ((sum & (1 << i)) != 0) {
				bits.append(1);
			} else {
				bits.append(0);
			}
		}
		return bits.toString();
	}
}
