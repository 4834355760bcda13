/*
 * Tests, under Robolectric, how the Wi-Fi lamp protocol helpers turn commands into bytes and hex
 * text, and how UdpService.processMessage parses reply and report frames into broadcasts and
 * stored rows. The file also checks the Wi-Fi address lookup and the week helpers. Before each
 * test, freshDatabase clears DbManager's static instance and registers a receiver that appends
 * every "read_status" and "status_update" intent to m_sent. Local broadcasts are queued on the
 * main looper, so tests read them through sent(), which idles that looper first.
 */
package com.calvibex.airlight.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.calvibex.database.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AirLightFrameTest {
	/**
	 * Filled in delivery order by the receiver from freshDatabase, so index 0 is the first
	 * broadcast a test caused.
	 */
	private final List<Intent> m_sent = new ArrayList<Intent>();

	@Before
	public void freshDatabase() throws Exception {
		// With the static field set to null, the next DbManager.getInstance call cannot hand back
		// an instance built in an earlier test, so the single-row count checked in
		// airReportIsBroadcastAndStored covers only this test's insert.
		Field f = DbManager.class.getDeclaredField("dbManager");
		f.setAccessible(true);
		f.set(null, null);
		IntentFilter filter = new IntentFilter("read_status");
		filter.addAction("status_update");
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				m_sent.add(intent);
			}
		}, filter);
	}

	/** What the service broadcast within the app. */
	private List<Intent> sent() {
		// LocalBroadcastManager.sendBroadcast only posts delivery to the main looper, so m_sent
		// stays empty until that looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return m_sent;
	}

	/** Frame with checksum, as the Cmd classes close theirs: signed sum of the bytes mod 256. */
	private static String frame(int type, int cmd, int... payload) {
		// Layout: byte 0 is the head prefix, byte 1 the whole frame length, byte 2 the frame type,
		// byte 3 a constant 7, byte 4 the command, then the payload, and the last byte the
		// checksum. Six fixed bytes means the 27-byte status payload below gives a 33-byte frame.
		byte[] data = new byte[payload.length + 6];
		data[0] = Helper.HEAD_PREFIX;
		data[1] = (byte) data.length;
		data[2] = (byte) type;
		data[3] = 7;
		data[4] = (byte) cmd;
		for (int i = 0; i < payload.length; i++) data[5 + i] = (byte) payload[i];
		int fcs = 0;
		// Sums every signed byte except the checksum slot. Because 256 divides evenly, the result
		// is the low byte of the sum: a total of 300 gives 300 % 256 = 44, so 0x2C.
		for (int i = 0; i < data.length - 1; i++) fcs += data[i];
		data[data.length - 1] = (byte) (fcs % 256);
		return Helper.getByteString(data);
	}

	@Test
	public void colourTemperatureFrameIsBigEndianAndTravelsAsOneHexToken() {
		LightTemperatureCmd cmd = new LightTemperatureCmd();
		cmd.m_lightTemperature = 6500; // 0x1964
		byte[] data = new byte[10];
		cmd.WriteToByteArray(data, 0);
		// A byte is widened to a signed int before it is compared, so these int literals match
		// only because each expected byte is below 0x80.
		assertEquals(0x19, data[5]);
		assertEquals(0x64, data[6]);
		assertEquals(0x00, data[7]);
		assertEquals(0x01, data[8]);

		String hex = Helper.getByteString(data);
		// Each of the 10 bytes becomes two hex characters, and parsing must accept both cases.
		assertEquals(20, hex.length());
		assertArrayEquals(data, Helper.hexStringToByteArray(hex));
		assertArrayEquals(data, Helper.hexStringToByteArray(hex.toUpperCase()));

		// read the datagram back as UdpService.ReceiveThread does
		String[] temp = Helper.getSendData("tid-1", hex, "10.9.8.1").split(" ");
		// The hex has no spaces, so it stays one token. Token 1 carries the quoted tid and token 3
		// the hex wrapped in a quote and a closing parenthesis. The one-argument form leaves the
		// tid token empty.
		assertEquals(4, temp.length);
		assertEquals("tid-1", temp[1].replace("\"", ""));
		assertEquals(hex, temp[3].replace(")", "").replace("\"", ""));
		temp = Helper.getSendData(hex).split(" ");
		assertEquals(4, temp.length);
		assertEquals("", temp[1].replace("\"", ""));
		assertEquals(hex, temp[3].replace(")", "").replace("\"", ""));
	}

	@Test
	public void statusReplyIsParsedAndBroadcast() {
		// setupService creates the service and runs onCreate. A RESPONSE_CMD frame carrying
		// READ_CMD is decoded into a ReadStatusCmd and broadcast as "read_status". Each attribute
		// here is an id, a 0 byte, a type byte and a value; two-byte values are big-endian, so
		// 0x0F, 0xA0 gives 15*256+160 = 4000.
		UdpService service = Robolectric.setupService(UdpService.class);
		service.processMessage(frame(Helper.RESPONSE_CMD, Helper.READ_CMD,
				0x40, 0, 0x10, 1,               // on
				0x50, 0, 0x20, 0xC8,            // level 200
				0x67, 0, 0x21, 0x0F, 0xA0,      // 4000 K
				0x69, 0, 0x21, 0x0A, 0x8C,      // min 2700
				0x6a, 0, 0x21, 0x19, 0x64,      // max 6500
				0x71, 0, 0x20, 3));             // mode 3
		List<Intent> sent = sent();
		assertEquals("read_status", sent.get(0).getAction());
		ReadStatusCmd cmd = (ReadStatusCmd) sent.get(0).getSerializableExtra(UdpService.EXTRA_DATA);
		assertEquals(true, cmd.m_toggle);
		assertEquals(200, cmd.m_lightLevel);
		assertEquals(4000, cmd.m_colorTemperature);
		assertEquals(2700, cmd.m_minColorTemperature);
		assertEquals(6500, cmd.m_maxColorTemperature);
		assertEquals(3, cmd.m_currentModel);
	}

	@Test
	public void airReportIsBroadcastAndStored() {
		UdpService service = Robolectric.setupService(UdpService.class);
		// In report frames each attribute is an id, a type and a value, with no 0 byte. The
		// one-byte 0xFF is read as signed, giving -1. The bytes 0x0A, 0x07 give 10*256+7 = 2567,
		// which is kept in hundredths.
		service.processMessage(frame(Helper.REPORT_CMD, Helper.SAVE_CMD,
				0x82, 0x20, 0xFF,               // purifier mode smart (-1)
				0xa0, 0x21, 0x01, 0x2C,         // PM2.5 300
				0x90, 0x21, 0x00, 0x96,         // AQI 150
				0xb0, 0x20, 2,                  // VOC level 2
				0xc0, 0x21, 0x00, 0x7B,         // CH2O 123
				0xd0, 0x21, 0x0A, 0x07));       // 25.67 degrees
		List<Intent> sent = sent();
		assertEquals("status_update", sent.get(0).getAction());
		AirAttributeCmd cmd = (AirAttributeCmd) sent.get(0).getSerializableExtra(UdpService.EXTRA_DATA);
		assertEquals(-1, cmd.m_agConfiguration);
		assertEquals(300, cmd.m_measuredPM2_5);
		assertEquals(2567, cmd.m_measuredtemperature);

		// The reset singleton holds only this frame's row, and it stores each reading as decimal
		// text.
		List<AirData> stored = DbManager.getInstance(service).getAirData();
		assertEquals(1, stored.size());
		AirData a = stored.get(0);
		assertEquals("300", a.m_pm25);
		assertEquals("150", a.m_airAqi);
		assertEquals("2", a.m_airVoc);
		assertEquals("2567", a.m_temperature);
		assertEquals(new SimpleDateFormat("MM").format(new Date()), a.m_month);
	}

	@Test
	public void localAddressComesFromWifiInfo() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The last byte is -55 as a signed Java byte, so "201" in the result shows that
		// getLocalHostIp prints each octet unsigned.
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 9, 8, (byte) 201}));
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("10.9.8.201", Helper.getLocalHostIp(context));
	}

	@Test
	public void weekIsMondayFirst() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
		// dateToWeek returns the seven days from the Monday to the Sunday of the given date's
		// week. dayForWeek numbers the days 0 for Monday through 6 for Sunday, so this Thursday
		// maps to 3.
		List<Date> days = Helper.dateToWeek(sdf.parse("2026:12:10")); // a Thursday
		assertEquals(7, days.size());
		assertEquals("2026:12:07", sdf.format(days.get(0)));
		assertEquals("2026:12:13", sdf.format(days.get(6)));
		assertEquals(0, Helper.dayForWeek("2026:12:07"));
		assertEquals(3, Helper.dayForWeek("2026:12:10"));
		assertEquals(6, Helper.dayForWeek("2026:12:13"));
	}
}
