package com.welvelor.android.app.util;

/**
 * Wi-Fi helpers for the air-light screens.
 */
public class WifiAdmin {

	/**
	 * WifiInfo.getSSID() puts double quotes around a readable network name, e.g. "\"LampAir-1\"";
	 * they are stripped here. A name without them comes back unchanged, and null (no Wi-Fi) comes
	 * back as "", because callers test the result with startsWith right away.
	 */
	public static String clearSSID(String ssid) {
		if (ssid == null) {
			return "";
		}
		// length > 1 leaves a lone "\"" unchanged, because startsWith and endsWith would both
		// match that one quote.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
