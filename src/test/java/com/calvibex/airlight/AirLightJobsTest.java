package com.calvibex.airlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvibex.airlight.net.AirData;
import com.calvibex.airlight.net.Helper;
import com.calvibex.airlight.net.UdpService;
import com.calvibex.database.DbManager;
import com.calvibex.light.R;
import com.calvibex.light.StartApp;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Deque;
import java.util.List;

/** The air light's jobs, run from the launcher with the Wi-Fi lamp stand-in in its network namespace. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirLightJobsTest {
	StartApp host = new StartApp();
	AirLampNetwork net;

	@After
	public void stop() throws Exception {
		try {
			// the app's process ends: its UDP socket, the service's looper and its in-app broadcasts go with it
			AirStartApp.closeSocket(host);
			host.stop();
			ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		} finally {
			// Being in the finally block, this removes the namespace even when stopping the app
			// throws.
			if (net != null) net.close();
			// A test that sets the access-point address must not pass it on to later tests.
			System.clearProperty("airlight.ap.address");
		}
	}

	/** Makes the network, starts the lamp (if asked) with these lines on its input, joins Wi-Fi ssid and opens the air light. */
	private void open(String ssid, boolean lamp, String... lines) throws Exception {
		// a fresh app process knows no lamp yet
		UdpService.SERVERIP = "";
		Helper.m_tid = "";
		net = new AirLampNetwork();
		// startLamp returns only after the listening line, so the lines written next reach a
		// running lamp.
		if (lamp) net.startLamp(0);
		for (String line : lines) net.set(line);
		// Wi-Fi is joined before start, so the scan run on opening sees the network.
		AirLampNetwork.joinWifi(host.app, ssid);
		host.start();
		host.tap("air_light");
		host.settle(Duration.ofSeconds(2));
		assertTrue(host.current() instanceof MainActivity);
	}

	private View view(String id) {
		return host.current().findViewById(host.app.getResources().getIdentifier(id, "id", host.app.getPackageName()));
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int background(String id) {
		// This is the drawable resource the background was created from, to compare with
		// R.drawable ids.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	/** What the seek bar shows, 0 to 1, as drawn. */
	private float bar(String id) {
		host.picture();
		return (Float) ReflectionHelpers.getField(view(id), "m_progress");
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Each event is a new single-pointer event whose down time equals its event time, with
		// meta state 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * A finger slides the seek bar's thumb from its middle, through a point a third of the way there (inside
	 * the track), to x (fraction of its width) and lifts; as on a device, a frame is drawn only when the bar
	 * asked for one.
	 */
	private float drag(String id, float x) {
		View bar = view(id);
		float y = bar.getHeight() / 2f;
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y);
		frame(bar);
		// The middle point lies a third of the way from the centre to x, e.g. x = 0.7 gives 0.567
		// of the width.
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * (0.5f + (x - 0.5f) / 3), y);
		frame(bar);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * x, y);
		frame(bar);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * x, y);
		host.settle(Duration.ofSeconds(1));
		return (Float) ReflectionHelpers.getField(bar, "m_progress");
	}

	private void frame(View bar) {
		// A frame is drawn only if the bar invalidated itself, so a bar that changes without
		// asking for a redraw keeps its old value.
		if (shadowOf(bar).wasInvalidated()) host.picture();
		shadowOf(bar).clearWasInvalidated();
	}

	/** The lamp's state after the last command says part ("on=true", " level=200 ", ...). */
	private String lampState(String part) throws Exception {
		String state = net.state();
		// The added space lets a part ending in a space match the last field, e.g. " on=true " at
		// the end of the line.
		assertTrue(state, state != null && (state + " ").contains(part));
		return state;
	}

	private static String toast() {
		// getTextOfLatestToast is null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** Job 1: the scan finds the lamp and its status fills the light page; without a lamp a send finds no device. */
	@Test
	public void scanFindsLampStatusFillsLightPageAndNoLampShowsNoDevice() throws Exception {
		open("office", true, "on 1");
		assertEquals(AirLampNetwork.LAMP, UdpService.SERVERIP);
		assertEquals(net.m_tid, Helper.m_tid);
		// the lamp is on at brightness 128 and 4000 K in 2700..6500 K
		assertEquals(0.50f, bar("seek_bar_light"), 0.011f);
		assertEquals(0.34f, bar("seek_bar_temperature"), 0.011f);
		assertEquals(R.drawable.light_center, background("light_toggle"));
		assertEquals("灯已打开", text("toggle_text"));
		assertEquals(View.VISIBLE, view("setting_button").getVisibility());

		// the lamp stops; back on the air light the scan finds nothing
		net.stopLamp();
		host.tap("back_button");
		host.tap("air_light");
		// This waits longer than the 2 s used when a lamp answers, so a scan with no reply has
		// finished.
		host.settle(Duration.ofSeconds(6));
		assertEquals("", UdpService.SERVERIP);
		host.tap("light_toggle");
		assertEquals("未发现设备", toast());
	}

	/** Job 1: on the lamp's own access point the app goes straight to the address set for it. */
	@Test
	public void onTheLampsAccessPointTheSetAddressIsUsed() throws Exception {
		System.setProperty("airlight.ap.address", AirLampNetwork.LAMP);
		open("LampAir-5C2E", true, "on 1");
		assertEquals(AirLampNetwork.LAMP, UdpService.SERVERIP);
		assertEquals(net.m_tid, Helper.m_tid);
		assertEquals(0.50f, bar("seek_bar_light"), 0.011f);
		assertEquals(View.INVISIBLE, view("setting_button").getVisibility());
	}

	/** Job 2: on, brightness, colour temperature, each scene mode with its mask, custom, off, the timeout. */
	@Test
	public void lightCommandsChangeTheLampAndModesShowTheMaskUntilTheReply() throws Exception {
		open("office", true);
		host.tap("light_toggle");
		lampState(" on=true ");
		assertEquals(R.drawable.light_center, background("light_toggle"));
		assertEquals("灯已打开", text("toggle_text"));

		float light = drag("seek_bar_light", 0.7f);
		assertTrue(light > 0.5f);
		// The level is progress x 255 truncated, e.g. 0.7 gives 178.
		lampState(" level=" + (int) (light * 255) + " ");
		// slid past the right end the bar draws and sends the top level; past the left end, 0
		assertEquals(1f, drag("seek_bar_light", 1.2f), 0f);
		lampState(" level=255 ");
		assertEquals(0f, drag("seek_bar_light", -0.1f), 0f);
		lampState(" level=0 ");
		float temperature = drag("seek_bar_temperature", 0.3f);
		String state = lampState(" kelvin=");
		int kelvin = Integer.parseInt(state.replaceAll(".* kelvin=(\\d+) .*", "$1"));
		// the bar shows 2700 + 3800 * progress K
		assertEquals(2700 + 3800 * temperature, kelvin, 38);

		String[] modes = { "model_night", "model_read", "model_sweet", "model_film", "model_visitor", "model_eat",
				"model_party" };
		// Night sends 0xF0, and eat and party send 6 and 5, so the codes do not follow the button
		// order.
		int[] codes = { 0xF0, 1, 2, 3, 4, 6, 5 };
		int[] pressed = { R.drawable.model_nighet_press, R.drawable.model_read_press, R.drawable.model_sweet_press,
				R.drawable.model_film_press, R.drawable.model_visitor_press, R.drawable.model_eat_press,
				R.drawable.model_party_press };
		for (int i = 0; i < modes.length; i++) {
			view(modes[i]).performClick();
			// The mask shows as soon as the mode is tapped and is gone within 1 s once the lamp's
			// reply has come.
			assertEquals(modes[i], View.VISIBLE, view("mask_layout").getVisibility());
			host.settle(Duration.ofSeconds(1));
			assertEquals(modes[i], View.INVISIBLE, view("mask_layout").getVisibility());
			assertEquals(modes[i], pressed[i], background(modes[i]));
			lampState(" scene=" + codes[i] + " ");
		}

		// custom: only a tip, no mask and nothing sent
		host.tap("model_custom");
		assertEquals(host.app.getString(R.string.custom_tip), toast());
		assertEquals(View.INVISIBLE, view("mask_layout").getVisibility());

		host.tap("light_toggle");
		lampState(" on=false ");
		assertEquals(R.drawable.light_center_off, background("light_toggle"));
		assertEquals("灯已关闭", text("toggle_text"));

		// no status reply: the mask stays 5 s, then the timeout shows
		net.stopLamp();
		view("model_read").performClick();
		assertEquals(View.VISIBLE, view("mask_layout").getVisibility());
		// This waits 0.5 s past the 5 s the mask stays up.
		host.settle(Duration.ofMillis(5500));
		assertEquals(View.INVISIBLE, view("mask_layout").getVisibility());
		assertEquals(host.app.getString(R.string.check_timeout), toast());
	}

	/** Job 3: the lamp's reports fill the air page and are stored; the purifier buttons set the lamp's mode. */
	@Test
	public void airReportsFillTheAirPageAreStoredAndPurifierButtonsSetTheMode() throws Exception {
		open("office", true);
		host.tap("air_layout");
		// temp and hum come in hundredths: 2567 shows as 25℃, and 4532 shows as 45% but is stored
		// as sent.
		for (String reading : new String[] { "voc 3", "ch2o 12", "temp 2567", "hum 4532", "pm25 80" }) {
			net.set(reading);
		}
		host.settle(Duration.ofSeconds(2));
		assertEquals("80", text("pm_value_textview"));
		assertEquals("差", text("voc_value_textview"));
		assertEquals("0.1", text("ch20_value_textview"));
		assertEquals("25℃", text("temperature_value_textview"));
		assertEquals("45%", text("humidity_value_textview"));
		assertEquals("106", text("aqi_value_textview"));
		assertEquals("中", text("aqi_level_textview"));
		// the purifier is off, as the lamp reports
		assertEquals(R.drawable.air_disable_press, background("button_disable"));
		List<AirData> stored = DbManager.getInstance(host.app).getAirData();
		AirData last = stored.get(stored.size() - 1);
		assertEquals("80", last.m_pm25);
		assertEquals("106", last.m_airAqi);
		assertEquals("4532", last.m_humidity);
		// another app's broadcast of the same action, with its own extra, changes nothing
		host.app.sendBroadcast(new Intent("status_update").putExtra(UdpService.EXTRA_DATA, "35"));
		host.settle(Duration.ofSeconds(1));
		assertEquals("80", text("pm_value_textview"));

		host.tap("button_strong");
		// The purifier codes sent are 2 for strong and -1 for smart.
		lampState(" purifier=2 ");
		assertEquals(R.drawable.air_strong_press, background("button_strong"));
		host.tap("button_smart");
		lampState(" purifier=-1 ");
		assertEquals(R.drawable.air_smart_press, background("button_smart"));
		// Choosing smart unpresses strong, so only one purifier button shows as pressed.
		assertEquals(R.drawable.button_air_strong, background("button_strong"));
	}

	/** Job 3: the system recreates the air light; its pages work again, and the air page's view can be made again. */
	@Test
	public void recreatedAirLightWorksAndTheAirPageCanBeMadeAgain() throws Exception {
		open("office", true);
		host.tap("air_layout");
		// as Android does, from the old screen's saved state
		Deque<ActivityController<?>> screens = ReflectionHelpers.getField(host, "m_screens");
		Bundle state = new Bundle();
		// Pause, save, stop and destroy run in that order, so the bundle holds what the old screen
		// saved.
		ActivityController<?> old = screens.pop().pause().saveInstanceState(state).stop().destroy();
		// The new screen is rebuilt from the old intent and the saved bundle, then pushed so that
		// host.current() returns it.
		screens.push(Robolectric.buildActivity(MainActivity.class, old.getIntent()).setup(state));
		host.settle(Duration.ofSeconds(2));
		host.tap("light_layout");
		host.tap("light_toggle");
		lampState(" on=true ");
		host.tap("air_layout");
		host.tap("button_strong");
		lampState(" purifier=2 ");

		// the air page's view is made again on the same fragment (as back from the back stack)
		FragmentManager fm = ((MainActivity) host.current()).getSupportFragmentManager();
		Fragment air = ReflectionHelpers.getField(host.current(), "m_airFragment");
		// Detach and attach destroy and remake the fragment's view on the same instance;
		// executePendingTransactions runs each step at once.
		fm.beginTransaction().detach(air).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(air).commit();
		fm.executePendingTransactions();
		host.settle(Duration.ofSeconds(1));
		net.set("pm25 64");
		host.settle(Duration.ofSeconds(2));
		// The remade view must still get the lamp's reports.
		assertEquals("64", text("pm_value_textview"));
	}

	/** Job 4: the day, week and month pages chart the stored PM2.5 readings. */
	@Test
	public void dayWeekAndMonthPagesChartTheStoredReadings() throws Exception {
		open("office", true);
		host.tap("air_layout");
		net.set("pm25 77");
		host.settle(Duration.ofSeconds(2));
		List<AirData> stored = DbManager.getInstance(host.app).getAirData();
		AirData r = stored.get(stored.size() - 1);
		assertEquals("77", r.m_pm25);
		// back to the air tab: the stored readings are read again
		host.tap("light_layout");
		host.tap("air_layout");

		int minute = Integer.parseInt(r.m_hour) * 60 + Integer.parseInt(r.m_minute);
		int weekDay = Helper.dayForWeek(r.m_year + ":" + r.m_month + ":" + r.m_day);
		// These are the minute slots in the day, week and month lists, as in AirHistoryTest.
		int[] at = { minute, weekDay * 1440 + minute, (Integer.parseInt(r.m_day) - 1) * 1440 + minute };
		String[] charts = { "air_day_chart", "air_week_chart", "air_month_chart" };
		String[] labels = { "day_text_view", "week_text_view", "month_text_view" };
		View pager = view("air_viewpager");
		for (int page = 0; page < 3; page++) {
			if (page > 0) {
				// an upward drag of two thirds of a page
				int h = pager.getHeight();
				// The drag runs from 5/6 to 1/6 of the height, two thirds of a page, and moves the
				// pager on by one page.
				touch(pager, MotionEvent.ACTION_DOWN, 50, h * 5 / 6);
				touch(pager, MotionEvent.ACTION_MOVE, 50, h * 4 / 6);
				touch(pager, MotionEvent.ACTION_MOVE, 50, h / 6);
				touch(pager, MotionEvent.ACTION_UP, 50, h / 6);
				host.settle(Duration.ofSeconds(1));
				// The label of the page now shown turns white.
				assertEquals(host.app.getResources().getColor(R.color.white), ((TextView) view(labels[page])).getCurrentTextColor());
			}
			LineChart chart = (LineChart) view(charts[page]);
			assertNotNull(charts[page], chart.getData());
			Entry e = chart.getData().getDataSets().get(0).getYVals().get(at[page]);
			// The tolerance is 0 because the chart must hold the stored value exactly.
			assertEquals(charts[page], 77f, e.getVal(), 0f);
		}
	}

	/** Job 5: the set-up screen shows the network, asks for Wi-Fi and a password, and provisions the lamp. */
	@Test
	public void wifiSetUpShowsTheNetworkAndProvisions() throws Exception {
		open("office", false);
		host.tap("setting_button");
		assertTrue(host.current() instanceof HekrConfigActivity);
		assertEquals("office", text("ssid"));
		host.tap("wifiset");
		// An empty password gives a prompt and no dialog.
		assertEquals(host.app.getString(R.string.hekr_config_wifipass), toast());

		// a password the lamp cannot take
		((TextView) view("setmima")).setText("short");
		host.tap("wifiset");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView message = (TextView) dialog.findViewById(R.id.message);
		assertEquals(host.app.getString(R.string.adding_device), message.getText().toString());
		host.settle(Duration.ofSeconds(3));
		// This checks only the start, since more text follows the failure word.
		assertTrue(message.getText().toString(), message.getText().toString().startsWith("添加失败"));
		View spinner = dialog.findViewById(R.id.spinnerImageView);
		// The spinner hides on failure; the retry below reuses this same dialog and must show it
		// again.
		assertEquals(View.GONE, spinner.getVisibility());
		dialog.cancel();

		((TextView) view("setmima")).setText("lamp-pass-1");
		host.tap("wifiset");
		assertEquals(host.app.getString(R.string.adding_device), message.getText().toString());
		assertEquals(View.VISIBLE, spinner.getVisibility());
		host.settle(Duration.ofSeconds(3));
		assertEquals("添加成功", message.getText().toString());
		dialog.cancel();

		// the phone leaves Wi-Fi
		shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
		host.tap("wifiset");
		assertEquals(host.app.getString(R.string.hekr_config_notconnect), toast());
		// Without Wi-Fi, only the toast shows and no dialog opens.
		assertTrue(!dialog.isShowing());
	}
}
