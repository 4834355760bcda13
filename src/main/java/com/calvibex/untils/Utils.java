package com.calvibex.untils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time comparisons for the sleep window; arguments are "yyyy-MM-dd HH:mm:ss".
 */
public class Utils {

	/**
	 * True when time2 is later than time1, i.e. the window lies within one day.
	 */
	public static boolean compare(String time1, String time2) throws ParseException {
		// A new format on each call, since a SimpleDateFormat must not be shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date1 = sdf.parse(time1);
		Date date2 = sdf.parse(time2);
		// Equal times give false, so a window that begins and ends at the same time counts as
		// spanning midnight.
		return date1.before(date2);
	}

	/**
	 * True when begin <= now <= end, comparing full date-times, so an end on the next day works.
	 */
	public static boolean isInDates(String now, String begin, String end) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long n = sdf.parse(now).getTime();
		return n >= sdf.parse(begin).getTime() && n <= sdf.parse(end).getTime();
	}
}
