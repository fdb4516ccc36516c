/*
 * Lets the user choose how an event repeats (daily, weekly on chosen weekdays, or monthly or
 * yearly by day of month, by week-of-month and weekday, or on the last day), how often, until a
 * default or chosen end date, and whether holidays are skipped, and returns that choice to the
 * caller as Intent extras. onCreate reads the event date from the launching Intent, binds views
 * and listeners, and, when a REPEAT extra is present, restores an earlier choice through initData.
 * Clicks and slider moves update shared fields (mode, interval, weekday mask and flags, month
 * option, end date); then setrepeattext rebuilds the summary, and after clicks setpressbtn
 * repaints the mode buttons. repeatsave packs those fields and the summary into the result and
 * finishes; cancel and Back finish without setting a result.
 */
package com.AlvoVio.Register;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.AlvoVio.Calendar.LunarDate;
import com.AlvoVio.CustomPicker.CustomDatePickerDialog;
import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;

import java.util.Calendar;

public class RepetitionActivity extends G9Activity 
{
	/**
	 * Weekday bit masks indexed by Calendar.DAY_OF_WEEK - 1, so Sunday (index 0) is bit 6 (64) and
	 * Saturday (index 6) is bit 0 (1). A Sunday-and-Wednesday selection is 64 | 8 = 72 in
	 * m_repeat_dayofweek.
	 */
	private static final int [] DAYS_OF_WEEK_IN_HEXA = new int  [] {(1<<6),(1<<5),(1<<4),(1<<3),(1<<2),(1<<1),1};	
	
	/**
	 * m_cal holds the event day at 23:59:59.000 and is the base for the day texts and the default
	 * end date; m_calenddate holds the user-chosen end date and starts as a copy of m_cal.
	 */
	private Calendar m_cal, m_calenddate ;
	private FrameLayout m_repetition_cancel_btn, m_repetition_complete_btn;
	private RadioButton m_repetition_dayfix_btn, m_repetition_weekfix_btn, m_repetition_lastfix_btn, m_repetition_enddatedefault_btn,m_repetition_enddateuser_btn;
	private TextView m_repetition_settext, m_repetition_weekfix_text, m_repetition_dayfix_text, m_repetition_lastfix_text, m_repetition_enddatedefault_text;
	private Button m_repetition_day_btn, m_repetition_week_btn, m_repetition_month_btn, m_repetition_year_btn, m_repetition_seek_leftbtn, m_repetition_seek_rightbtn, m_repetition_enddateuser_text;
	private Button m_repetition_week_sun, m_repetition_week_mon, m_repetition_week_tue, m_repetition_week_wed, m_repetition_week_thur, m_repetition_week_fri, m_repetition_week_sat;
	private SeekBar m_repetition_seek;
	private LinearLayout m_repetition_seek_layout, m_repetition_weeklayout, m_repetition_weekselectlayout;
	private LinearLayout m_repetition_dayfix_layout, m_repetition_weekfix_layout, m_repetition_lastday_layout,m_repetition_holiday_exclude_layout;
	private CheckBox m_repetition_holiday_exclude_btn;
	/**
	 * Current repeat mode, compared against the REPEAT_MODE_ constants. It starts at -1 and keeps
	 * that value unless initData or a mode button sets it.
	 */
	private int m_repeat = -1;
	/**
	 * Zero-based interval taken from the seek bar: 0 means every unit, 2 means every third unit.
	 * It is stored and returned one-based as REPEATTIME.
	 */
	private int m_repeat_time = 0;
	private String m_repeat_text = null;
	/**
	 * Per-weekday selection flags. They must stay in step with the bits of m_repeat_dayofweek,
	 * because a day is cleared from the mask by XOR, which removes the bit only when it is already
	 * set.
	 */
	private boolean m_week_sun= false, m_week_mon= false, m_week_tue= false, m_week_wed= false, m_week_thur= false, m_week_fri= false, m_week_sat= false;
	/**
	 * Bit mask of the selected weekdays, built from DAYS_OF_WEEK_IN_HEXA.
	 */
	private int m_repeat_dayofweek;
	private long m_repeat_enddate;
	/**
	 * True when the end date is one year after the event day; false when m_calenddate is used.
	 */
	private boolean m_isDefaultEndDate = true;
	/**
	 * Monthly/yearly option: 0 = fixed day of month, 1 = week-of-month and weekday, 2 = last day.
	 */
	private int m_isWeekFixSelect = 0;
	private boolean m_isHolidayExclude = false;
	private boolean m_isLunar = false;
	/**
	 * Lunar form of the event date, computed once in onCreate. The lunar texts and the lunar
	 * REPEATMONTH/REPEATDATE come from it, not from later changes to m_cal.
	 */
	private LunarDate lDate;
	
	private CustomDatePickerDialog.Builder m_CustomDatePickerDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Called before setContentView so the dimmed background applies to this screen as it is
		// inflated.
		FunctionUtils.setBackgroundDim(RepetitionActivity.this);
		setContentView(R.layout.repetition);
		
		Intent m_intent = getIntent();
		m_cal = Calendar.getInstance();
		// Builds the event date from the YEAR, MONTH and DATE extras, each defaulting to 0 when
		// absent. set(year, month, date) leaves the time fields alone, so they are fixed
		// explicitly on the next lines.
		m_cal.set( m_intent.getIntExtra("YEAR", 0), m_intent.getIntExtra("MONTH", 0), m_intent.getIntExtra("DATE", 0) );
		// The time is pinned to the last second of the day, so an end date picked on the same
		// calendar day never compares as earlier than the event day.
		m_cal.set(Calendar.HOUR_OF_DAY,23);
		m_cal.set(Calendar.MINUTE,59);
		m_cal.set(Calendar.SECOND,59);
		m_cal.set(Calendar.MILLISECOND,0);
		// Copied after the time is fixed, so the end date also carries 23:59:59.
		m_calenddate = (Calendar) m_cal.clone();
		
		m_isLunar = m_intent.getBooleanExtra("LUNAR", false);
		
		// Must run after m_cal is set from the extras and before initview and initData, which read
		// lDate through the day texts.
		lDate = LunarDate.toLunarDate(m_cal.getTime());
			
		// Views must be bound before listeners are attached and before initData writes to them.
		initview();
		initListner();
		
		// Only an Intent that carries a REPEAT value other than -1 restores an earlier choice;
		// otherwise the screen keeps the state initview left it in, with no mode highlighted and
		// the default end date checked.
		if(m_intent.getIntExtra("REPEAT", -1)!=-1)
			initData(m_intent);
		
	}	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();	
	}	

	private void initview()
	{
		// Binds every view used by the rest of the activity; any id missing from
		// R.layout.repetition would leave a null field that later calls would fail on.
		m_repetition_settext = (TextView)findViewById(R.id.repetition_settext);
		
		m_repetition_cancel_btn = (FrameLayout)findViewById(R.id.repetition_cancel_btn);
		m_repetition_complete_btn = (FrameLayout)findViewById(R.id.repetition_complete_btn);
		
		m_repetition_day_btn = (Button) findViewById(R.id.repetition_day_btn);
		m_repetition_week_btn = (Button) findViewById(R.id.repetition_week_btn);
		m_repetition_month_btn = (Button)findViewById(R.id.repetition_month_btn);
		m_repetition_year_btn = (Button)findViewById(R.id.repetition_year_btn);
		
		m_repetition_seek_layout = (LinearLayout)findViewById(R.id.repetition_seek_layout);
		
		m_repetition_seek = (SeekBar)findViewById(R.id.repetition_seek);
		m_repetition_seek_leftbtn = (Button)findViewById(R.id.repetition_seek_leftbtn);
		m_repetition_seek_rightbtn = (Button)findViewById(R.id.repetition_seek_rightbtn);
		
		m_repetition_week_sun = (Button)findViewById(R.id.repetition_week_sun);
		m_repetition_week_mon = (Button)findViewById(R.id.repetition_week_mon);
		m_repetition_week_tue = (Button)findViewById(R.id.repetition_week_tue);
		m_repetition_week_wed = (Button)findViewById(R.id.repetition_week_wed);
		m_repetition_week_thur = (Button)findViewById(R.id.repetition_week_thur);
		m_repetition_week_fri = (Button)findViewById(R.id.repetition_week_fri);
		m_repetition_week_sat = (Button)findViewById(R.id.repetition_week_sat);
		m_repetition_weeklayout = (LinearLayout)findViewById(R.id.repetition_weeklayout);
		m_repetition_weekselectlayout = (LinearLayout)findViewById(R.id.repetition_weekselectlayout);
		
		m_repetition_dayfix_layout = (LinearLayout)findViewById(R.id.repetition_dayfix_layout);
		m_repetition_weekfix_layout = (LinearLayout)findViewById(R.id.repetition_weekfix_layout);
		m_repetition_lastday_layout = (LinearLayout)findViewById(R.id.repetition_lastday_layout);
		m_repetition_dayfix_text = (TextView)findViewById(R.id.repetition_dayfix_text);
		m_repetition_weekfix_text = (TextView)findViewById(R.id.repetition_weekfix_text);
		m_repetition_lastfix_text = (TextView)findViewById(R.id.repetition_lastday_text);
		m_repetition_dayfix_btn = (RadioButton)findViewById(R.id.repetition_dayfix_btn);
		m_repetition_weekfix_btn = (RadioButton)findViewById(R.id.repetition_weekfix_btn);
		m_repetition_lastfix_btn = (RadioButton)findViewById(R.id.repetition_lastday_btn);
		
		m_repetition_holiday_exclude_layout = (LinearLayout)findViewById(R.id.repetition_holiday_exclude_layout);
		m_repetition_holiday_exclude_btn = (CheckBox)findViewById(R.id.repetition_holiday_exclude_btn);
		
		m_repetition_enddatedefault_text = (TextView)findViewById(R.id.repetition_enddatedefault_text);
		m_repetition_enddateuser_text = (Button)findViewById(R.id.repetition_enddateuser_text);
		// Shows the event day as the user end date until initData or the date picker replaces it.
		m_repetition_enddateuser_text.setText(CalculUtils.getDateString(RepetitionActivity.this,m_calenddate.getTimeInMillis(), m_isLunar, true, true, true, true,false));
		m_repetition_enddatedefault_btn = (RadioButton)findViewById(R.id.repetition_enddatedefault_btn);				
		m_repetition_enddateuser_btn = (RadioButton)findViewById(R.id.repetition_enddateuser_btn);
		
		// The default end date is the starting choice; initData may switch it to the user date.
		m_repetition_enddatedefault_btn.setChecked(true);
		
		// INVISIBLE keeps the weekday row's space in the layout while it is hidden, and GONE
		// removes the month/year options from the layout entirely.
		m_repetition_weeklayout.setVisibility(View.INVISIBLE);
		m_repetition_weekselectlayout.setVisibility(View.GONE);	
	}
	
	/**
	 * Restores the screen from the extras of an earlier choice. It sets the shared fields first
	 * and, at the end, the button highlighting and the summary text, which depend on them.
	 */
	private void initData(Intent m_intent)
	{
		m_repetition_seek_layout.setVisibility(View.VISIBLE);
		m_repeat_text = m_intent.getStringExtra("REPEATTEXT");
		m_repetition_settext.setText(m_repeat_text);
		m_repeat = m_intent.getIntExtra("REPEAT", -1);
		// REPEATTIME is one-based, so a stored value of 3 (every third unit) becomes progress 2; a
		// missing value gives -1.
		m_repeat_time = m_intent.getIntExtra("REPEATTIME", 0) - 1;
		m_repetition_seek.setProgress(m_repeat_time);
		
		m_repeat_enddate = m_intent.getLongExtra("REPEATENDDATE", 0);
		m_isLunar = m_intent.getBooleanExtra("LUNAR",false);
		// The user end date shown and offered to the picker starts from the saved REPEATENDDATE
		// when a user-chosen end date was stored, and from the event day otherwise.
		m_calenddate.setTimeInMillis(m_repeat_enddate != 0 && !m_intent.getBooleanExtra("ISDEFAULTENDDATE", false) ? m_repeat_enddate : m_cal.getTimeInMillis());
		// Refreshes the end-date button text from m_calenddate.
		setenddate();
		// Read after the end date is chosen above, which reads the same extra directly.
		m_isDefaultEndDate = m_intent.getBooleanExtra("ISDEFAULTENDDATE", false);
		m_isHolidayExclude = m_intent.getBooleanExtra("ISHOLIDAYEXCLUDE", false);
		
		// The check box is only checked here, never cleared, because initview leaves it unchecked.
		if(m_isHolidayExclude)
		{
			m_repetition_holiday_exclude_btn.setChecked(true);			
		}	
		if(m_isDefaultEndDate)
		{
			m_repetition_enddatedefault_btn.setChecked(true);
			m_repetition_enddateuser_btn.setChecked(false);
		}			
		else
		{
			m_repetition_enddatedefault_btn.setChecked(false);				
			m_repetition_enddateuser_btn.setChecked(true);
		}	
				
		// Each mode branch sets the seek bar maximum to the largest zero-based interval: 999 for
		// days, 99 for weeks and months, 9 for years.
		if(m_repeat == REPEAT_MODE_DAY) // everyday
		{
			m_repetition_weeklayout.setVisibility(View.INVISIBLE);
			m_repetition_weekselectlayout.setVisibility(View.GONE);	
			m_repetition_seek.setMax(999);
		}
		else if(m_repeat == REPEAT_MODE_WEEK) // everyweek
		{
			// Decodes the stored mask into the seven flags. For example, 72 sets only m_week_sun
			// (64) and m_week_wed (8).
			m_repeat_dayofweek = m_intent.getIntExtra("REPEATDAYOFWEEK", 0);			
			if((DAYS_OF_WEEK_IN_HEXA[0]&m_repeat_dayofweek)==DAYS_OF_WEEK_IN_HEXA[0])
				m_week_sun = true;
			if((DAYS_OF_WEEK_IN_HEXA[1]&m_repeat_dayofweek)==DAYS_OF_WEEK_IN_HEXA[1])
				m_week_mon = true;
			if((DAYS_OF_WEEK_IN_HEXA[2]&m_repeat_dayofweek)==DAYS_OF_WEEK_IN_HEXA[2])
				m_week_tue = true;
			if((DAYS_OF_WEEK_IN_HEXA[3]&m_repeat_dayofweek)==DAYS_OF_WEEK_IN_HEXA[3])
				m_week_wed = true;
			if((DAYS_OF_WEEK_IN_HEXA[4]&m_repeat_dayofweek)==DAYS_OF_WEEK_IN_HEXA[4])
				m_week_thur= true;
			if((DAYS_OF_WEEK_IN_HEXA[5]&m_repeat_dayofweek)==DAYS_OF_WEEK_IN_HEXA[5])
				m_week_fri= true;
			if((DAYS_OF_WEEK_IN_HEXA[6]&m_repeat_dayofweek)==DAYS_OF_WEEK_IN_HEXA[6])
				m_week_sat= true;
			m_repetition_weeklayout.setVisibility(View.VISIBLE);	
			m_repetition_weekselectlayout.setVisibility(View.GONE);	
			m_repetition_seek.setMax(99);
		}
		else if(m_repeat == REPEAT_MODE_MONTH) // everymonth
		{
			// Moves m_cal to the stored day of month, so the day texts and the saved REPEATDATE
			// use it. A missing REPEATDATE gives -1, which the Calendar resolves leniently.
			m_cal.set(Calendar.DAY_OF_MONTH, m_intent.getIntExtra("REPEATDATE", -1));
			m_isWeekFixSelect = m_intent.getIntExtra("WEEKFIXSELECT",0);
			
			// Any value other than 0 or 1 is treated as the last-day option.
			if(m_isWeekFixSelect== 0)
			{
				m_repetition_dayfix_btn.setChecked(true);
				m_repetition_weekfix_btn.setChecked(false);
				m_repetition_lastfix_btn.setChecked(false);								
			}
			else if(m_isWeekFixSelect== 1)
			{
				m_repetition_dayfix_btn.setChecked(false);
				m_repetition_weekfix_btn.setChecked(true);
				m_repetition_lastfix_btn.setChecked(false);				
			}
			else
			{
				m_repetition_dayfix_btn.setChecked(false);
				m_repetition_weekfix_btn.setChecked(false);
				m_repetition_lastfix_btn.setChecked(true);				
			}
			
			m_repetition_weeklayout.setVisibility(View.GONE);
			m_repetition_weekselectlayout.setVisibility(View.VISIBLE);
			
			// Lunar repeats offer only the fixed-day option: the week option is hidden but keeps
			// its space, and the last-day option is removed.
			if(m_isLunar)
			{
				m_repetition_weekfix_layout.setVisibility(View.INVISIBLE);
				m_repetition_lastday_layout.setVisibility(View.GONE);				
			}
			else
			{
				m_repetition_lastday_layout.setVisibility(View.VISIBLE);				
			}
			
			// Fills the three option labels from m_cal and lDate; setrepeattext later copies the
			// week and last-day labels into the summary, so this has to run first.
			setweekstring();
			m_repetition_seek.setMax(99);
		}
		else if(m_repeat == REPEAT_MODE_YEAR) // everyyear
		{
			m_cal.set(Calendar.DAY_OF_MONTH, m_intent.getIntExtra("REPEATMONTH", -1));				
			m_cal.set(Calendar.DAY_OF_MONTH, m_intent.getIntExtra("REPEATDATE", -1));
			m_isWeekFixSelect = m_intent.getIntExtra("WEEKFIXSELECT",0);
			
			// Any value other than 0 is shown as the week option here.
			if(m_isWeekFixSelect== 0)
			{
				m_repetition_dayfix_btn.setChecked(true);
				m_repetition_weekfix_btn.setChecked(false);
				m_repetition_lastfix_btn.setChecked(false);								
			}
			else
			{
				m_repetition_dayfix_btn.setChecked(false);
				m_repetition_weekfix_btn.setChecked(true);
				m_repetition_lastfix_btn.setChecked(false);				
			}		
			
			m_repetition_weeklayout.setVisibility(View.GONE);
			m_repetition_weekselectlayout.setVisibility(View.VISIBLE);

			if(m_isLunar)
			{
				m_repetition_weekfix_layout.setVisibility(View.INVISIBLE);
				m_repetition_lastday_layout.setVisibility(View.GONE);				
			}
			else
			{
				m_repetition_lastday_layout.setVisibility(View.VISIBLE);				
			}			
			
			setweekstring();
			m_repetition_seek.setMax(9);
		}
			
		// Repaints the mode buttons and rebuilds the summary from the restored fields.
		setpressbtn();	
		setrepeattext();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{		
		// Back on key down closes the screen without calling setResult, so the caller receives a
		// cancelled result; the event is still passed on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)) 
		{						
				finish();			
				overridePendingTransition (R.anim.none, R.anim.translate_down);
		}	
		return super.dispatchKeyEvent(event);
	}	
	
	/**
	 * All clickable views share one listener, which tells them apart by view id; the seek bar uses
	 * its own change listener.
	 */
	private void initListner()
	{
		m_repetition_cancel_btn.setOnClickListener(onClicklistner);
		m_repetition_complete_btn.setOnClickListener(onClicklistner);
		
		m_repetition_day_btn.setOnClickListener(onClicklistner);
		m_repetition_week_btn.setOnClickListener(onClicklistner);
		m_repetition_month_btn.setOnClickListener(onClicklistner);
		m_repetition_year_btn.setOnClickListener(onClicklistner);
		
		m_repetition_seek.setOnSeekBarChangeListener(onSeeklistner);
		m_repetition_seek_leftbtn.setOnClickListener(onClicklistner);
		m_repetition_seek_rightbtn.setOnClickListener(onClicklistner);		
		
		m_repetition_week_sun.setOnClickListener(onClicklistner);
		m_repetition_week_mon.setOnClickListener(onClicklistner);
		m_repetition_week_tue.setOnClickListener(onClicklistner);
		m_repetition_week_wed.setOnClickListener(onClicklistner);
		m_repetition_week_thur.setOnClickListener(onClicklistner);
		m_repetition_week_fri.setOnClickListener(onClicklistner);
		m_repetition_week_sat.setOnClickListener(onClicklistner);
		
		m_repetition_dayfix_layout.setOnClickListener(onClicklistner);
		m_repetition_dayfix_btn.setOnClickListener(onClicklistner);
		m_repetition_weekfix_layout.setOnClickListener(onClicklistner);
		m_repetition_weekfix_btn.setOnClickListener(onClicklistner);
		m_repetition_lastday_layout.setOnClickListener(onClicklistner);
		m_repetition_lastfix_btn.setOnClickListener(onClicklistner);
		m_repetition_enddatedefault_text.setOnClickListener(onClicklistner);
		m_repetition_enddatedefault_btn.setOnClickListener(onClicklistner);
		m_repetition_enddateuser_text.setOnClickListener(onClicklistner);
		m_repetition_enddateuser_btn.setOnClickListener(onClicklistner);
		// Only the holiday row is registered; onClick toggles the check box from there.
		m_repetition_holiday_exclude_layout.setOnClickListener(onClicklistner);
	}

	/**
	 * Builds the labels for the three month/year options. Month mode uses the day only, year mode
	 * prefixes the month; lunar events get only the fixed-day label, taken from lDate, and leave
	 * the other two empty.
	 */
	private void setweekstring()
	{		 
		int m_weeknum = 0;
		String m_dayfixstring = "";
		String m_weekfixstring = "";
		String m_lastfixstring = "";
		
		if(m_repeat == REPEAT_MODE_MONTH)
		{
			if(m_isLunar)
			{
				 m_dayfixstring = m_dayfixstring.concat("(" + getString(R.string.st_view_lunar) + ")" + getString(R.string.st_repeat_on_day)+" "+lDate.getDay()+getString(R.string.st_repeat_everydayeach));
			}
			else
			{
				m_dayfixstring = m_dayfixstring.concat(getString(R.string.st_repeat_on_day)+" "+m_cal.get(Calendar.DAY_OF_MONTH)+getString(R.string.st_repeat_everydayeach));
				
				// Week-of-month is the day rounded up to a multiple of seven: day 15 gives 15 / 7
				// + 1 = 3, day 14 gives 14 / 7 = 2, day 1 gives 1.
				if(m_cal.get(Calendar.DAY_OF_MONTH) % 7 > 0)
					m_weeknum = m_cal.get(Calendar.DAY_OF_MONTH) / 7 + 1;
				else
					m_weeknum = m_cal.get(Calendar.DAY_OF_MONTH) / 7;					
			
				 // The day_of_week array is read at DAY_OF_WEEK - 1, so it needs seven entries
				 // starting with Sunday.
				 m_weekfixstring = m_weekfixstring.concat(m_weeknum+getString(R.string.st_repeat_weekorder)+" "+getResources().getStringArray(R.array.day_of_week)[m_cal.get(Calendar.DAY_OF_WEEK)-1]+getString(R.string.st_repeat_everyweekeach));
				
				 m_lastfixstring = m_lastfixstring.concat(getString(R.string.st_repeat_lastday)+getString(R.string.st_repeat_each));
			}
		}
		else
		{
			if(m_isLunar)
			{
				 m_dayfixstring = m_dayfixstring.concat("(" + getString(R.string.st_view_lunar) + ")"+lDate.getMonth()+getString(R.string.st_view_month_month)+lDate.getDay()+getString(R.string.st_repeat_everydayeach));
			}
			else
			{
				// Calendar.MONTH is zero-based, so one is added for display.
				m_dayfixstring = m_dayfixstring.concat((m_cal.get(Calendar.MONTH)+1)+getString(R.string.st_view_month_month)+m_cal.get(Calendar.DAY_OF_MONTH)+getString(R.string.st_repeat_everydayeach));
			
				if(m_cal.get(Calendar.DAY_OF_MONTH) % 7 > 0)
					m_weeknum = m_cal.get(Calendar.DAY_OF_MONTH) / 7 + 1;
				else
					m_weeknum = m_cal.get(Calendar.DAY_OF_MONTH) / 7;				
				
				 m_weekfixstring = m_weekfixstring.concat((m_cal.get(Calendar.MONTH)+1)+getString(R.string.st_view_month_month)+" "+m_weeknum+getString(R.string.st_repeat_weekorder)+" "+getResources().getStringArray(R.array.day_of_week)[m_cal.get(Calendar.DAY_OF_WEEK)-1]+getString(R.string.st_repeat_everyweekeach));
				
				 m_lastfixstring = m_lastfixstring.concat((m_cal.get(Calendar.MONTH)+1)+getString(R.string.st_view_month_month)+" "+getString(R.string.st_repeat_lastday)+getString(R.string.st_repeat_each));
			}
		}
		
		m_repetition_dayfix_text.setText(m_dayfixstring);
		m_repetition_weekfix_text.setText(m_weekfixstring);
		m_repetition_lastfix_text.setText(m_lastfixstring);
	}	
	
	private void setenddate()
	{
		// Formats m_calenddate, using the lunar form when m_isLunar is set, as the text of the
		// user end-date button.
		m_repetition_enddateuser_text.setText(CalculUtils.getDateString(RepetitionActivity.this,m_calenddate.getTimeInMillis(), m_isLunar, true, true, true, true,false));					
	}
	
	/**
	 * Handles every click on the screen. Each case updates the shared fields and view states, and
	 * the code after the switch repaints the mode buttons and the summary. Cases that return early
	 * skip that repaint.
	 */
	private View.OnClickListener onClicklistner = new View.OnClickListener ()
	{
		@Override
		public void onClick(View v)
		{			
			switch(v.getId())
			{
				case R.id.repetition_cancel_btn:
				{		
					finish();			
					overridePendingTransition (R.anim.none, R.anim.translate_down);
				}
				break;
				
				case R.id.repetition_complete_btn:
				{	
					// repeatsave finishes the activity; the repaint after the switch still runs on
					// the closing screen.
					repeatsave();
				}
				break;
				
				case R.id.repetition_day_btn:
				{
					// Changing mode resets the interval to 1 (progress 0) and sets the mode's
					// slider maximum. Progress is set before the maximum, and 0 fits in any range.
					m_repeat = REPEAT_MODE_DAY; 
					m_repeat_time = 0;
					m_repetition_seek.setProgress(0);
					m_repetition_seek.setMax(999);					
					// Clears the weekday flags, button backgrounds and mask so a later switch to
					// weekly mode starts clean.
					weekinit();
					m_repetition_weeklayout.setVisibility(View.INVISIBLE);	
					m_repetition_weekselectlayout.setVisibility(View.GONE);	
					m_repetition_seek_layout.setVisibility(View.VISIBLE);
				}
				break;
				
				case R.id.repetition_week_btn:
				{					
					// The event's own weekday is always added to the selection. This case does not
					// call weekinit, so pressing the weekly button again while already weekly
					// keeps the earlier selected days as well.
					switch(m_cal.get(Calendar.DAY_OF_WEEK))
					{
						case Calendar.SUNDAY: m_week_sun = true; break;
						case Calendar.MONDAY: m_week_mon = true; break;
						case Calendar.TUESDAY: m_week_tue = true; break;
						case Calendar.WEDNESDAY: m_week_wed = true; break;
						case Calendar.THURSDAY: m_week_thur = true; break;
						case Calendar.FRIDAY: m_week_fri = true; break;
						case Calendar.SATURDAY: m_week_sat = true; break;
					}				
					
					// Same weekday, as a bit: a Wednesday event has DAY_OF_WEEK 4, so bit
					// DAYS_OF_WEEK_IN_HEXA[3] = 8 is set.
					m_repeat_dayofweek = m_repeat_dayofweek | DAYS_OF_WEEK_IN_HEXA[m_cal.get(Calendar.DAY_OF_WEEK)-1];					
					m_repeat = REPEAT_MODE_WEEK; 
					m_repeat_time = 0;
					m_repetition_seek.setProgress(0);
					m_repetition_seek.setMax(99);								
					m_repetition_weeklayout.setVisibility(View.VISIBLE);						
					m_repetition_weekselectlayout.setVisibility(View.GONE);					
					m_repetition_seek_layout.setVisibility(View.VISIBLE);
					
				}
				break;
				
				case R.id.repetition_month_btn:
				{
					m_repeat = REPEAT_MODE_MONTH; 
					m_repeat_time = 0;
					m_repetition_seek.setProgress(0);
					m_repetition_seek.setMax(99);		
					weekinit();
					m_repetition_weeklayout.setVisibility(View.GONE);	
					m_repetition_weekselectlayout.setVisibility(View.VISIBLE);	
					// A new month or year selection always starts on the fixed-day option.
					m_isWeekFixSelect = 0;
					
					m_repetition_dayfix_btn.setChecked(true);
					m_repetition_weekfix_btn.setChecked(false);
					m_repetition_lastfix_btn.setChecked(false);
					
					if(m_isLunar)
					{
						m_repetition_weekfix_layout.setVisibility(View.INVISIBLE);
						m_repetition_lastday_layout.setVisibility(View.GONE);				
					}
					else
					{
						m_repetition_lastday_layout.setVisibility(View.VISIBLE);
					}
					// Labels are rebuilt before the summary at the end of the click, which copies
					// them.
					setweekstring();
					m_repetition_seek_layout.setVisibility(View.VISIBLE);
					
				}
				break;
				
				case R.id.repetition_year_btn:
				{
					m_repeat = REPEAT_MODE_YEAR; 
					m_repeat_time = 0;
					m_repetition_seek.setProgress(0);
					m_repetition_seek.setMax(9);
					weekinit();
					m_repetition_weeklayout.setVisibility(View.GONE);	
					m_repetition_weekselectlayout.setVisibility(View.VISIBLE);	
					
					if(m_isLunar)
					{
						m_repetition_weekfix_layout.setVisibility(View.INVISIBLE);
						m_repetition_lastday_layout.setVisibility(View.GONE);				
					}
					else
					{
						m_repetition_lastday_layout.setVisibility(View.VISIBLE);
					}
							
					m_isWeekFixSelect = 0;
					m_repetition_dayfix_btn.setChecked(true);
					m_repetition_weekfix_btn.setChecked(false);
					m_repetition_lastfix_btn.setChecked(false);
												
					setweekstring();		
					m_repetition_seek_layout.setVisibility(View.VISIBLE);
					
				}
				break;
				
				// The arrow buttons step the interval by one within the slider range. setProgress
				// fires onProgressChanged, which stores the same value and refreshes the summary.
				case R.id.repetition_seek_leftbtn:
				{
					if(m_repeat_time > 0)
						m_repeat_time = m_repeat_time - 1;
					m_repetition_seek.setProgress(m_repeat_time);
				}
				break;
				
				case R.id.repetition_seek_rightbtn:
				{
					// m_max is the number of allowed intervals, one more than the slider maximum
					// for the mode: 1000 for days, 100 for weeks and months, 10 otherwise. The
					// step is taken only while m_repeat_time is below m_max - 1.
					int m_max = 10;
					if(m_repeat == REPEAT_MODE_DAY)
						m_max = 1000;
					else if(m_repeat == REPEAT_MODE_WEEK||m_repeat == REPEAT_MODE_MONTH)
						m_max = 100;
					
					if(m_repeat_time < m_max-1)
						m_repeat_time = m_repeat_time + 1;
					m_repetition_seek.setProgress(m_repeat_time);
				}
				break;
				
				case R.id.repetition_week_sun:
				{
					// Deselecting the only selected weekday is refused, and the early return skips
					// the repaint, so at least one day stays selected. The other six weekday cases
					// follow the same pattern with their own bit.
					if( m_week_sun && !m_week_mon && !m_week_tue && !m_week_wed && !m_week_thur && !m_week_fri && !m_week_sat)
						return;
					else
					{
						if(!m_week_sun)
						{
							m_week_sun = true;
							m_repeat_dayofweek = m_repeat_dayofweek | DAYS_OF_WEEK_IN_HEXA[0];
						}							
						else
						{
							m_week_sun = false;
							// XOR clears bit 64 only because m_week_sun says it is set; if the
							// flag and the mask disagreed, this would set the bit instead.
							m_repeat_dayofweek = m_repeat_dayofweek ^ DAYS_OF_WEEK_IN_HEXA[0];
						}	
					}						
				}
				break;
				case R.id.repetition_week_mon:
				{
					if( !m_week_sun && m_week_mon && !m_week_tue && !m_week_wed && !m_week_thur && !m_week_fri && !m_week_sat)
						return;
					else
					{
						if(!m_week_mon)
						{
							m_week_mon = true;
							m_repeat_dayofweek = m_repeat_dayofweek | DAYS_OF_WEEK_IN_HEXA[1];
						}								
						else
						{
							m_week_mon = false;
							m_repeat_dayofweek = m_repeat_dayofweek ^ DAYS_OF_WEEK_IN_HEXA[1];
						}							
					}
				}
				break;
				case R.id.repetition_week_tue:
				{
					if( !m_week_sun && !m_week_mon && m_week_tue && !m_week_wed && !m_week_thur && !m_week_fri && !m_week_sat)
						return;
					else
					{
						if(!m_week_tue)
						{
							m_week_tue = true;
							m_repeat_dayofweek = m_repeat_dayofweek | DAYS_OF_WEEK_IN_HEXA[2];
						}								
						else
						{
							m_week_tue = false;
							m_repeat_dayofweek = m_repeat_dayofweek ^ DAYS_OF_WEEK_IN_HEXA[2];
						}						
					}					
				}
				break;
				case R.id.repetition_week_wed:
				{
					if( !m_week_sun && !m_week_mon && !m_week_tue && m_week_wed && !m_week_thur && !m_week_fri && !m_week_sat)
						return;
					else
					{
						if(!m_week_wed)
						{
							m_week_wed = true;
							m_repeat_dayofweek = m_repeat_dayofweek | DAYS_OF_WEEK_IN_HEXA[3];
						}								
						else
						{
							m_week_wed = false;
							m_repeat_dayofweek = m_repeat_dayofweek ^ DAYS_OF_WEEK_IN_HEXA[3];
						}						
					}										
				}
				break;
				case R.id.repetition_week_thur:
				{
					if( !m_week_sun && !m_week_mon && !m_week_tue && !m_week_wed && m_week_thur && !m_week_fri && !m_week_sat)
						return;
					else
					{
						if(!m_week_thur)
						{
							m_week_thur = true;
							m_repeat_dayofweek = m_repeat_dayofweek | DAYS_OF_WEEK_IN_HEXA[4];
						}								
						else
						{
							m_week_thur = false;
							m_repeat_dayofweek = m_repeat_dayofweek ^ DAYS_OF_WEEK_IN_HEXA[4];
						}						
					}					
				}
				break;
				case R.id.repetition_week_fri:
				{
					if( !m_week_sun && !m_week_mon && !m_week_tue && !m_week_wed && !m_week_thur && m_week_fri && !m_week_sat)
						return;
					else
					{
						if(!m_week_fri)
						{
							m_week_fri = true;
							m_repeat_dayofweek = m_repeat_dayofweek | DAYS_OF_WEEK_IN_HEXA[5];
						}								
						else
						{
							m_week_fri = false;
							m_repeat_dayofweek = m_repeat_dayofweek ^ DAYS_OF_WEEK_IN_HEXA[5];
						}							
					}					
				}
				break;
				case R.id.repetition_week_sat:
				{
					if( !m_week_sun && !m_week_mon && !m_week_tue && !m_week_wed && !m_week_thur && !m_week_fri && m_week_sat)
						return;
					else
					{
						if(!m_week_sat)
						{
							m_week_sat = true;
							m_repeat_dayofweek = m_repeat_dayofweek | DAYS_OF_WEEK_IN_HEXA[6];
						}								
						else
						{
							m_week_sat = false;
							m_repeat_dayofweek = m_repeat_dayofweek ^ DAYS_OF_WEEK_IN_HEXA[6];
						}						
					}										
				}
				break;
				
				// The label row and the radio button both select the option; the other two radio
				// buttons are cleared by hand because they do not share a RadioGroup in this code.
				case R.id.repetition_dayfix_layout:
				case R.id.repetition_dayfix_btn:
				{
					m_isWeekFixSelect = 0;
					m_repetition_dayfix_btn.setChecked(true);
					m_repetition_weekfix_btn.setChecked(false);
					m_repetition_lastfix_btn.setChecked(false);								
				}
				break;
				
				case R.id.repetition_weekfix_layout:
				case R.id.repetition_weekfix_btn:
				{
					m_isWeekFixSelect = 1;
					m_repetition_dayfix_btn.setChecked(false);
					m_repetition_weekfix_btn.setChecked(true);
					m_repetition_lastfix_btn.setChecked(false);	
				}
				break;
				
				case R.id.repetition_lastday_layout:
				case R.id.repetition_lastday_btn:
				{
					m_isWeekFixSelect = 2;
					m_repetition_dayfix_btn.setChecked(false);
					m_repetition_weekfix_btn.setChecked(false);
					m_repetition_lastfix_btn.setChecked(true);	
				}
				break;
				
				case R.id.repetition_enddatedefault_text:
				case R.id.repetition_enddatedefault_btn:
				{		
					m_isDefaultEndDate = true;
					m_repetition_enddatedefault_btn.setChecked(true);				
					m_repetition_enddateuser_btn.setChecked(false);
				}
				break;
				
				// Opens a picker seeded with the current end date. On confirm, only year, month
				// and day are copied into m_calenddate, so it keeps its 23:59:59 time.
				case R.id.repetition_enddateuser_text:
				{
					m_CustomDatePickerDialog = new CustomDatePickerDialog.Builder(RepetitionActivity.this);
					m_CustomDatePickerDialog.setDate(m_calenddate.get(Calendar.YEAR), m_calenddate.get(Calendar.MONTH), m_calenddate.get(Calendar.DAY_OF_MONTH), m_calenddate.get(Calendar.HOUR_OF_DAY),m_calenddate.get(Calendar.MINUTE),m_calenddate.get(Calendar.SECOND))
					.setType(m_isLunar)
					.setPositiveButton(getString(R.string.st_setting_dialog_set), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which)
						{							
							dialog.dismiss();	
							
							m_calenddate.set(m_CustomDatePickerDialog.getCalendar().get(Calendar.YEAR), m_CustomDatePickerDialog.getCalendar().get(Calendar.MONTH), m_CustomDatePickerDialog.getCalendar().get(Calendar.DAY_OF_MONTH));
							// A date before the event day is replaced by the event day itself, so
							// the end date is never earlier than m_cal.
							if(m_calenddate.compareTo(m_cal)<0)
								m_calenddate.setTimeInMillis(m_cal.getTimeInMillis());
							
							setenddate();
							
							// Confirming a date also switches to the user end-date option;
							// cancelling changes nothing.
							m_isDefaultEndDate = false;
							m_repetition_enddatedefault_btn.setChecked(false);				
							m_repetition_enddateuser_btn.setChecked(true);
						}
					}).setNegativeButton(getString(R.string.st_setting_dialog_cancel), new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();					
						}
						});	

					Dialog dialog = m_CustomDatePickerDialog.create();		
					dialog.show();														
				}
				break;
				
				case R.id.repetition_enddateuser_btn:
				{
					m_isDefaultEndDate = false;
					m_repetition_enddatedefault_btn.setChecked(false);				
					m_repetition_enddateuser_btn.setChecked(true);
				}
				break;
				
				case R.id.repetition_holiday_exclude_layout:
				{
					// Toggles the check box from the row click. repeatsave reads the check box
					// again, so it decides what is saved.
					if (m_repetition_holiday_exclude_btn.isChecked())
					{
						m_isHolidayExclude = false;						
						m_repetition_holiday_exclude_btn.setChecked(false);						
					}
					else
					{
						m_isHolidayExclude = true;
						m_repetition_holiday_exclude_btn.setChecked(true);						
					}						
				}
				break;
				
			}	
			
			// If weekly mode ends up with no day in the mask, the mode falls back to no repeat and
			// the flags are cleared, so a weekly result is not returned with an empty mask.
			if(m_repeat == REPEAT_MODE_WEEK && m_repeat_dayofweek == 0 )
			{
				m_repeat = REPEAT_MODE_NONE; 
				weekinit();				
			}			
			setpressbtn();	
			setrepeattext();			
		}
	};
		
	/**
	 * Handles programmatic and user changes alike, so setProgress elsewhere also updates the
	 * interval and the summary.
	 */
	private SeekBar.OnSeekBarChangeListener onSeeklistner = new SeekBar.OnSeekBarChangeListener() 
	{				
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {	}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {	}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{			
			Log.d("AlvoVio", "change mseekBar.getProgress()="+seekBar.getProgress());
			// Both branches store the progress value; the interval therefore always equals the
			// slider position.
			if(seekBar.getProgress() == 0)			
				m_repeat_time = 0;			
			else
				m_repeat_time = seekBar.getProgress();
			
			setrepeattext();		
		}
	}; 
	
	private void setrepeattext()
	{
		// The text is built in this local, not in the field m_repeat_text, so the field keeps the
		// value read in initData.
		String repeatText = "";
		
		// Starts with "every N" using the one-based interval and, for interval 1, replaces it with
		// the mode's own "every day/week/month/year" string. For example, progress 2 in week mode
		// with Monday and Friday gives the week prefix with 3, then the two day names.
		if(m_repeat == REPEAT_MODE_NONE)
		{
			repeatText = getString(R.string.st_repeat_norepeat);		
		}
		else
		{
			repeatText = getString(R.string.st_repeat_every)+" "+String.valueOf(m_repeat_time+1);
		
			if(m_repeat == REPEAT_MODE_DAY) // everyday
			{
				if(m_repeat_time == 0)
				{
					repeatText = getString(R.string.st_repeat_everyday);					
				}	
				else
				{
					repeatText = repeatText.concat(getString(R.string.st_repeat_dayeach));					
				}				
			}
			else if(m_repeat == REPEAT_MODE_WEEK) // everyweek
			{
				if(m_repeat_time == 0)								
					repeatText = getString(R.string.st_repeat_everyweek)+" ";
				else
					repeatText = repeatText.concat(getString(R.string.st_repeat_week)+" ");
				
				// Day names are appended in Sunday-to-Saturday order, each followed by a space.
				if( m_week_sun)
					repeatText = repeatText.concat(getString(R.string.st_view_month_sunday)+" ");
				if( m_week_mon)
					repeatText = repeatText.concat(getString(R.string.st_view_month_monday)+" ");
				if( m_week_tue)
					repeatText = repeatText.concat(getString(R.string.st_view_month_tuesday)+" ");
				if( m_week_wed)
					repeatText = repeatText.concat(getString(R.string.st_view_month_wednesday)+" ");
				if( m_week_thur)
					repeatText = repeatText.concat(getString(R.string.st_view_month_thursday)+" ");
				if( m_week_fri)
					repeatText = repeatText.concat(getString(R.string.st_view_month_friday)+" ");
				if( m_week_sat)
					repeatText = repeatText.concat(getString(R.string.st_view_month_saturday)+" ");
				
				repeatText = repeatText.concat(getString(R.string.st_repeat_everyweekeach));								
			}
			else if(m_repeat == REPEAT_MODE_MONTH) // everymonth
			{
				if(m_repeat_time == 0)
					repeatText = getString(R.string.st_repeat_everymonth)+" ";
				else
					repeatText = repeatText.concat(getString(R.string.st_repeat_month)+" ");
				
				// Lunar month repeats always describe the lunar day, whatever m_isWeekFixSelect
				// holds.
				if(m_isLunar)
				{
					repeatText = repeatText.concat("(" + getString(R.string.st_view_lunar) + ")" +getString(R.string.st_repeat_on_day) + " "+lDate.getDay()+getString(R.string.st_repeat_everydayeach));
				}
				else
				{
					if(m_isWeekFixSelect == 0)					
						repeatText = repeatText.concat(getString(R.string.st_repeat_on_day)+" "+m_cal.get(Calendar.DAY_OF_MONTH)+getString(R.string.st_repeat_everydayeach));					
					else if(m_isWeekFixSelect == 1)
						repeatText = repeatText.concat(m_repetition_weekfix_text.getText().toString());
					else
						repeatText = repeatText.concat(m_repetition_lastfix_text.getText().toString());
				}
			}
			else if(m_repeat == REPEAT_MODE_YEAR) // everyyear
			{
				if(m_repeat_time == 0)
					repeatText= getString(R.string.st_repeat_everyyear)+" ";
				else
					repeatText = repeatText.concat(getString(R.string.st_repeat_everyyeareach)+" ");
				
				if(m_isLunar)
				{
					repeatText = repeatText.concat("(" + getString(R.string.st_view_lunar) + ")" +lDate.getMonth()+getString(R.string.st_view_month_month)+" "+lDate.getDay()+getString(R.string.st_repeat_everydayeach));
				}
				else
				{
					if(m_isWeekFixSelect == 0)
						repeatText = repeatText.concat((m_cal.get(Calendar.MONTH)+1)+getString(R.string.st_view_month_month)+" "+m_cal.get(Calendar.DAY_OF_MONTH)+getString(R.string.st_repeat_everydayeach));
					else if(m_isWeekFixSelect == 1)
						repeatText = repeatText.concat(m_repetition_weekfix_text.getText().toString());
					else
						repeatText = repeatText.concat(m_repetition_lastfix_text.getText().toString());
				}			
			}				
		}
		
		m_repetition_settext.setText(repeatText);
	}
	
	/**
	 * Highlights the button of the current mode and clears the other three; with no repeat all
	 * four are cleared. Only weekly mode repaints the weekday buttons here.
	 */
	private void setpressbtn()
	{		
		if(m_repeat == REPEAT_MODE_NONE)
		{
			m_repetition_day_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_day_btn.setTextColor(Color.BLACK);
			m_repetition_week_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_week_btn.setTextColor(Color.BLACK);
			m_repetition_month_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_month_btn.setTextColor(Color.BLACK);
			m_repetition_year_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_year_btn.setTextColor(Color.BLACK);
		}
		else if(m_repeat == REPEAT_MODE_DAY)
		{
			m_repetition_day_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
			m_repetition_day_btn.setTextColor(Color.WHITE);
			m_repetition_week_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_week_btn.setTextColor(Color.BLACK);
			m_repetition_month_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_month_btn.setTextColor(Color.BLACK);
			m_repetition_year_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_year_btn.setTextColor(Color.BLACK);
		}
		else if(m_repeat == REPEAT_MODE_WEEK)
		{
			m_repetition_day_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_day_btn.setTextColor(Color.BLACK);
			m_repetition_week_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
			m_repetition_week_btn.setTextColor(Color.WHITE);
			m_repetition_month_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_month_btn.setTextColor(Color.BLACK);
			m_repetition_year_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_year_btn.setTextColor(Color.BLACK);
			
			if(m_week_sun)
			{
				m_repetition_week_sun.setBackgroundResource(R.drawable.gray_button_bg_select);
				m_repetition_week_sun.setTextColor(Color.WHITE);
			}
			else
			{
				m_repetition_week_sun.setBackgroundResource(R.drawable.gray_button_bg);
				m_repetition_week_sun.setTextColor(Color.BLACK);
			}
			
			if(m_week_mon)
			{
				m_repetition_week_mon.setBackgroundResource(R.drawable.gray_button_bg_select);
				m_repetition_week_mon.setTextColor(Color.WHITE);
			}
			else
			{
				m_repetition_week_mon.setBackgroundResource(R.drawable.gray_button_bg);
				m_repetition_week_mon.setTextColor(Color.BLACK);
			}
			
			if(m_week_tue)
			{	
				m_repetition_week_tue.setBackgroundResource(R.drawable.gray_button_bg_select);
				m_repetition_week_tue.setTextColor(Color.WHITE);
			}
			else
			{
				m_repetition_week_tue.setBackgroundResource(R.drawable.gray_button_bg);
				m_repetition_week_tue.setTextColor(Color.BLACK);
			}
			
			if(m_week_wed)
			{	
				m_repetition_week_wed.setBackgroundResource(R.drawable.gray_button_bg_select);
				m_repetition_week_wed.setTextColor(Color.WHITE);
			}
			else
			{
				m_repetition_week_wed.setBackgroundResource(R.drawable.gray_button_bg);
				m_repetition_week_wed.setTextColor(Color.BLACK);
			}
			
			if(m_week_thur)
			{	
				m_repetition_week_thur.setBackgroundResource(R.drawable.gray_button_bg_select);
				m_repetition_week_thur.setTextColor(Color.WHITE);
			}
			else
			{
				m_repetition_week_thur.setBackgroundResource(R.drawable.gray_button_bg);
				m_repetition_week_thur.setTextColor(Color.BLACK);
			}
			
			if(m_week_fri)
			{	
				m_repetition_week_fri.setBackgroundResource(R.drawable.gray_button_bg_select);
				m_repetition_week_fri.setTextColor(Color.WHITE);
			}
			else
			{
				m_repetition_week_fri.setBackgroundResource(R.drawable.gray_button_bg);
				m_repetition_week_fri.setTextColor(Color.BLACK);
			}
			
			if(m_week_sat)
			{
				m_repetition_week_sat.setBackgroundResource(R.drawable.gray_button_bg_select);
				m_repetition_week_sat.setTextColor(Color.WHITE);
			}
			else
			{
				m_repetition_week_sat.setBackgroundResource(R.drawable.gray_button_bg);
				m_repetition_week_sat.setTextColor(Color.BLACK);
			}
		}
		else if(m_repeat == REPEAT_MODE_MONTH)
		{
			m_repetition_day_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_day_btn.setTextColor(Color.BLACK);
			m_repetition_week_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_week_btn.setTextColor(Color.BLACK);
			m_repetition_month_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
			m_repetition_month_btn.setTextColor(Color.WHITE);
			m_repetition_year_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_year_btn.setTextColor(Color.BLACK);
		}
		else if(m_repeat == REPEAT_MODE_YEAR)
		{
			m_repetition_day_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_day_btn.setTextColor(Color.BLACK);
			m_repetition_week_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_week_btn.setTextColor(Color.BLACK);
			m_repetition_month_btn.setBackgroundResource(R.drawable.gray_button_bg);
			m_repetition_month_btn.setTextColor(Color.BLACK);
			m_repetition_year_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
			m_repetition_year_btn.setTextColor(Color.WHITE);
		}			
	}	
	
	/**
	 * Clears the weekday flags, the mask and the weekday button backgrounds; text colours are left
	 * as they were.
	 */
	private void weekinit()
	{
		m_week_sun= false;m_week_mon= false; m_week_tue= false; m_week_wed= false; m_week_thur= false; m_week_fri= false; m_week_sat= false;
		
		m_repetition_week_sun.setBackgroundResource(R.drawable.gray_button_bg);
		m_repetition_week_mon.setBackgroundResource(R.drawable.gray_button_bg);
		m_repetition_week_tue.setBackgroundResource(R.drawable.gray_button_bg);
		m_repetition_week_wed.setBackgroundResource(R.drawable.gray_button_bg);
		m_repetition_week_thur.setBackgroundResource(R.drawable.gray_button_bg);
		m_repetition_week_fri.setBackgroundResource(R.drawable.gray_button_bg);
		m_repetition_week_sat.setBackgroundResource(R.drawable.gray_button_bg);	
		
		m_repeat_dayofweek = 0;
	}
	
	private void repeatsave()
	{
		// Builds the result for the caller. REPEAT is always set, and the other extras are only
		// added when a mode is chosen (m_repeat above REPEAT_MODE_NONE).
		Intent m_intent = new Intent();	
		
		// REPEAT is sent even when no mode is chosen, so the caller can see that repetition was
		// turned off.
		m_intent.putExtra("REPEAT", m_repeat);	
		
		if(m_repeat>REPEAT_MODE_NONE)
		{
			// The zero-based slider value is returned one-based: progress 0 is sent as 1.
			m_intent.putExtra("REPEATTIME", m_repeat_time+1);	 
			m_intent.putExtra("REPEATDAYOFWEEK", m_repeat_dayofweek);			
			m_intent.putExtra("LUNAR", m_isLunar);			
			// The default end date is one year after the event day. The year is added to m_cal
			// itself, so the month and day read from m_cal below come from the advanced date.
			if(m_isDefaultEndDate)
			{
				m_cal.add(Calendar.YEAR,1 );			 
				m_repeat_enddate = m_cal.getTimeInMillis();							
				m_intent.putExtra("REPEATENDDATE", m_repeat_enddate);
			}
			else
			{
				m_repeat_enddate = m_calenddate.getTimeInMillis();							
				m_intent.putExtra("REPEATENDDATE", m_repeat_enddate);
			}
			
			if(m_repeat == REPEAT_MODE_MONTH)
			{
				// The month option is sent as REPEATDATE plus WEEKFIXSELECT; the week-of-month and
				// last-day choices are not sent as separate values.
				m_intent.putExtra("REPEATDATE", m_cal.get(Calendar.DAY_OF_MONTH));			
				m_intent.putExtra("WEEKFIXSELECT",m_isWeekFixSelect);
			}
			else if(m_repeat == REPEAT_MODE_YEAR)
			{				
				if(m_isLunar)
				{
					m_intent.putExtra("REPEATMONTH", lDate.getMonth());
					m_intent.putExtra("REPEATDATE", lDate.getDay());					
				}
				else
				{
					// Solar REPEATMONTH is Calendar's zero-based month; the lunar branch sends the
					// month of lDate.
					m_intent.putExtra("REPEATMONTH", m_cal.get(Calendar.MONTH));		
					m_intent.putExtra("REPEATDATE", m_cal.get(Calendar.DAY_OF_MONTH));								
				}				

				m_intent.putExtra("WEEKFIXSELECT",m_isWeekFixSelect);
			}
			
			m_intent.putExtra("ISDEFAULTENDDATE", m_isDefaultEndDate);
			// The saved flag follows the check box, not the field, so the two can never differ in
			// the result.
			if(m_repetition_holiday_exclude_btn.isChecked())
				m_isHolidayExclude = true;
			else
				m_isHolidayExclude = false;
			m_intent.putExtra("ISHOLIDAYEXCLUDE", m_isHolidayExclude);
		}
		
		// The summary is sent as it is shown, including the no-repeat text.
		m_intent.putExtra("REPEATTEXT", m_repetition_settext.getText().toString());
		setResult(RESULT_OK, m_intent);
		finish();
		overridePendingTransition (R.anim.none, R.anim.translate_down);
	}	
}
