/*
 * Robolectric tests of MainActivity. One stores two PM2.5 readings through DbManager and runs
 * MyTask's background step directly, then checks that the day, week and month lists hold each
 * reading at its minute offset, with 1440 minutes per day. The other runs the activity from create
 * through destroy.
 */
package com.calvibex.airlight;

import static org.junit.Assert.assertEquals;

import com.calvibex.airlight.net.AirData;
import com.calvibex.airlight.net.Helper;
import com.calvibex.database.DbManager;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AirHistoryTest {

	private static void store(DbManager db, Date date, String hour, String minute, String pm25) {
		String[] ymd = new SimpleDateFormat("yyyy:MM:dd").format(date).split(":");
		AirData d = new AirData();
		d.m_year = ymd[0];
		d.m_month = ymd[1];
		d.m_day = ymd[2];
		d.m_hour = hour;
		d.m_minute = minute;
		d.m_pm25 = pm25;
		db.insertAirData(d);
	}

	/** MyTask puts each stored PM2.5 reading of this month at its minute of the day, week and month. */
	@Test
	public void storedReadingsFillTheDayWeekAndMonthLists() throws Exception {
		// Clears the cached DbManager so that getInstance builds one for this test's application
		// instead of reusing one from an earlier test.
		ReflectionHelpers.setStaticField(DbManager.class, "dbManager", null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		DbManager db = DbManager.getInstance(activity.getApplicationContext());

		Date now = new Date();
		Calendar c = Calendar.getInstance();
		// The month list is expected to hold this many days of minutes, which is checked at the
		// end.
		activity.m_monthDays = c.getActualMaximum(Calendar.DATE);
		int today = c.get(Calendar.DAY_OF_MONTH);
		int weekDay = Helper.dayForWeek(new SimpleDateFormat("yyyy:MM:dd").format(now));
		Date monday = Helper.dateToWeek(now).get(0);
		c.setTime(monday);
		// the week's Monday is in the query's month unless the month began this week
		boolean mondayStored = today - weekDay >= 1;
		// With today 3 and weekDay 4 the difference is -1, so Monday lies in the previous month
		// and week slot 5 stays "0"; with today 10 and weekDay 2, Monday is day 8 and is stored.
		store(db, monday, "00", "05", "17");
		store(db, now, "12", "30", "42");

		// Called on the test thread so the lists are filled before the asserts run.
		activity.new MyTask().doInBackground();

		assertEquals("42", activity.m_pm25DayList.get(12 * 60 + 30));
		// The week list counts days from Monday: for Wednesday, weekDay 2, the 12:30 slot is 2 *
		// 1440 + 750 = 3630.
		assertEquals("42", activity.m_pm25WeekList.get(weekDay * 1440 + 12 * 60 + 30));
		assertEquals(mondayStored ? "17" : "0", activity.m_pm25WeekList.get(5));
		assertEquals("42", activity.m_pm25MonthList.get((today - 1) * 1440 + 12 * 60 + 30));
		if (mondayStored) {
			// c was set to Monday above, so this is minute 5 of Monday's day of the month.
			assertEquals("17", activity.m_pm25MonthList.get((c.get(Calendar.DAY_OF_MONTH) - 1) * 1440 + 5));
		}
		assertEquals(activity.m_monthDays * 1440, activity.m_pm25MonthList.size());
	}

	/** The air light is left before its service binding has connected. */
	@Test
	public void leftBeforeTheServiceConnects() {
		// The test passes when the lifecycle calls complete without throwing.
		Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
	}
}
