/*
 * Tests DbManager's study records as the data pages query them: by year and month strings split
 * from "yyyy:MM". Before each test, the DbManager and CalvibexUtils statics are nulled and rebuilt
 * against this application, so later getInstance(null) calls find instances made from this test's
 * context. The test covers same-day updates, month filtering, the latest record, the figures shown
 * after the last study date is set, zero-padded months and clearData.
 */
package com.calvibex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.calvibex.untils.CalvibexUtils;
import com.calvibex.untils.StudyData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StudyDataStoreTest {
	private DbManager db;

	@Before
	public void freshSingletons() {
		ReflectionHelpers.setStaticField(DbManager.class, "dbManager", null);
		ReflectionHelpers.setStaticField(CalvibexUtils.class, "m_calvibexUtils", null);
		Context app = RuntimeEnvironment.getApplication();
		CalvibexUtils.getInstance(app);
		db = DbManager.getInstance(app);
	}

	/** The year and month strings the data pages query with ("yyyy:MM" split). */
	private static String[] yearMonth(Calendar c) {
		// SimpleDateFormat pads the month, so March gives "03".
		return new SimpleDateFormat("yyyy:MM").format(c.getTime()).split(":");
	}

	@Test
	public void lampRecordsServeTheMonthQueries() {
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);

		db.insertStudyData(new StudyData("", y, m, d, 30, 5));
		// A second insert for the same year, month and day replaces the first row's minutes and
		// seat count instead of adding a row.
		db.insertStudyData(new StudyData("", y, m, d, 60, 8)); // the same day again: updated
		// This row goes to a different day of the current month: day 1, or day 2 when today is the
		// 1st.
		db.insertStudyData(new StudyData("", y, m, d == 1 ? 2 : 1, 90, 3));
		db.insertStudyData(new StudyData("", last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, 15, 45, 2));

		String[] ym = yearMonth(now);
		List<StudyData> month = db.getStudyData(ym[0], ym[1]);
		// Two rows: today's merged row and the other day. Last month's row is left out by the
		// month filter.
		assertEquals(2, month.size());
		StudyData today = month.get(0).getDay() == d ? month.get(0) : month.get(1);
		assertEquals(60, today.getMinute());
		assertEquals(8, today.getSeatCount());
		assertEquals(60, db.getLastStudyData().getMinute());

		ym = yearMonth(last);
		month = db.getStudyData(ym[0], ym[1]);
		assertEquals(1, month.size());
		assertEquals(15, month.get(0).getDay());
		assertEquals(45, month.get(0).getMinute());

		// after "clear cache" today's figures count from what the lamp had then
		CalvibexUtils.getInstance(null).setLastStudyDate(y + ":" + m + ":" + d + ":20:3");
		ym = yearMonth(now);
		for (StudyData s : db.getStudyData(ym[0], ym[1])) {
			if (s.getDay() == d) {
				assertEquals(40, s.getMinute());
				assertEquals(5, s.getSeatCount());
			}
		}
		// months below 10 come zero-padded from the pages and are stored without the zero
		db.insertStudyData(new StudyData("", 2020, 3, 7, 10, 1));
		// Month 3 is stored as given, and the padded "03" query still finds it.
		assertEquals(7, db.getStudyData("2020", "03").get(0).getDay());

		db.clearData();
		// After clearData, a month query returns null rather than an empty list.
		assertNull(db.getStudyData(ym[0], ym[1]));
	}
}
