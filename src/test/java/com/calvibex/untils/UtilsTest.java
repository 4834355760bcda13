/*
 * Checks Utils.compare and Utils.isInDates on "yyyy-MM-dd HH:mm:ss" strings as a sleep window uses
 * them: compare says whether the end comes after the begin, and isInDates tests a moment against
 * the window.
 */
package com.calvibex.untils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.ParseException;

public class UtilsTest {

	@Test
	public void sleepWindowAcrossMidnight() throws ParseException {
		String begin = "1970-01-01 23:00:00";
		// a window ending earlier in the day crosses midnight: the caller moves the end to the next day
		assertFalse(Utils.compare(begin, "1970-01-01 07:00:00"));
		String end = "1970-01-02 07:00:00";
		// With the end moved to the next day, 23:30 and 06:59 fall inside the window, while 22:59
		// and 07:01 fall outside.
		assertTrue(Utils.isInDates("1970-01-01 23:30:00", begin, end));
		assertTrue(Utils.isInDates("1970-01-02 06:59:00", begin, end));
		assertFalse(Utils.isInDates("1970-01-01 22:59:00", begin, end));
		assertFalse(Utils.isInDates("1970-01-02 07:01:00", begin, end));
	}

	@Test
	public void sleepWindowWithinADayIncludesItsBounds() throws ParseException {
		String begin = "1970-01-01 13:00:00";
		String end = "1970-01-01 14:00:00";
		assertTrue(Utils.compare(begin, end));
		// Both bounds count as inside the window.
		assertTrue(Utils.isInDates(begin, begin, end));
		assertTrue(Utils.isInDates(end, begin, end));
		assertFalse(Utils.isInDates("1970-01-01 12:59:00", begin, end));
	}

	@Test(expected = ParseException.class)
	public void badTimeIsAParseException() throws ParseException {
		// "23:30" has no date part, so it cannot be parsed.
		Utils.isInDates("23:30", "1970-01-01 23:00:00", "1970-01-02 07:00:00");
	}
}
