package com.AlvoVio.Register;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.AlvoVio.Calendar.LunarDate;
import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RegisterActivity extends G9Activity {

	private Calendar startcal;
	private Calendar endcal;
	private Calendar realstartcal;
	private Calendar realendcal;
	private String m_repeat_text;
	private boolean setrealstart;
	private boolean setrealend;
	private boolean m_islunar;
	private int m_repeat;
	private int m_repeat_time;
	private int m_repeat_dayofweek;
	private int m_isweekfixselect;
	private Button mRegister_option_startdate_btn;
	private Button mRegister_option_starttime_btn;
	private Button mRegister_option_enddate_btn;
	private Button mRegister_option_endtime_btn;
	private Button mRegister_option_realstartdate_btn;
	private Button mRegister_option_realstarttime_btn;
	private Button mRegister_option_realenddate_btn;
	private Button mRegister_option_realendtime_btn;
	private TextView mRegister_option_repeat_text;
	private FrameLayout mRegister_option_realdate_layout;

	// 시간 지정시
	private void settime() {
		String start_dateFormatStr;// 시작-날짜형식
		String end_dateFormatStr;// 종료-날짜형식

		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
		SimpleDateFormat timeformat = (SimpleDateFormat) df;

		if (m_islunar) {
			start_dateFormatStr = CalculUtils.getDateString(this,
					startcal.getTimeInMillis(), m_islunar, true, true, true,
					true, false);
			mRegister_option_startdate_btn.setText(start_dateFormatStr);
			mRegister_option_starttime_btn.setText(timeformat.format(new Date(
					startcal.getTimeInMillis())));
			end_dateFormatStr = CalculUtils.getDateString(this,
					endcal.getTimeInMillis(), m_islunar, true, true, true, true,
					false);
			mRegister_option_enddate_btn.setText(end_dateFormatStr);
			mRegister_option_endtime_btn.setText(timeformat.format(new Date(
					endcal.getTimeInMillis())));
			// The shared lunar value is reset only after both lunar date strings are built. The
			// solar branch leaves it untouched.
			CalculUtils.m_lunar_TimeInMillis = 0;
		} else {
			start_dateFormatStr = CalculUtils.getDateString(this,
					startcal.getTimeInMillis(), m_islunar, true, true, true,
					true, false);
			end_dateFormatStr = CalculUtils.getDateString(this,
					endcal.getTimeInMillis(), m_islunar, true, true, true, true,
					false);
			mRegister_option_startdate_btn.setText(start_dateFormatStr);
			mRegister_option_starttime_btn.setText(timeformat.format(new Date(
					startcal.getTimeInMillis())));
			mRegister_option_enddate_btn.setText(end_dateFormatStr);
			mRegister_option_endtime_btn.setText(timeformat.format(new Date(
					endcal.getTimeInMillis())));
		}
		if (setrealstart) {
			// Real start and end dates are always formatted as solar dates, even when the event is
			// lunar.
			start_dateFormatStr = CalculUtils.getDateString(this,
					realstartcal.getTimeInMillis(), false, true, true, true,
					true, false);
			mRegister_option_realstartdate_btn.setText(start_dateFormatStr);
			mRegister_option_realstarttime_btn.setText(timeformat
					.format(new Date(realstartcal.getTimeInMillis())));
		} else {
			// Empty text stands for an unset real time.
			mRegister_option_realstartdate_btn.setText("");
			mRegister_option_realstarttime_btn.setText("");
		}
		if (setrealend) {
			end_dateFormatStr = CalculUtils.getDateString(this,
					realendcal.getTimeInMillis(), false, true, true, true,
					true, false);
			mRegister_option_realenddate_btn.setText(end_dateFormatStr);
			mRegister_option_realendtime_btn.setText(timeformat.format(new Date(
					realendcal.getTimeInMillis())));
		} else {
			mRegister_option_realenddate_btn.setText("");
			mRegister_option_realendtime_btn.setText("");
		}

		// A missing Action_Time setting counts as ON. The real-time row is shown only when the
		// setting is absent or "ON" and at least one real time is set.
		if (G9_FileManager.getSettingFile("Action_Time") != null
				&& !G9_FileManager.getSettingFile("Action_Time").equals("ON")) {
			mRegister_option_realdate_layout.setVisibility(View.GONE);
		} else {
			if (setrealstart || setrealend) mRegister_option_realdate_layout.setVisibility(View.VISIBLE);
			else{
				mRegister_option_realdate_layout.setVisibility(View.GONE);	
			}
		}
	}

	/**
	 * Builds the repeat description from m_repeat, m_repeat_time, the weekday bits and the start
	 * date.
	 */
	private void setrepeattext() {
		int[] m_DaysOfWeekInHexa = { 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };

		String weekfixstr = "";
		String repeat_txt = getString(R.string.st_repeat_every) + " "
				+ m_repeat_time;

		// m_repeat is -1 for none, 0 daily, 1 weekly, 2 monthly and 3 yearly. Any other value
		// keeps the bare "every N" prefix.
		if (m_repeat == -1) {
			repeat_txt = getString(R.string.st_repeat_norepeat);
		} else if (m_repeat == 0) {
			// A count of one uses the single-word form. A larger count keeps the "every N" prefix
			// and adds the unit.
			if (m_repeat_time == 1)
				repeat_txt = getString(R.string.st_repeat_everyday);
			else
				repeat_txt = repeat_txt
						.concat(getString(R.string.st_repeat_dayeach));
		} else if (m_repeat == 1) {
			if (m_repeat_time == 1)
				repeat_txt = getString(R.string.st_repeat_everyweek) + " ";
			else
				repeat_txt = repeat_txt.concat(getString(R.string.st_repeat_week)
						+ " ");
			// The bits of m_repeat_dayofweek run from 0x40 for Sunday down to 0x01 for Saturday.
			// Days are always appended in Sunday-to-Saturday order, so 0x41 lists Sunday and then
			// Saturday.
			if (m_DaysOfWeekInHexa[0] == (m_DaysOfWeekInHexa[0] & m_repeat_dayofweek)) // 일
				repeat_txt = repeat_txt.concat(getString(R.string.st_view_month_sunday) + " ");
			if (m_DaysOfWeekInHexa[1] == (m_DaysOfWeekInHexa[1] & m_repeat_dayofweek)) // 월
				repeat_txt = repeat_txt.concat(getString(R.string.st_view_month_monday) + " ");
			if (m_DaysOfWeekInHexa[2] == (m_DaysOfWeekInHexa[2] & m_repeat_dayofweek)) // 화
				repeat_txt = repeat_txt.concat(getString(R.string.st_view_month_tuesday) + " ");
			if (m_DaysOfWeekInHexa[3] == (m_DaysOfWeekInHexa[3] & m_repeat_dayofweek)) // 수
				repeat_txt = repeat_txt.concat(getString(R.string.st_view_month_wednesday) + " ");
			if (m_DaysOfWeekInHexa[4] == (m_DaysOfWeekInHexa[4] & m_repeat_dayofweek)) // 목
				repeat_txt = repeat_txt.concat(getString(R.string.st_view_month_thursday) + " ");
			if (m_DaysOfWeekInHexa[5] == (m_DaysOfWeekInHexa[5] & m_repeat_dayofweek)) // 금
				repeat_txt = repeat_txt.concat(getString(R.string.st_view_month_friday) + " ");
			if (m_DaysOfWeekInHexa[6] == (m_DaysOfWeekInHexa[6] & m_repeat_dayofweek)) // 토
				repeat_txt = repeat_txt.concat(getString(R.string.st_view_month_saturday) + " ");

			repeat_txt = repeat_txt.concat(getString(R.string.st_repeat_everyweekeach));
		} else if (m_repeat == 2) {
			if (m_repeat_time == 1)
				repeat_txt = getString(R.string.st_repeat_everymonth) + " ";
			else
				repeat_txt = repeat_txt
						.concat(getString(R.string.st_repeat_month) + " ");
			// Lunar monthly repeats use the lunar day of the start date and ignore
			// m_isweekfixselect.
			if (m_islunar) {
				LunarDate lDate = LunarDate.toLunarDate(startcal.getTime());
				repeat_txt = repeat_txt
						.concat("("+getString(R.string.st_view_lunar)+")"
								+ getString(R.string.st_repeat_on_day)
								+ " "
								+ lDate.getDay()
								+ getString(R.string.st_repeat_everydayeach));
			} else {
				int week = 0;
				// Week of the month is the date divided by 7, rounded up. Date 14 gives week 2,
				// date 15 gives week 3, and dates 29 to 31 give week 5.
				if (startcal.get(Calendar.DATE) % 7 > 0)
					week = (startcal.get(Calendar.DATE) / 7) + 1;
				else
					week = startcal.get(Calendar.DATE) / 7;
				weekfixstr = weekfixstr
						.concat(week
								+ getString(R.string.st_repeat_weekorder)
								+ " "
								+ getResources().getStringArray(
										R.array.day_of_week)[startcal
										.get(Calendar.DAY_OF_WEEK) - 1]
								+ getString(R.string.st_repeat_everyweekeach));
				// m_isweekfixselect is 0 for the same date, 1 for the nth weekday, and any other
				// value for the last day of the month.
				if (m_isweekfixselect == 0)
					repeat_txt = repeat_txt
							.concat(getString(R.string.st_repeat_on_day)
									+ " "
									+ startcal.get(Calendar.DATE)
									+ getString(R.string.st_repeat_everydayeach));
				else if (m_isweekfixselect == 1) {
					repeat_txt = repeat_txt.concat(weekfixstr);
				} else {
					repeat_txt = repeat_txt
							.concat(getString(R.string.st_repeat_lastday));
				}
			}
		} else if (m_repeat == 3) {
			if (m_repeat_time == 1)
				repeat_txt = getString(R.string.st_repeat_everyyear) + " ";
			else
				repeat_txt = repeat_txt.concat(getString(R.string.st_repeat_everyyeareach) + " ");

			if (m_islunar) {
				LunarDate lDate = LunarDate.toLunarDate(startcal.getTime());
				repeat_txt = repeat_txt.concat("("+getString(R.string.st_view_lunar)+")"+lDate.getMonth()+  getString(R.string.st_view_month_month) + " " + lDate.getDay() + getString(R.string.st_repeat_everydayeach));
			} else {
				int week = 0;
				if (startcal.get(Calendar.DATE) % 7 > 0)
					week = (startcal.get(Calendar.DATE) / 7) + 1;
				else
					week = startcal.get(Calendar.DATE) / 7;
				// Calendar.MONTH starts at 0, hence the +1 for display.
				weekfixstr = weekfixstr.concat((startcal.get(Calendar.MONTH) + 1) + getString(R.string.st_view_month_month) + " " + week
								+ getString(R.string.st_repeat_weekorder)
								+ " "
								+ getResources().getStringArray(
										R.array.day_of_week)[startcal
										.get(Calendar.DAY_OF_WEEK) - 1]
								+ getString(R.string.st_repeat_everyweekeach));

				if (m_isweekfixselect == 0)
					repeat_txt = repeat_txt
							.concat((startcal.get(Calendar.MONTH) + 1)
									+ getString(R.string.st_view_month_month)
									+ " " + startcal.get(Calendar.DATE)
									+ getString(R.string.st_repeat_everydayeach));
				else if (m_isweekfixselect == 1) {
					repeat_txt = repeat_txt.concat(weekfixstr);
				} else {
					repeat_txt = repeat_txt
							.concat(getString(R.string.st_repeat_lastday));
				}
			}
		}
		// The text is kept so it can be used after the label is set. No repeat shows in grey, and
		// any repeat shows in blue.
		m_repeat_text = repeat_txt;
		mRegister_option_repeat_text.setText(repeat_txt);
		if (m_repeat == -1)
			mRegister_option_repeat_text.setTextColor(Color.parseColor("#555555"));
		else{

			mRegister_option_repeat_text.setTextColor(Color.BLUE);	
		}
		
	}

}
