/*
 * Holds one calendar cell's state: its date, lunar text, six content strings, and the flags the
 * adapter reads to style the cell.
 */
package com.AlvoVio.Calendar;

import java.util.Calendar;

public class DayInfo 
{
	public Calendar Cal;
	public String luna;
	public long CalTimesInMillis;	
	public String contents[] = {"","","","","",""};
	public boolean isHoliday = false;
	public boolean isAnniversary = false;
	public boolean isCurrentMonth = false;
	public int planCount = 0;
	public boolean isFocusedDay = false;
	public boolean isToday = false;
	
	
}
