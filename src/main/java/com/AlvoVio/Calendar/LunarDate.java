package com.AlvoVio.Calendar;

import android.icu.util.DangiCalendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A Korean lunar (음력) date. The conversion is handed on to ICU's DangiCalendar, the Korean
 * lunisolar calendar. The year is the plain year number (2024), the month is 1-based and
 * isLeaf() marks the leap month (윤달) that follows the regular month of the same number.
 * Internally the date is kept as a count of days since 1970-01-01 (epoch day).
 */
public class LunarDate {
	// DangiCalendar counts its extended year from 2333 BC, so lunar 2024 is extended year 4357.
	private static final int DANGI_YEAR_OFFSET = 2333;
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static final java.util.TimeZone GMT = java.util.TimeZone.getTimeZone("GMT");

	private int year, month, day;
	private boolean leaf;
	private long epochDay;

	/**
	 * Builds the date without throwing: a month above 12 carries into the following years, a
	 * leap flag for a month that is not leap in that year falls back to the regular month, and a
	 * day beyond the month's length rolls into the next month. Callers detect an impossible date
	 * by comparing getDay() and isLeaf() with what they asked for.
	 */
	public LunarDate(int year, int month, int day, boolean isLeaf) {
		setEpochDay(monthStart(year, month, isLeaf) + day - 1);
	}

	private LunarDate(long epochDay) {
		setEpochDay(epochDay);
	}

	/** The lunar date of the civil day of solar in the default time zone; the time is ignored. */
	public static LunarDate toLunarDate(Date solar) {
		Calendar local = Calendar.getInstance();
		local.setTime(solar);
		GregorianCalendar g = new GregorianCalendar(GMT);
		g.clear();
		g.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		return new LunarDate(Math.floorDiv(g.getTimeInMillis(), DAY_MILLIS));
	}

	/** The solar day at local midnight (00:00:00.000 in the default time zone). */
	public Date toSolarDate() {
		GregorianCalendar g = new GregorianCalendar(GMT);
		g.setTimeInMillis(epochDay * DAY_MILLIS);
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(g.get(Calendar.YEAR), g.get(Calendar.MONTH), g.get(Calendar.DAY_OF_MONTH));
		return local.getTime();
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public boolean isLeaf() {
		return leaf;
	}

	/**
	 * Sets typed values without carrying: the month is clamped to 1..12, the leap flag dropped
	 * when that year has no such leap month, and the day clamped to the month's length.
	 */
	public void setDate(int year, int month, int day, boolean isLeaf) {
		long first = monthStart(year, Math.max(1, Math.min(12, month)), isLeaf);
		setEpochDay(first + Math.max(1, Math.min(day, lengthFrom(first))) - 1);
	}

	public void nextYear() {
		setDate(year + 1, month, day, leaf);
	}

	public void lastYear() {
		setDate(year - 1, month, day, leaf);
	}

	/** Steps to the next real month (4 → leap 4 → 5, 12 → next year's 1), keeping the day. */
	public void nextMonth() {
		int keep = day;
		setEpochDay(epochDay - day + 1 + lengthFrom(epochDay - day + 1));
		setDate(year, month, keep, leaf);
	}

	public void lastMonth() {
		int keep = day;
		setEpochDay(epochDay - day);
		setDate(year, month, keep, leaf);
	}

	public void nextDay() {
		addDays(1);
	}

	public void lastDay() {
		addDays(-1);
	}

	public void addDays(int n) {
		setEpochDay(epochDay + n);
	}

	/** 29 or 30; a leap flag for a month that is not leap gives the regular month's length. */
	public static int getDaysOfMonth(int year, int month, boolean isLeaf) {
		return lengthFrom(monthStart(year, month, isLeaf));
	}

	private void setEpochDay(long epochDay) {
		DangiCalendar c = calendar();
		c.setTimeInMillis(epochDay * DAY_MILLIS);
		this.epochDay = epochDay;
		year = c.get(DangiCalendar.EXTENDED_YEAR) - DANGI_YEAR_OFFSET;
		month = c.get(DangiCalendar.MONTH) + 1;
		day = c.get(DangiCalendar.DAY_OF_MONTH);
		leaf = c.get(DangiCalendar.IS_LEAP_MONTH) == 1;
	}

	/** Epoch day of the first of the month; months above 12 carry, a missing leap month falls back. */
	private static long monthStart(int year, int month, boolean isLeaf) {
		year += Math.floorDiv(month - 1, 12);
		month = Math.floorMod(month - 1, 12) + 1;
		DangiCalendar c = calendar();
		c.clear();
		c.set(DangiCalendar.EXTENDED_YEAR, year + DANGI_YEAR_OFFSET);
		c.set(DangiCalendar.MONTH, month - 1);
		c.set(DangiCalendar.IS_LEAP_MONTH, isLeaf ? 1 : 0);
		c.set(DangiCalendar.DAY_OF_MONTH, 1);
		long first = Math.floorDiv(c.getTimeInMillis(), DAY_MILLIS);
		if (isLeaf && (c.get(DangiCalendar.IS_LEAP_MONTH) != 1 || c.get(DangiCalendar.MONTH) != month - 1))
			return monthStart(year, month, false);
		return first;
	}

	private static int lengthFrom(long firstDay) {
		DangiCalendar c = calendar();
		c.setTimeInMillis((firstDay + 29) * DAY_MILLIS);
		return c.get(DangiCalendar.DAY_OF_MONTH) == 30 ? 30 : 29;
	}

	// A new calendar per call: conversions run on worker threads and in widget services.
	private static DangiCalendar calendar() {
		return new DangiCalendar(TimeZone.GMT_ZONE, ULocale.ROOT);
	}
}
