package com.calvibex.light;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvibex.database.DbManager;
import com.calvibex.untils.CalvibexUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Smart light jobs 1, 2, 3 and 10 (issue 5), run from MenuActivity with the BLE lamp stand-in
 * answering.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartLightJobsTest {
	private final StartApp host = new StartApp();

	@After
	public void stop() {
		host.stop();
	}

	private View view(int id) {
		return host.current().findViewById(id);
	}

	/**
	 * Each home button shows its state by its background, so this returns the drawable resource
	 * the background was made from.
	 */
	private int shown(int id) {
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	/** Job 1: with no lamp the 15 s timeout resets the screen; the lamp then is found and opens MainActivity. */
	@Test
	public void connectTimesOutWithoutLampThenFindsIt() throws InterruptedException {
		host.start();
		host.tap("smart_light");
		// The lamp stays silent: no host.tap or host.settle, which let it answer the scan.
		view(R.id.connect_button).performClick();
		assertFalse(view(R.id.connect_button).isEnabled());
		// 15.5 s in 50 ms steps on both the looper clock and the real clock, just past the 15 s
		// timeout. The app's Timers run in real time, so idling alone would not fire them.
		for (int t = 0; t < 15500; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// settle is not used here, so no picture is saved unless taken now.
		host.picture();
		assertTrue(host.current() instanceof SplashActivity);
		assertEquals(host.app.getString(R.string.splash_no_device_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(host.app.getString(R.string.splash_light_tip), ((TextView) view(R.id.connect_tip)).getText().toString());
		assertTrue(view(R.id.connect_button).isEnabled());

		// Kept so the test can check that Splash finishes once MainActivity opens.
		Activity splash = host.current();
		host.tap("connect_button");
		host.settle(Duration.ofSeconds(5));
		assertTrue(host.current() instanceof MainActivity);
		assertTrue(splash.isFinishing());
		assertTrue(host.app.m_blueService.isConnect());
	}

	/** Job 1: a lamp named with the scan's tag only is linked; a link that never answers lets the next press try again. */
	@Test
	public void connectLinksTaggedLampAndRetriesAfterSilentLink() {
		// The same device the lamp answers as, looked up by its address.
		BluetoothDevice device = ((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
				.getRemoteDevice(host.lamp.getAddress());
		shadowOf(device).setName("calvibex");
		int[] links = { 0 };
		// Counts link attempts. The link never reports back, so only the timeout can end the
		// attempt.
		shadowOf(device).setGattConnectionInterceptor(gatt -> links[0]++); // the link never answers
		host.start();
		host.tap("smart_light");
		host.tap("connect_button");
		host.settle(Duration.ofSeconds(3));
		assertEquals(1, links[0]);
		// With the 3 s above, this passes the 15 s timeout.
		host.settle(Duration.ofSeconds(12));
		assertEquals(host.app.getString(R.string.splash_no_device_tip), ShadowToast.getTextOfLatestToast());
		host.tap("connect_button");
		host.settle(Duration.ofSeconds(3));
		assertEquals(2, links[0]);
	}

	/** Job 1: Splash only brought to the front closes at once; on a phone without Bluetooth it says so and closes. */
	@Test
	public void splashClosesWhenBroughtToFrontOrWithoutBluetooth() {
		// Only created, not started: the check happens in onCreate.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).create();
		assertTrue(splash.get().isFinishing());
		splash.destroy();
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		splash = Robolectric.buildActivity(SplashActivity.class).create();
		assertTrue(splash.get().isFinishing());
		assertEquals("no support", ShadowToast.getTextOfLatestToast());
		splash.destroy();
	}

	/** Job 2: the clock goes to the lamp; its switches, sleep window and study records fill the app and the home charts. */
	@Test
	public void connectSyncsClockSwitchesSleepAndStudyCharts() {
		// Taken before connecting, so the lamp's synced clock must be within a minute of it.
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
		host.lamp.seat = false;
		host.lamp.autoOff = false;
		host.lamp.sleepStartHour = 23;
		host.lamp.sleepStartMinute = 30;
		host.lamp.sleepEndHour = 6;
		host.lamp.sleepEndMinute = 15;
		// Day 3 with 90 and 4: the time chart shows 90 / 60 = 1.5 and the seat chart shows 4.
		host.lamp.addStudyRecord(year, month, 3, 90, 4);
		host.lamp.addStudyRecord(year, month, 5, 30, 2);
		// The same day in the previous month, with January going back to December of last year. It
		// is stored, making 3 records, but must not appear in this month's charts.
		host.lamp.addStudyRecord(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1, 3, 600, 9);
		host.connect();

		assertTrue(Math.abs(host.lamp.clock.getTimeInMillis() - now.getTimeInMillis()) < 60000);
		CalvibexUtils utils = CalvibexUtils.getInstance(null);
		assertFalse(utils.isSeatToggle());
		assertTrue(utils.isAutoOn());
		assertFalse(utils.isAutoOff());
		assertFalse(utils.isSleepToggle());
		assertEquals("23:30:6:15", utils.getSleepModel());
		// The "_press" pictures show a switch that is off. The lamp's seat and autoOff are false.
		assertEquals(R.drawable.menu_home_seat_press, shown(R.id.menu_seat_button));
		assertEquals(R.drawable.menu_home_offlight_press, shown(R.id.menu_autooff_button));
		assertEquals(3, DbManager.getInstance(null).getStudyData().size());

		List<Entry> time = ((LineChart) view(R.id.time_chart)).getData().getDataSets().get(0).getYVals();
		List<Entry> seat = ((LineChart) view(R.id.time_seat)).getData().getDataSets().get(0).getYVals();
		// One entry per day of this month. Day d is at index d - 1.
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), time.size());
		assertEquals(1.5f, time.get(2).getVal(), 0.001f);
		assertEquals(0.5f, time.get(4).getVal(), 0.001f);
		// A day with no record is drawn as 0.
		assertEquals(0f, time.get(3).getVal(), 0.001f);
		assertEquals("3", ((LineChart) view(R.id.time_chart)).getData().getXVals().get(2)); // day 3
		assertEquals(4f, seat.get(2).getVal(), 0.001f);
		assertEquals(2f, seat.get(4).getVal(), 0.001f);
		// A clear-data broadcast while the records stay: the month is read again, not after itself.
		host.app.sendBroadcast(new Intent("com.calvibex.cleardata"));
		host.settle(Duration.ofSeconds(1));
		// The list still has one entry per day, not twice as many.
		assertEquals(time.size(), ((MainActivity) host.current()).getStudyTime().size());
	}

	/** Job 3: the home buttons switch the lamp and show it; the alarm button; the test dialog's number. */
	@Test
	public void homeButtonsSwitchTheLamp() {
		host.connect();
		// Each row holds: button id, the lamp's flag, the picture when on, the picture when off.
		Object[][] buttons = {
				{ R.id.menu_autoon_button, (BooleanSupplier) () -> host.lamp.autoOn, R.drawable.menu_home_onlight, R.drawable.menu_home_onlight_press },
				{ R.id.menu_autooff_button, (BooleanSupplier) () -> host.lamp.autoOff, R.drawable.menu_home_offlight, R.drawable.menu_home_offlight_press },
				{ R.id.menu_seat_button, (BooleanSupplier) () -> host.lamp.seat, R.drawable.menu_home_seat, R.drawable.menu_home_seat_press } };
		// Each flag starts on, so the first tap turns it off and the second turns it back on.
		for (Object[] b : buttons) {
			String name = host.app.getResources().getResourceEntryName((Integer) b[0]);
			host.tap(name);
			assertFalse(name, ((BooleanSupplier) b[1]).getAsBoolean());
			assertEquals(name, b[3], shown((Integer) b[0]));
			host.tap(name);
			assertTrue(name, ((BooleanSupplier) b[1]).getAsBoolean());
			assertEquals(name, b[2], shown((Integer) b[0]));
		}

		host.tap("menu_alarm_button");
		assertEquals(host.app.getString(R.string.noalarm_tip), ShadowToast.getTextOfLatestToast());
		// -1 means the lamp received no alarm.
		assertEquals(-1, host.lamp.alarmHour);
		// An alarm saved as AddAlarmActivity saves it: 07:30 on Monday and Tuesday, switched on.
		CalvibexUtils utils = CalvibexUtils.getInstance(null);
		utils.setHour(7);
		utils.setMinute(30);
		// Integer.valueOf("1100000", 2) = 96. The lamp is expected to receive it as 3.
		utils.setRepet(Integer.valueOf("1100000", 2));
		utils.setAlarmToggle(true);
		// The alarm is saved as on, so the first tap switches it off.
		host.tap("menu_alarm_button");
		assertFalse(host.lamp.alarmOn);
		assertEquals(R.drawable.menu_home_alarm_press, shown(R.id.menu_alarm_button));
		host.tap("menu_alarm_button");
		assertTrue(host.lamp.alarmOn);
		assertEquals(7, host.lamp.alarmHour);
		assertEquals(30, host.lamp.alarmMinute);
		assertEquals(3, host.lamp.alarmRepeat);
		assertEquals(R.drawable.menu_home_alarm, shown(R.id.menu_alarm_button));

		host.tap("test_button");
		host.type("4x"); // not a number: nothing is sent
		assertEquals(-1, host.lamp.testValue);
		host.tap("test_button");
		host.type("42");
		assertEquals(42, host.lamp.testValue);
	}

	/**
	 * The main screen re-created (turned) before the data tab's query of last month ends: its tabs
	 * come back, one showing.
	 */
	@Test
	public void mainScreenRecreatedKeepsOneTab() {
		host.connect();
		// A second MainActivity built outside the host's stack, so it can be re-created by hand.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// While this lock is held, the data tab's query cannot finish, so re-creation happens
		// while the query is still running.
		synchronized (DbManager.class) { // the query waits for the database
			for (int tab : new int[] { R.id.menu_music, R.id.menu_data, R.id.menu_setting, R.id.menu_home }) {
				main.get().findViewById(tab).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			Bundle saved = new Bundle();
			main.saveInstanceState(saved).pause().stop().destroy();
			main = Robolectric.buildActivity(MainActivity.class).setup(saved);
		}
		// The lock is released, so the query ends and its result reaches the new screen.
		host.settle(Duration.ofSeconds(1));
		ViewGroup tabs = (ViewGroup) main.get().findViewById(R.id.view_frgment);
		int shown = 0;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
		assertTrue(main.get().findViewById(R.id.menu_autoon_button).isShown());
	}

	/** Job 10: the lamp dropping the link closes the app's screens. */
	@Test
	public void lampDroppingLinkClosesScreens() {
		host.connect();
		Activity main = host.current();
		host.lamp.dropLink();
		host.settle(Duration.ofSeconds(1));
		assertTrue(main.isFinishing());
		assertTrue(host.current() instanceof MenuActivity);
		assertFalse(host.app.m_blueService.isConnect());
	}
}
