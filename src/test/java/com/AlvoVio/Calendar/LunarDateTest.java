package com.AlvoVio.Calendar;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LunarDateTest {
	private final TimeZone saved = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(saved);
	}

	private static Date solar(int y, int m, int d, int h, int min, int sec) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d, h, min, sec);
		return c.getTime();
	}

	private static String text(LunarDate l) {
		return l.getYear() + "/" + (l.isLeaf() ? "L" : "") + l.getMonth() + "/" + l.getDay();
	}

	@Test
	public void knownDatesConvertBothWaysInTheLocalZone() {
		// 23:59 in Los Angeles is already the next day in UTC and in Korea.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
		int[][] dates = { // solar y, m, d, lunar y, m, d, leap
				{2024, 2, 10, 2024, 1, 1, 0}, {2023, 3, 22, 2023, 2, 1, 1}, {2024, 9, 17, 2024, 8, 15, 0},
				{1900, 1, 1, 1899, 12, 1, 0}, {1899, 12, 31, 1899, 11, 29, 0}, {2090, 1, 1, 2089, 12, 1, 0}};
		for (int[] d : dates) {
			assertEquals(d[3] + "/" + (d[6] == 1 ? "L" : "") + d[4] + "/" + d[5],
					text(LunarDate.toLunarDate(solar(d[0], d[1], d[2], 23, 59, 59))));
			Date back = new LunarDate(d[3], d[4], d[5], d[6] == 1).toSolarDate();
			assertEquals(solar(d[0], d[1], d[2], 0, 0, 0), back);
		}
	}

	@Test
	public void impossibleDatesAreNormalisedAndMonthsCarry() {
		// Leap 2/2023 has 29 days: day 30 rolls into 3/1.
		assertEquals("2023/3/1", text(new LunarDate(2023, 2, 30, true)));
		// 2024 has no leap month: the regular month is returned.
		assertEquals("2024/2/1", text(new LunarDate(2024, 2, 1, true)));
		assertEquals(LunarDate.getDaysOfMonth(2024, 2, false), LunarDate.getDaysOfMonth(2024, 2, true));
		assertEquals(29, LunarDate.getDaysOfMonth(2023, 2, true));
		// Month 13 is the next year's first month.
		assertEquals("2024/1/1", text(new LunarDate(2023, 13, 1, false)));
		// The picker's setDate clamps instead of carrying.
		LunarDate l = new LunarDate(2024, 5, 5, false);
		l.setDate(2024, 0, 32, true);
		assertEquals("2024/1/29", text(l));
	}

	@Test
	public void steppingCrossesLeapMonthsAndYearEnds() {
		LunarDate l = new LunarDate(2023, 2, 15, false);
		l.nextMonth();
		assertEquals("2023/L2/15", text(l));
		l.nextMonth();
		assertEquals("2023/3/15", text(l));
		l.lastMonth();
		assertEquals("2023/L2/15", text(l));
		l.nextYear(); // 2024 has no leap 2nd month
		assertEquals("2024/2/15", text(l));

		l = new LunarDate(2023, 12, 30, false);
		l.nextDay();
		assertEquals("2024/1/1", text(l));
		assertEquals(solar(2024, 2, 10, 0, 0, 0), l.toSolarDate());
		l.lastDay();
		assertEquals("2023/12/30", text(l));
		l.nextMonth(); // 1/2024 has 29 days
		assertEquals("2024/1/29", text(l));
		l.lastMonth();
		assertEquals("2023/12/29", text(l));
		l.addDays(1);
		assertEquals(text(LunarDate.toLunarDate(solar(2024, 2, 9, 12, 0, 0))), text(l));
	}
}
