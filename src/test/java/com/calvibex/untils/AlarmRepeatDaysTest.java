package com.calvibex.untils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AlarmRepeatDaysTest {

	/** What AddAlarmActivity and AlarmAdapter make of the stored mask: reverse, drop the first. */
	private static String daysShown(int repet) {
		// reverseConvertBinary writes low bit first, so reversing it gives 8 bits high first.
		// Dropping the first leaves seven.
		String s = new StringBuilder(Helper.reverseConvertBinary(repet, 8)).reverse().toString();
		return s.substring(1, s.length());
	}

	@Test
	public void savedRepeatDaysReadBackTheSame() {
		// 65 is 01000001, written low bit first.
		assertEquals("10000010", Helper.reverseConvertBinary(65, 8));
		// AddAlarmActivity stores the seven flags, Monday first, as Integer.valueOf(flags, 2)
		for (int mask = 0; mask < 128; mask++) {
			String flags = String.format("%7s", Integer.toBinaryString(mask)).replace(' ', '0');
			assertEquals(flags, daysShown(Integer.valueOf(flags, 2)));
		}
	}
}
