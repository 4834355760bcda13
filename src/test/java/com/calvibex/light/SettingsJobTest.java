/*
 * Walks the settings list from the main screen row by row, checking after each change what the
 * host's lamp received and what the app stored. The seat row covers the alert switch, its two bars
 * and the rest reminder, including turning the alert on inside a sleep window. The alarm row adds,
 * reads back, switches, counts down to and swipe-deletes one alarm, and the sleep row refuses an
 * equal start and end. Clearing the cache must empty the database, the lamp's slots and the stored
 * name. A second test shrinks the window so the list must scroll.
 */
package com.calvibex.light;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.calvibex.adapter.AlarmAdapter;
import com.calvibex.database.DbManager;
import com.calvibex.untils.CalvibexUtils;
import com.calvibex.view.PickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5 job 9: seat settings, alarm, sleep hours, clear cache and about, from the settings list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobTest {
	private final StartApp host = new StartApp();

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void seatAlarmSleepClearCacheAbout() {
		Calendar today = Calendar.getInstance();
		// Seeds what clear cache must wipe later: one study record, a recording in slot 1 and a
		// custom name.
		host.lamp.addStudyRecord(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), 40, 3);
		host.lamp.recordings.put(1, new byte[] { 1, 2 });
		CalvibexUtils.getInstance(host.app).setDetailsName("Lamp of Li");
		host.connect();
		host.tap("menu_setting");

		// seat: switch, sensitivity, distance, rest reminder (on from the start, every step 1)
		host.tap("setting_list_view@2");
		assertEquals(1, host.lamp.restMinutes);
		host.tap("seat_toggle");
		assertFalse(host.lamp.seat);
		assertEquals(host.app.getString(R.string.toggle_off_tip), text(R.id.seat_tip_textview));
		// opened again with the alert off, its bars are off too
		host.tap("back_button");
		host.tap("setting_list_view@2");
		View sensitivity = host.current().findViewById(R.id.seat_sensitive_sekbar);
		// With the alert off the bar takes no input, so the lamp's sensitivity stays 0.
		touch(sensitivity, sensitivity.getWidth() - 1, 0);
		assertEquals(0, host.lamp.sensitivity);
		// switched on in a sleep window past midnight (ends a minute from now, starts a minute later)
		CalvibexUtils utils = CalvibexUtils.getInstance(null);
		String sleep = utils.getSleepModel();
		boolean sleepOn = utils.isSleepToggle();
		Calendar ends = Calendar.getInstance();
		ends.add(Calendar.MINUTE, 1);
		// Worked example at 10:30: the model becomes 10:32:10:31, a window from 10:32 that runs
		// past midnight to 10:31 and so contains now. Hours and minutes are not zero-padded.
		Calendar starts = (Calendar) ends.clone();
		starts.add(Calendar.MINUTE, 1);
		utils.setSleepToggle(true);
		utils.setSleepModel(starts.get(Calendar.HOUR_OF_DAY) + ":" + starts.get(Calendar.MINUTE) + ":"
				+ ends.get(Calendar.HOUR_OF_DAY) + ":" + ends.get(Calendar.MINUTE));
		host.tap("seat_toggle");
		assertTrue(host.lamp.seat);
		// Switching the alert on inside the window still reaches the lamp and shows the
		// off_sleep_model toast.
		assertEquals(host.app.getString(R.string.off_sleep_model), ShadowToast.getTextOfLatestToast());
		utils.setSleepModel(sleep);
		utils.setSleepToggle(sleepOn);
		touch(sensitivity, sensitivity.getWidth() - 1, 0);
		// With the alert on, the same touch at the right end now gives the lamp 3, while the
		// stored value read later is 2.
		assertEquals(3, host.lamp.sensitivity);
		View distance = host.current().findViewById(R.id.seat_distance_sekbar);
		touch(distance, distance.getWidth() / 2, 0);
		assertEquals(1, host.lamp.distance);
		// Each step sends its minutes: step three gives 3, and turning the reminder switch off
		// sends 0.
		host.tap("step_three_layout");
		assertEquals(3, host.lamp.restMinutes);
		host.tap("seat_time_toggle");
		assertEquals(0, host.lamp.restMinutes);
		host.tap("back_button");
		host.tap("setting_list_view@2");
		assertFalse(((CompoundButton) host.current().findViewById(R.id.seat_time_toggle)).isChecked());
		// Switching the reminder off keeps the chosen step, and switching it on again resends its
		// 3 minutes.
		assertEquals(View.VISIBLE, host.current().findViewById(R.id.step_three_image).getVisibility());
		assertEquals(2, CalvibexUtils.getInstance(null).getSensitiveValue());
		assertEquals(1, CalvibexUtils.getInstance(null).getDistanceValue());
		host.tap("seat_time_toggle");
		assertEquals(3, host.lamp.restMinutes);
		host.tap("back_button");

		// alarm: add on Monday and Wednesday, read back, switch, delete
		host.tap("setting_list_view@3");
		host.tap("add_button");
		host.tap("repet_layout");
		ListView days = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.repet_listView);
		// Rows 0 and 2 of the repeat list are Monday and Wednesday, as the text check shows.
		days.performItemClick(days.getChildAt(0), 0, 0);
		days.performItemClick(days.getChildAt(2), 2, 2);
		host.tap("sure");
		assertEquals("周一周三", text(R.id.repet_text_view));
		// The wheel named minute_pv holds the hour and second_pv the minute.
		int hour = ((PickerView) host.current().findViewById(R.id.minute_pv)).getmCurrentSelected();
		int minute = ((PickerView) host.current().findViewById(R.id.second_pv)).getmCurrentSelected();
		// On the add screen this button saves the alarm and returns to the list.
		host.tap("remove_button");
		assertEquals(AlarmActivity.class, host.current().getClass());
		assertEquals(hour, host.lamp.alarmHour);
		assertEquals(minute, host.lamp.alarmMinute);
		assertEquals(0b0000101, host.lamp.alarmRepeat); // Monday is bit 0
		assertTrue(host.lamp.alarmOn);
		// With one alarm saved the add button is hidden, and it shows again once the list is
		// empty.
		assertEquals(View.INVISIBLE, host.current().findViewById(R.id.add_button).getVisibility());
		host.tap("alarm_listView@0");
		assertEquals(AddAlarmActivity.class, host.current().getClass());
		assertEquals("周一周三", text(R.id.repet_text_view));
		host.tap("back_button");
		host.tap("alarm_toggle");
		// Switching the alarm off leaves its days unchanged on the lamp.
		assertFalse(host.lamp.alarmOn);
		assertEquals(0b0000101, host.lamp.alarmRepeat);
		// the countdown: 00:00 on today and the day after tomorrow is past today, so under two days away
		int weekday = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0, saved as bit 6
		CalvibexUtils.getInstance(null).setHour(0);
		CalvibexUtils.getInstance(null).setMinute(0);
		// Minus binds tighter than shift, so this is 1 << (6 - weekday). Worked example on a
		// Wednesday: DAY_OF_WEEK 4 gives weekday 2, and the day after tomorrow is weekday 4, so
		// bits 4 and 2 are set. 00:00 today has passed, and Friday 00:00 is between one and two
		// days off.
		CalvibexUtils.getInstance(null).setRepet(1 << 6 - weekday | 1 << 6 - (weekday + 2) % 7);
		host.tap("back_button");
		host.tap("setting_list_view@3");
		String countdown = text(R.id.alarm_tip);
		assertTrue(countdown, countdown.startsWith("1" + host.app.getString(R.string.day)));
		ListView alarms = host.current().findViewById(R.id.alarm_listView);
		// 2 h 59 min 30 s away shows the next whole hour
		AlarmAdapter adapter = (AlarmAdapter) ((WrapperListAdapter) alarms.getAdapter()).getWrappedAdapter();
		// 3 × 3600 − 30 = 10770 s, which is 2 h 59 min 30 s, must round up to 3 h 0 min.
		assertEquals("3" + host.app.getString(R.string.hour) + "0" + host.app.getString(R.string.minute),
				adapter.getDatePoor(new Date(0), new Date((3 * 3600 - 30) * 1000L)));
		ViewGroup alarmRow = (ViewGroup) alarms.getChildAt(0);
		// Swiping the row left reveals its second child, the delete control.
		swipe(alarms, alarmRow);
		alarmRow.getChildAt(1).performClick();
		host.settle(Duration.ofMillis(500));
		// Deleting tells the lamp the alarm is gone by setting its hour to -1.
		assertEquals(-1, host.lamp.alarmHour);
		assertEquals(0, alarms.getAdapter().getCount());
		assertEquals(View.VISIBLE, host.current().findViewById(R.id.add_button).getVisibility());
		host.tap("back_button");

		// sleep hours: the lamp's window is shown; equal start and end are refused
		host.tap("setting_list_view@4");
		host.tap("toggle_button");
		assertTrue(host.lamp.sleepOn);
		PickerView end = host.current().findViewById(R.id.bottom_minute_pv);
		assertEquals(7, end.getmCurrentSelected());
		// The start is 22, as the later save shows, so ending at 22 as well is refused and the
		// lamp keeps 7.
		turn(end, 22);
		host.tap("save_button");
		assertEquals(host.app.getString(R.string.sleep_unusing_tips), ShadowToast.getTextOfLatestToast());
		assertEquals(7, host.lamp.sleepEndHour);
		turn(end, 6);
		host.tap("save_button");
		assertEquals(22, host.lamp.sleepStartHour);
		assertEquals(6, host.lamp.sleepEndHour);
		host.tap("android:id/button1");
		assertEquals(MainActivity.class, host.current().getClass());

		// clear cache: database, settings and the lamp's slots
		assertEquals(1, DbManager.getInstance(null).getStudyData().size());
		host.tap("setting_list_view@5");
		host.tap("android:id/button1");
		// getStudyData returns null, not an empty list, once the records are gone.
		assertNull(DbManager.getInstance(null).getStudyData()); // none left
		assertTrue(host.lamp.recordings.isEmpty());
		assertEquals(host.app.getString(R.string.default_name), CalvibexUtils.getInstance(null).getDetailsName());

		// about; back on the list (resumed, so redrawn) the cleared name shows
		host.tap("setting_list_view@6");
		assertEquals(host.app.getString(R.string.version) + ": V1.0.1", text(R.id.version));
		host.tap("back_button");
		assertEquals(host.app.getString(R.string.default_name), text(R.id.name_text_view));
	}

	/** A short window (split screen): the list scrolls, its header row out of sight and back. */
	@Test
	@Config(qualifiers = "w320dp-h360dp")
	public void settingsListScrolls() {
		host.connect();
		host.tap("menu_setting");
		ListView list = host.current().findViewById(R.id.setting_list_view);
		// Scrolling by a full list height brings the last row, About, into view in this 360 dp
		// tall window.
		list.scrollListBy(list.getHeight());
		host.settle(Duration.ofMillis(200));
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals(host.app.getString(R.string.setting_about), ((TextView) last.findViewById(R.id.title)).getText().toString());
		list.scrollListBy(-list.getHeight());
		host.settle(Duration.ofMillis(200));
		assertEquals(host.app.getString(R.string.default_name), text(R.id.name_text_view));
	}

	private String text(int id) {
		return ((TextView) host.current().findViewById(id)).getText().toString();
	}

	// A finger's press, slow moves to x, y and release where it stopped (no fling).
	private static void touch(View view, float x, float y) {
		// Down and up at one point, a second apart and with no moves, so the bar sees a tap
		// without speed.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void swipe(ListView list, View row) {
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 40 px apart and every 20 ms, carry the finger 400 px left from 10 px
			// inside the right edge.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, list.getWidth() - 10 - i * 40, y, 0));
		}
		// The finger is released another 10 px on, at width - 410, a second after the press.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, list.getWidth() - 410, y, 0));
		host.settle(Duration.ofMillis(300));
	}

	// Turns a picker wheel slowly with a finger (upwards: on to later items) until it shows the item.
	private void turn(PickerView picker, int item) {
		float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		int i = 0;
		// Each move goes one pixel up, 100 ms apart, so the wheel turns slowly, and a cap of 5000
		// moves stops the loop if the item never shows.
		while (picker.getmCurrentSelected() != item && i < 5000) {
			i++;
			picker.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i, 0));
		}
		// The finger is released where the last move stopped, then a second lets the wheel settle.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100 + 100, MotionEvent.ACTION_UP, x, y - i, 0));
		host.settle(Duration.ofSeconds(1));
	}
}
