/*
 * Feeds a ListView one alarm row, or none when no alarm time is stored, and fills it with the
 * stored time in large styled text, a countdown to the next ring and a toggle set from the stored
 * on/off state. getCount copies the hour and minute from CalvibexUtils into fields, and getView
 * reads those fields, so it depends on getCount having run first. The countdown compares the
 * current time of day with the alarm time, finds the next ring day from the weekly repeat mask,
 * and turns the millisecond gap into day, hour and minute text. Toggle changes are passed on
 * through an optional listener.
 */
package com.calvibex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvibex.light.R;
import com.calvibex.untils.BtLog;
import com.calvibex.untils.Helper;
import com.calvibex.untils.CalvibexUtils;
import com.calvibex.view.AnalogClock;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Minutes;

/**
 * Adapter for a list that shows at most one alarm row, built from the alarm time held by
 * CalvibexUtils.
 */
public class AlarmAdapter extends BaseAdapter {
	private Context m_context;
	private int m_hour = -1;
	private int m_minute = -1;
	/**
	 * Alarm time copied from CalvibexUtils on each getCount call and read by getView; -1 means
	 * unset, and getCount then reports no rows.
	 */
	private int m_currentHour = -1;
	private int m_curentMinute = -1;

	/**
	 * Told of each checked change of the row's toggle, including one caused by setChecked while
	 * the row is bound, with the row position, which is always 0 because there is at most one row.
	 */
	public interface AlarmAdapterListener {
		public abstract void valueChange(int position, boolean value);
	}
	
	private AlarmAdapterListener m_alarmAdapterListener = null;
	public void setAlarmAdapterListener(AlarmAdapterListener alarmAdapterListener){
		m_alarmAdapterListener  = alarmAdapterListener;
	}

	public AlarmAdapter(Context context) {
		m_context = context;
	}

	@Override
	public int getCount() {
		// The cached time is refreshed on every call, so the row shows the latest stored values
		// whenever the list asks for its count; before the first call both fields are still -1.
		m_currentHour = CalvibexUtils.getInstance(m_context).getHour();
		m_curentMinute = CalvibexUtils.getInstance(m_context).getMinute();
		if (m_currentHour == -1 || m_curentMinute == -1) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View resultView = null;
		// The two branches bind the same way and differ only in reusing convertView or inflating a
		// new row, so any change to the binding must be made in both.
		if (convertView != null) {
			TextView alarmText = (TextView) convertView
					.findViewById(R.id.alarm_text);
			AnalogClock clock = (AnalogClock) convertView
					.findViewById(R.id.clock);
			TextView tipText = (TextView) convertView
					.findViewById(R.id.alarm_tip);
			DecimalFormat df = new DecimalFormat("00");
			// Hours above 12 get a PM suffix and all others get AM; the digits are printed as
			// stored, padded to two places, so 7:05 shows as "07:05 AM".
			if (m_currentHour > 12) {
				setTime(alarmText, df.format(m_currentHour) + ":"
						+ df.format(m_curentMinute) + " PM");
			} else {
				setTime(alarmText, df.format(m_currentHour) + ":"
						+ df.format(m_curentMinute) + " AM");
			}
			setTime(m_currentHour, m_curentMinute, tipText);
			ToggleButton toggleButton = (ToggleButton) convertView
					.findViewById(R.id.alarm_toggle);
			// The listener is attached before setChecked, so restoring the stored state on a
			// toggle that differs also fires valueChange; on a recycled row this replaces the
			// listener left from its last binding.
			toggleButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(m_alarmAdapterListener != null){
								m_alarmAdapterListener.valueChange(position, isChecked);
							}
						}
					});
			toggleButton.setChecked(CalvibexUtils.getInstance(m_context)
					.isAlarmToggle());
			resultView = convertView;
		} else {
			LayoutInflater layoutInflater = (LayoutInflater) m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.alarm_adapter,
					null);
			TextView alarmText = (TextView) convertView
					.findViewById(R.id.alarm_text);
			AnalogClock clock = (AnalogClock) convertView
					.findViewById(R.id.clock);
			TextView tipText = (TextView) convertView
					.findViewById(R.id.alarm_tip);
			DecimalFormat df = new DecimalFormat("00");
			if (m_currentHour > 12) {
				setTime(alarmText, df.format(m_currentHour) + ":"
						+ df.format(m_curentMinute) + " PM");
			} else {
				setTime(alarmText, df.format(m_currentHour) + ":"
						+ df.format(m_curentMinute) + " AM");
			}
			setTime(m_currentHour, m_curentMinute, tipText);
			ToggleButton toggleButton = (ToggleButton) convertView
					.findViewById(R.id.alarm_toggle);
			toggleButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(m_alarmAdapterListener != null){
								m_alarmAdapterListener.valueChange(position, isChecked);
							}
						}
					});
			toggleButton.setChecked(CalvibexUtils.getInstance(m_context)
					.isAlarmToggle());
			resultView = convertView;
		}

		return resultView;
	}

	/**
	 * Spans the whole string with monospace type, a fixed colour and double size, so every digit
	 * takes the same width.
	 */
	private void setTime(TextView textView, String value) {
		DecimalFormat df = new DecimalFormat("00");
		SpannableString msp = new SpannableString(value);
		msp.setSpan(new TypefaceSpan("monospace"), 0, value.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.rgb(111, 192, 174)), 0,
				value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new RelativeSizeSpan(((float) 2.0)), 0, value.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(msp);
	}

	/**
	 * Splits the gap from nowDate to endDate into whole days, leftover hours and leftover minutes,
	 * and always adds one to the minutes, so even an exact minute rounds up. For example, 1 h 30
	 * min 20 s (5,420,000 ms) gives day 0, hour 1 and min 31. Math.abs drops the sign of each
	 * part, and days appear in the text only when non-zero.
	 */
	public String getDatePoor(Date nowDate, Date endDate) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm");

		BtLog.logOutPut("now = " + sdf.format(nowDate) + "  end = "
				+ sdf.format(endDate));

		long nd = 1000 * 24 * 60 * 60;
		long nh = 1000 * 60 * 60;
		long nm = 1000 * 60;
		long diff = endDate.getTime() - nowDate.getTime();
		long day = diff / nd;
		long hour = diff % nd / nh;
		long min = diff % nd % nh / nm + 1;

		if (day != 0) {
			return Math.abs(day) + m_context.getString(R.string.day)
					+ Math.abs(hour) + m_context.getString(R.string.hour)
					+ Math.abs(min) + m_context.getString(R.string.minute);
		} else {
			// With no whole day, a remainder of 59 minutes and some seconds becomes 60 after the
			// +1, and that case is shown as the next whole hour.
			if (min == 60) {
				return Math.abs(hour + 1) + m_context.getString(R.string.hour)
						+ Math.abs(0) + m_context.getString(R.string.minute);
			} else {
				return Math.abs(hour) + m_context.getString(R.string.hour)
						+ Math.abs(min) + m_context.getString(R.string.minute);
			}
		}
	}
	// 参数是时间 如 2012:05:12:12:02

	public int compareDate(String startTime, String endTime) {

		// Returns 1 when startTime is later, -1 when it is earlier and 0 when the two are equal.
		// If either string fails to parse, the stack trace is printed and 0 is returned, the same
		// as for equal times.
		BtLog.logOutPut("startTime = " + startTime + "   endTime= " + endTime);
		int i = 0;
		SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
		try {
			Date dt1 = df.parse(startTime);
			Date dt2 = df.parse(endTime);
			if (dt1.getTime() > dt2.getTime()) {

				i = 1;

			} else if (dt1.getTime() < dt2.getTime()) {

				i = -1;

			} else {

				i = 0;

			}

		} catch (Exception exception) {

			exception.printStackTrace();

		}

		return i;

	}

	/**
	 * Writes to textView the time left until the next alarm at after_hour:after_minute, taking the
	 * weekly repeat mask into account.
	 */
	private void setTime(int after_hour, int after_minute, TextView textView) {
		DecimalFormat df = new DecimalFormat("00");
		Calendar c = Calendar.getInstance();
		int current_hour = c.get(Calendar.HOUR_OF_DAY);
		int current_minute = c.get(Calendar.MINUTE);
		// Both times are put on one fixed date, so only the time of day is compared. flag is -1
		// when the alarm is still ahead today, 1 when it has passed, and 0 within the same minute,
		// which the branches below treat like a passed time.
		String compare = "2000:01:01";
		int flag = compareDate(
				compare + ":" + df.format(current_hour) + ":"
						+ df.format(current_minute),
				compare + ":" + df.format(after_hour) + ":"
						+ df.format(after_minute));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
		int week = c.get(Calendar.DAY_OF_WEEK);
		BtLog.logOutPut("week = " + week + "  flag = " + flag);
		int index = 0;
		// Calendar.DAY_OF_WEEK counts Sunday as 1 through Saturday as 7; this maps it to a
		// Monday-first index, so Monday is 0 and Sunday is 6.
		switch (week) {
		case 1:
			index = 6;
			break;
		case 2:
			index = 0;
			break;
		case 3:
			index = 1;
			break;
		case 4:
			index = 2;
			break;
		case 5:
			index = 3;
			break;
		case 6:
			index = 4;
			break;
		case 7:
			index = 5;
			break;
		}

		int repet = CalvibexUtils.getInstance(null).getRepet();

		// The binary form of the repeat value is reversed and its first character dropped. Each
		// remaining character is a day flag, with '1' meaning the alarm repeats that day, at the
		// Monday-first positions that index uses.
		String repeatBits = reverseStr(Helper.reverseConvertBinary(repet, 8));

		String repeatDays = repeatBits.substring(1, repeatBits.length());

		boolean hasRepeatDay = false;
		for (int i = 0; i < repeatDays.length(); i++) {

			if (repeatDays.charAt(i) == '1') {
				hasRepeatDay = true;
				break;
			}
		}
		// With no day flag set, the alarm rings once: today if its time is still ahead, otherwise
		// tomorrow.
		if (!hasRepeatDay) {

			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");

			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy:MM:dd");

			timeFormat.format(new Date());
			BtLog.logOutPut("after_hour = " + after_hour + "  "
					+ "after_minute = " + after_minute);
			if (flag == -1) {
				try {
					// Hour and minute are appended without padding; parsing still accepts single
					// digits because each field is ended by a colon or by the end of the string.
					String datePoor = getDatePoor(
							new Date(),
							timeFormat.parse(dayFormat.format(new Date()) + ":" + after_hour
									+ ":" + after_minute));
					BtLog.logOutPut("diff = " + datePoor);						
					textView.setText(datePoor);					

				} catch (ParseException e) {
					e.printStackTrace();
				}

			} else {
				try {
					Date endTime = timeFormat.parse(dayFormat.format(new Date()) + ":"
							+ after_hour + ":" + after_minute);
					Calendar cal = Calendar.getInstance();
					cal.setTime(endTime);
					cal.add(Calendar.DATE, 1);
					String datePoor = getDatePoor(new Date(), cal.getTime());
					BtLog.logOutPut("diff = " + datePoor);
					textView.setText(datePoor);									

				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
			return;

		}
		int count = 0;
		BtLog.logOutPut("count = " + count + "   repet=" + repeatDays + "  index = "
				+ index);

		// Rotates the flags so that position 0 is today and position n is n days ahead, and count
		// becomes the days to the first set flag, which is 0 when today is set. Example: flags
		// 0010000 on a Friday (index 4) rotate to 0000010, giving count 5, which lands on the
		// flagged day again.
		String daysFromToday = repeatDays.substring(index, repeatDays.length())
				+ repeatDays.substring(0, index);

		BtLog.logOutPut("start = " + repeatDays.substring(0, index) + "  end = "
				+ repeatDays.substring(index, repeatDays.length()) + "   " + daysFromToday);

		for (int i = 0; i < daysFromToday.length(); i++) {
			if (daysFromToday.charAt(i) != '1') {
				count++;
				continue;
			} else {
				break;
			}
		}

		BtLog.logOutPut(" ************  count = " + count);

		// The alarm is still ahead today, so it rings count days from today at the alarm time, and
		// count is 0 when today is flagged.
		if (flag == -1) {

			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");

			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy:MM:dd");
			try {
				Date endTime = timeFormat.parse(dayFormat.format(new Date()) + ":"
						+ after_hour + ":" + after_minute);

				Calendar cal = Calendar.getInstance();
				cal.setTime(endTime);
				cal.add(Calendar.DATE, count);

				String datePoor = getDatePoor(new Date(), cal.getTime());
				BtLog.logOutPut("diff = " + datePoor);
				textView.setText(datePoor);							
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else {

			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");

			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy:MM:dd");
			try {
				Date endTime = timeFormat.parse(dayFormat.format(new Date()) + ":"
						+ after_hour + ":" + after_minute);
				Calendar cal = Calendar.getInstance();
				cal.setTime(endTime);
				// Today's time has passed: the next repeat day is counted from tomorrow, and is
				// seven days away only when today is the one repeat day.
				int next = daysFromToday.indexOf('1', 1);
				cal.add(Calendar.DATE, next == -1 ? 7 : next);

				String datePoor = getDatePoor(new Date(), cal.getTime());

				BtLog.logOutPut("diff = " + datePoor);
				textView.setText(datePoor);									

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Reverses a string by splitting it at half its length and joining the reversed right half
	 * before the reversed left half; "abc" splits into "a" and "bc" and becomes "cb" + "a" =
	 * "cba". Empty and one-character strings come back unchanged, which ends the recursion.
	 */
	public String reverseStr(String str) {
		int strLength = str.length();
		if (strLength > 1) {
			int startRight = strLength / 2;
			String right = str.substring(startRight, strLength);
			String left = str.substring(0, startRight);
			str = reverseStr(right) + reverseStr(left);
		}
		return str;
	}

	/**
	 * Parses two "yyyy-MM-dd HH:mm" strings and fills the time_offset text with the gap's hours
	 * modulo 24 and minutes modulo 60; 08:00 to 10:30 gives 2 and 30. A stop earlier than start
	 * always ends up formatting 0 and 0, and a parse failure returns null.
	 */
	private String betweenTime(String start, String stop) {
		String result = null;
		String data = null;
		int hour = 0;
		int minute = 0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		try {
			Date startDate = simpleDateFormat.parse(start);
			Date stopDate = simpleDateFormat.parse(stop);
			DateTime startDateTime = new DateTime(startDate);
			DateTime stopDateTime = new DateTime(stopDate);
			hour = (Hours.hoursBetween(startDateTime, stopDateTime).getHours()) % 24;
			minute = Minutes.minutesBetween(startDateTime, stopDateTime)
					.getMinutes() % 60;
			if (hour >= 0 && minute >= 0) {
				data = m_context.getResources().getString(
						R.string.time_offset);
				hour = Hours.hoursBetween(startDateTime, stopDateTime)
						.getHours() % 24;
				minute = Minutes.minutesBetween(startDateTime, stopDateTime)
						.getMinutes() % 60;
				result = String.format(data, hour, minute);
			} else {
				data = m_context
						.getResources().getString(R.string.time_offset);
				result = String.format(data, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
