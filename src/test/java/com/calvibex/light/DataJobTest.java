/*
 * Seeds the host's lamp with study records for this month and the month before, connects, and
 * opens the data page. It checks the page's summary texts, its two daily line charts and the
 * switch from study time to seat reminders. It then shares the page, and the picture saved on the
 * card must be the one each share button hands to its platform. The records are dated from the
 * current clock, so the checks hold in any month.
 */
package com.calvibex.light;

import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.calvibex.untils.Helper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 5 job 6: the data page from the lamp's study records, its charts, and sharing it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataJobTest {
	private final StartApp host = new StartApp();

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void dataPageShowsTheMonthAgainstLastAndSharesItsPicture() {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, while the lamp's records take months from 1, hence the +
		// 1.
		int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
		// The arguments after the date are minutes studied and seat reminders, so this month has 4
		// + 10 + 1 = 15 reminders.
		host.lamp.addStudyRecord(year, month, 1, 60, 4);
		host.lamp.addStudyRecord(year, month, 2, 150, 10);
		host.lamp.addStudyRecord(year, month, 3, 30, 1);
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		// The previous month's last day, so that month is counted to its end and not only on its
		// first day.
		int lastDays = last.getActualMaximum(Calendar.DAY_OF_MONTH);
		host.lamp.addStudyRecord(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, 1, 20, 2);
		host.lamp.addStudyRecord(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, lastDays, 100, 3);

		host.connect();
		host.tap("menu_data");
		host.settle(Duration.ofSeconds(1));

		// 240 minutes over 3 records: average 80, maximum 150, minimum 30; last month (20 + 100) / 2 = 60
		assertEquals("学习时长4小时", text(R.id.menu_data_text_view));
		assertEquals("1小时20分钟", text(R.id.average_context));
		// This month's average of 80 is 20 above last month's 60, and with a rise the arrow is
		// turned 180 degrees.
		assertEquals("0小时20分钟", text(R.id.add_context));
		assertEquals(180f, host.current().findViewById(R.id.add_arrow).getRotation(), 0f);
		assertEquals("2小时30分钟", text(R.id.max_context));
		assertEquals("0小时30分钟", text(R.id.min_context));
		int days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
		// There is one value per day of the month. Hours come from minutes (60 → 1, 150 → 2.5, 30
		// → 0.5), and days without a record are zero.
		List<Float> hours = new ArrayList<Float>(), seats = new ArrayList<Float>();
		for (int d = 0; d < days; d++) {
			hours.add(d == 0 ? 1f : d == 1 ? 2.5f : d == 2 ? 0.5f : 0f);
			seats.add(d == 0 ? 4f : d == 1 ? 10f : d == 2 ? 1f : 0f);
		}
		assertEquals(hours, values(R.id.time_chart));
		assertEquals(seats, values(R.id.time_seat));
		// X labels are day numbers starting at 1, not indexes from 0.
		assertEquals("1", ((LineChart) host.current().findViewById(R.id.time_chart)).getData().getXVals().get(0));
		host.tap("menu_data_seat_button");
		// The seat button swaps the header to the reminder total, 4 + 10 + 1 = 15.
		assertEquals("坐姿提醒15次", text(R.id.menu_data_text_view));

		host.tap("share_button");
		// Sharing saves the page's picture to this file before the share screen opens.
		String path = Helper.getSdcardPath() + "/test.png";
		assertTrue(host.current() instanceof ShareActivity);
		assertTrue(BitmapFactory.decodeFile(path).getWidth() > 0);
		for (String[] button : new String[][] { { "share_wechat", Wechat.NAME }, { "share_qq", QQ.NAME },
				{ "share_frends", WechatMoments.NAME } }) {
			host.tap(button[0]);
			// Each platform's last share must carry the saved file as its image path; the platform
			// name is the failure message.
			assertEquals(button[1], path,
					ShareSDK.getPlatform(button[1]).getLastShareParams().toMap().get("imagePath"));
		}
	}

	private String text(int id) {
		return ((TextView) host.current().findViewById(id)).getText().toString();
	}

	/**
	 * Collects the Y values of the chart's first data set, in entry order, for comparison with the
	 * expected daily lists.
	 */
	private List<Float> values(int chart) {
		List<Float> values = new ArrayList<Float>();
		for (Entry entry : ((LineChart) host.current().findViewById(chart)).getData().getDataSets().get(0).getYVals()) {
			values.add(entry.getVal());
		}
		return values;
	}
}
