package com.calvibex.airlight.net;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Frames and datagrams of the Wi-Fi air light.
 *
 * A frame is: [0] HEAD_PREFIX 0x48, [1] whole frame length, [2] type, [3] sequence (getCmdIndex),
 * [4] command, payload, checksum. The app sends type RESPONSE_CMD 0x02 and the lamp answers with
 * the same type and command byte; command READ_CMD 0x00 is the status read.
 * REPORT_CMD 0x03 (frame type of the lamp's own air reports) and SAVE_CMD 0x01 (command byte of
 * such a report, payload = AirAttributeCmd records) are this project's own protocol choice; the
 * Wi-Fi lamp stand-in follows them.
 *
 * A datagram carries one frame as hex text in four space-separated tokens:
 * (uart "<tid>" "<ip>" "<hex>")
 */
public class Helper {
	public static final byte HEAD_PREFIX = 0x48;
	public static final byte RESPONSE_CMD = 0x02;
	public static final byte READ_CMD = 0x00;
	public static final byte REPORT_CMD = 0x03;
	public static final byte SAVE_CMD = 0x01;

	/** 设备的 tid，从第一个回应里得到 */
	public static String m_tid = "";

	private static int m_cmdIndex = 0;

	/**
	 * 帧序号，调用方取低 8 位
	 */
	public static synchronized int getCmdIndex() {
		// The mask keeps the index in 0..255, so it fits the sequence byte. The first call returns
		// 1, and after 255 it wraps to 0.
		m_cmdIndex = (m_cmdIndex + 1) & 0xFF;
		return m_cmdIndex;
	}

	/**
	 * "48070203600061" -> {0x48, 0x07, ...}; both letter cases are accepted.
	 */
	public static byte[] hexStringToByteArray(String hex) {
		// With an odd length, the last character is ignored. A non-hex pair throws
		// NumberFormatException.
		int len = hex.length() / 2;
		byte[] data = new byte[len];
		for (int i = 0; i < len; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}

	/**
	 * The whole array as hex, two digits a byte, no separators.
	 */
	public static String getByteString(byte[] data) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// The & 0xFF makes negative bytes print as two digits, e.g. -1 gives "ff", not
			// "ffffffff".
			String val = Integer.toHexString(data[i] & 0xFF);
			if (val.length() == 1) {
				val = "0" + val;
			}
			hex.append(val);
		}
		return hex.toString();
	}

	public static void printByte(byte[] data) {
		com.calvibex.untils.Helper.printByte(data);
	}

	/**
	 * Datagram with no tid and no address yet (the scan, the first status read).
	 */
	public static String getSendData(String hex) {
		return getSendData("", hex, "");
	}

	public static String getSendData(String tid, String hex, String ip) {
		// For example, getSendData("", "48070203600061", "") gives (uart "" "" "48070203600061").
		return "(uart \"" + tid + "\" \"" + ip + "\" \"" + hex + "\")";
	}

	/**
	 * The phone's Wi-Fi IPv4 address as a dotted quad, "0.0.0.0" when there is none.
	 */
	public static String getLocalHostIp(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		// WifiInfo gives the address little-endian: the first octet is the low byte
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ ((ip >> 24) & 0xFF);
	}

	/**
	 * The 7 days, Monday first, of the week that holds date.
	 */
	public static List<Date> dateToWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// This steps back to that week's Monday; from a Sunday it goes back 6 days.
		cal.add(Calendar.DAY_OF_MONTH, -dayOfWeek(cal));
		List<Date> days = new ArrayList<Date>();
		for (int i = 0; i < 7; i++) {
			days.add(cal.getTime());
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/**
	 * Position 0..6 (Monday = 0) of a "yyyy:MM:dd" date in its week.
	 */
	public static int dayForWeek(String date) throws ParseException {
		Calendar cal = Calendar.getInstance();
		// The format uses colons, not dashes. Text that does not match throws ParseException.
		cal.setTime(new SimpleDateFormat("yyyy:MM:dd").parse(date));
		return dayOfWeek(cal);
	}

	private static int dayOfWeek(Calendar cal) {
		// Calendar: Sunday = 1 .. Saturday = 7
		return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}
}
