/*
 * A compound date picker: three numeric text fields for year, month and day, each with a plus and
 * a minus button, kept in sync with one private Calendar. Holding a button starts a repeating
 * timer that steps one field and wraps it within its range. Typing into a field updates the
 * calendar as the text changes, and losing or gaining focus commits or restores the field. Every
 * change goes back to the host through OnDateChangeListener. init must run before any button or
 * text event, because the handlers read the calendar and the listener that it sets.
 */
package com.AlvoVio.CustomPicker;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;

import java.util.Calendar;

public class CustomDatePicker extends FrameLayout
{
	/**
	 * Button and text references are looked up once in initView from the inflated layout.
	 */
	private Button m_year_up_bt, m_year_down_bt;
	private Button m_month_up_bt, m_month_down_bt, m_date_up_bt, m_date_down_bt;
	private EditText m_year_text, m_month_text, m_date_text;

	/**
	 * One timer per button; each is started on touch-down and cancelled on release.
	 */
	private CountDownTimer m_CountDownTimer_year_up, m_CountDownTimer_year_down;
	private CountDownTimer m_CountDownTimer_month_up, m_CountDownTimer_month_down;
	private CountDownTimer m_CountDownTimer_date_up, m_CountDownTimer_date_down;

	/**
	 * Working copy of the date; init stores a clone, so the caller's Calendar is not changed by
	 * the picker.
	 */
	private Calendar m_cal;
	
	private OnDateChangeListener mDateChangeListener;
	
	/**
	 * Receives the month zero-based, as Calendar.MONTH holds it, while the month field shows it
	 * one-based.
	 */
	public interface OnDateChangeListener
	{
		void onDateChanged(int year, int month, int day);
	}

	/**
	 * Inflates the layout without a parent, adds it as the only child of this frame, then wires up
	 * its views.
	 */
	public CustomDatePicker(Context context)
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.custom_datepicker, null);
		addView(v);
		initView();
	}

	public CustomDatePicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View v = inflater.inflate(R.layout.custom_datepicker, null);
		addView(v);
		initView();
	}

	public void init(Calendar cal, OnDateChangeListener l)
	{
		// Cloning keeps later edits from reaching the caller's object.
		m_cal = (Calendar)cal.clone();
		mDateChangeListener = l;
		date_update();
	}
	
	/**
	 * Pushes all three calendar fields into the text boxes and notifies the listener, so it is the
	 * single refresh path after any step or focus commit.
	 */
	private void date_update()
	{
		m_year_text.setText(String.valueOf(m_cal.get(Calendar.YEAR)));
		m_month_text.setText(String.valueOf(m_cal.get(Calendar.MONTH) + 1));
		m_date_text.setText(String.valueOf(m_cal.get(Calendar.DAY_OF_MONTH)));
		// Selecting the whole text lets the next keystroke replace the value instead of appending
		// to it.
		m_year_text.setSelection(0,m_year_text.length());
		m_month_text.setSelection(0,m_month_text.length());
		m_date_text.setSelection(0,m_date_text.length());
		// No null check is made here, so a listener must have been supplied to init.
		mDateChangeListener.onDateChanged(m_cal.get(Calendar.YEAR), m_cal.get(Calendar.MONTH), m_cal.get(Calendar.DAY_OF_MONTH));
	}	

	/**
	 * Must run after inflation, since every findViewById here searches the child layout added by
	 * the constructors.
	 */
	private void initView()
	{
		m_year_up_bt = (Button) findViewById(R.id.year_up_bt);
		m_year_down_bt = (Button) findViewById(R.id.year_down_bt);
		m_month_up_bt = (Button) findViewById(R.id.month_up_bt);
		m_month_down_bt = (Button) findViewById(R.id.month_down_bt);
		m_date_up_bt = (Button) findViewById(R.id.date_up_bt);
		m_date_down_bt = (Button) findViewById(R.id.date_down_bt);
		m_year_text = (EditText) findViewById(R.id.year_text);
		m_month_text = (EditText) findViewById(R.id.month_text);
		m_date_text = (EditText) findViewById(R.id.date_text);

		// Timers repeat the step every 200 ms while a button is held down
		m_CountDownTimer_year_up = new CountDownTimer(1000000, 200)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Year wraps between the two CalculUtils bounds instead of leaving that range.
				if (m_cal.get(Calendar.YEAR) == CalculUtils.MAX_CALENDAR_YEAR)
					m_cal.set(Calendar.YEAR, CalculUtils.MIN_CALENDAR_YEAR);
				else
					m_cal.add(Calendar.YEAR, 1);
				// Focus moves to the field being stepped, so a field that was being edited loses
				// focus and its focus listener commits or restores its text.
				date_update();
				m_year_text.requestFocus();
			}

			@Override
			public void onFinish()
			{
			}
		};
		m_CountDownTimer_year_down = new CountDownTimer(1000000, 200)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				if (m_cal.get(Calendar.YEAR) == CalculUtils.MIN_CALENDAR_YEAR)
					m_cal.set(Calendar.YEAR, CalculUtils.MAX_CALENDAR_YEAR);
				else
					m_cal.add(Calendar.YEAR, -1);
				date_update();
				m_year_text.requestFocus();
			}

			@Override
			public void onFinish()
			{
			}
		};
		// The 1000000 ms duration limits one hold to about 16.7 minutes of ticks, after which
		// onFinish does nothing.
		m_CountDownTimer_month_up = new CountDownTimer(1000000, 200)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Month wraps around within the same year
				m_cal.add(Calendar.MONTH, 1);
				// Adding a month to December rolls the year forward; taking one year back keeps
				// the year fixed, so December 2023 steps to January 2023.
				if (m_cal.get(Calendar.MONTH) == Calendar.JANUARY)
					m_cal.add(Calendar.YEAR, -1);
				date_update();
				m_month_text.requestFocus();
			}

			@Override
			public void onFinish()
			{
			}
		};
		m_CountDownTimer_month_down = new CountDownTimer(1000000, 200)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				m_cal.add(Calendar.MONTH, -1);
				// Subtracting a month from January rolls the year back, so one year is added
				// again.
				if (m_cal.get(Calendar.MONTH) == Calendar.DECEMBER)
					m_cal.add(Calendar.YEAR, 1);
				date_update();
				m_month_text.requestFocus();
			}

			@Override
			public void onFinish()
			{
			}
		};
		m_CountDownTimer_date_up = new CountDownTimer(1000000, 200)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Day wraps around within the same month
				m_cal.add(Calendar.DAY_OF_MONTH, 1);
				// Day 1 after adding can only mean the month rolled over, so stepping the month
				// back gives the first day of the same month, e.g. 31 Jan steps to 1 Jan.
				if (m_cal.get(Calendar.DAY_OF_MONTH) == 1)
					m_cal.add(Calendar.MONTH, -1);
				date_update();
				m_date_text.requestFocus();
			}

			@Override
			public void onFinish()
			{
			}
		};
		m_CountDownTimer_date_down = new CountDownTimer(1000000, 200)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// The previous day is kept to detect a roll into the prior month: on day 1,
				// subtracting gives a larger day number.
				int prevdate = m_cal.get(Calendar.DAY_OF_MONTH);
				m_cal.add(Calendar.DAY_OF_MONTH, -1);
				if (m_cal.get(Calendar.DAY_OF_MONTH) > prevdate)
				{
					m_cal.add(Calendar.MONTH, 1);
					// After moving back to the original month, the day becomes that month's last
					// day, e.g. 1 Mar 2023 steps to 28 Feb, then back to Mar and then to 31 Mar.
					m_cal.set(Calendar.DAY_OF_MONTH, m_cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				}
				date_update();
				m_date_text.requestFocus();
			}

			@Override
			public void onFinish()
			{
			}
		};

		// Returning true consumes every event, so the button sees no click; touch-down plays the
		// click sound, swaps to the selected drawable and starts stepping, and release or cancel
		// restores it.
		m_year_up_bt.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					v.playSoundEffect(SoundEffectConstants.CLICK);
					v.setBackgroundResource(R.drawable.picker_plus_selected_button);
					m_CountDownTimer_year_up.start();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.picker_plus_button);
					m_CountDownTimer_year_up.cancel();
					break;
				}
				return true;
			}
		});
		m_year_down_bt.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					v.playSoundEffect(SoundEffectConstants.CLICK);
					v.setBackgroundResource(R.drawable.picker_minus_selected_button);
					m_CountDownTimer_year_down.start();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.picker_minus_button);
					m_CountDownTimer_year_down.cancel();
					break;
				}
				return true;
			}
		});

		m_year_text.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Acts only once four digits are present; shorter partial input is left to the
				// focus listener.
				if(s.length() == 4)
				{
					if (Integer.parseInt(s.toString()) < CalculUtils.MIN_CALENDAR_YEAR)
					{
						// Writing text here calls this watcher again with the new four-digit
						// value, which then passes the bounds checks.
						m_year_text.setText("1900");
						m_year_text.setSelection(m_year_text.length());
					}
					else if (Integer.parseInt(s.toString()) > CalculUtils.MAX_CALENDAR_YEAR)
					{
						m_year_text.setText("2089");
						m_year_text.setSelection(m_year_text.length());
					}

					// Setting the day to 1 before changing the year stops a lenient roll-over: 29
					// Feb 2024 with year 2023 becomes 28 Feb 2023 instead of 1 Mar.
					int day = m_cal.get(Calendar.DAY_OF_MONTH);
					m_cal.set(Calendar.DAY_OF_MONTH, 1);
					m_cal.set(Calendar.YEAR, Integer.parseInt(m_year_text.getText().toString()));
					m_cal.set(Calendar.DAY_OF_MONTH, Math.min(day, m_cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
					mDateChangeListener.onDateChanged(m_cal.get(Calendar.YEAR), m_cal.get(Calendar.MONTH), m_cal.get(Calendar.DAY_OF_MONTH));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		// Runs on both focus gain and loss, since hasFocus is not read.
		OnFocusChangeListener change_year_listener = new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// An empty field is refilled from the calendar, so the parse below has digits to
				// read.
				if (m_year_text.getText().toString().length() == 0)
				{
					m_year_text.setText(String.valueOf(m_cal.get(Calendar.YEAR)));
				}
				
				if (Integer.parseInt(m_year_text.getText().toString()) < CalculUtils.MIN_CALENDAR_YEAR)
				{
					m_year_text.setText("1900");
					m_year_text.setSelection(m_year_text.length());
				}
				else if (Integer.parseInt(m_year_text.getText().toString()) > CalculUtils.MAX_CALENDAR_YEAR)
				{
					m_year_text.setText("2089");
					m_year_text.setSelection(m_year_text.length());
				}
				
				
				// The day is not clamped here, so 29 Feb with a non-leap year is left to
				// Calendar's own handling.
				m_cal.set(Calendar.YEAR, Integer.parseInt(m_year_text.getText().toString()));
				date_update();
			}
		};

		m_year_text.setOnFocusChangeListener(change_year_listener);

		m_month_up_bt.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					v.playSoundEffect(SoundEffectConstants.CLICK);
					v.setBackgroundResource(R.drawable.picker_plus_selected_button);
					m_CountDownTimer_month_up.start();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.picker_plus_button);
					m_CountDownTimer_month_up.cancel();
					break;
				}
				return true;
			}
		});

		m_month_down_bt.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					v.playSoundEffect(SoundEffectConstants.CLICK);
					v.setBackgroundResource(R.drawable.picker_minus_selected_button);
					m_CountDownTimer_month_down.start();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.picker_minus_button);
					m_CountDownTimer_month_down.cancel();
					break;
				}
				return true;
			}
		});

		m_month_text.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Values above 12 keep only their first digit, e.g. typing 13 leaves 1; that
				// setText calls this watcher again with the shorter text.
				if(s.length() > 0 && Integer.parseInt(s.toString()) > 12)
				{
					m_month_text.setText(""+s.toString().substring(0,1));
					m_month_text.setSelection(m_month_text.length());
				}
				// Zero and empty input leave the calendar month unchanged.
				if(m_month_text.getText().toString().length()>0 && Integer.parseInt(m_month_text.getText().toString()) > 0)
					m_cal.set(Calendar.MONTH,Integer.parseInt(m_month_text.getText().toString()) - 1);
				// The listener is notified even when the text did not change the calendar.
				mDateChangeListener.onDateChanged(m_cal.get(Calendar.YEAR), m_cal.get(Calendar.MONTH), m_cal.get(Calendar.DAY_OF_MONTH));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		OnFocusChangeListener change_month_listener = new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (m_month_text.getText().toString().length() == 0)
				{
					m_month_text.setText(String.valueOf(m_cal.get(Calendar.MONTH) + 1));
				}

				// Clamp the day to the last day of the newly entered month
				Calendar temp = Calendar.getInstance();
				// A separate calendar set to the first of the entered month gives that month's day
				// count without changing m_cal.
				temp.set(m_cal.get(Calendar.YEAR), Integer.parseInt(m_month_text.getText().toString()) - 1, 1);
				int maxdate = temp.getActualMaximum(Calendar.DAY_OF_MONTH);

				// Clamping the day before changing the month keeps 31 Jan 2023 with month 2 at 28
				// Feb, instead of letting it roll over into March.
				if (Integer.parseInt(m_date_text.getText().toString()) > maxdate)
					m_cal.set(Calendar.DAY_OF_MONTH, maxdate);
				m_cal.set(Calendar.MONTH, Integer.parseInt(m_month_text.getText().toString()) - 1);

				date_update();
			}
		};
		m_month_text.setOnFocusChangeListener(change_month_listener);

		m_date_up_bt.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					v.playSoundEffect(SoundEffectConstants.CLICK);
					v.setBackgroundResource(R.drawable.picker_plus_selected_button);
					m_CountDownTimer_date_up.start();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					m_CountDownTimer_date_up.cancel();
					v.setBackgroundResource(R.drawable.picker_plus_button);
					break;
				}
				return true;
			}
		});

		m_date_down_bt.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					v.playSoundEffect(SoundEffectConstants.CLICK);
					v.setBackgroundResource(R.drawable.picker_minus_selected_button);
					m_CountDownTimer_date_down.start();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.picker_minus_button);
					m_CountDownTimer_date_down.cancel();
					break;
				}
				return true;
			}
		});

		m_date_text.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
	            // Anything above 32 keeps only its first digit.
	            if(s.length() > 0 && Integer.parseInt(s.toString()) > 32)
	            {
	            	m_date_text.setText(""+s.toString().substring(0,1));
	            	m_date_text.setSelection(m_date_text.length());
	            }
	            
				if(s.length()>0)
				{
		            // A second check against the current month's length truncates in the same way,
		            // e.g. 31 in April leaves 3.
		            if(Integer.parseInt(s.toString()) > m_cal.getActualMaximum(Calendar.DAY_OF_MONTH))
		            {
		            	m_date_text.setText(""+s.toString().substring(0,1));
		            	m_date_text.setSelection(m_date_text.length());
		            }
					
					// A day of 0 is ignored, so the calendar keeps its previous day.
					if(Integer.parseInt(m_date_text.getText().toString()) > 0)
						m_cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m_date_text.getText().toString()));
					mDateChangeListener.onDateChanged(m_cal.get(Calendar.YEAR), m_cal.get(Calendar.MONTH), m_cal.get(Calendar.DAY_OF_MONTH));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{				
			}

			@Override
			public void afterTextChanged(Editable s)
			{				
			}
		});

		// Like the year and month listeners, this commits the field whenever focus changes, and
		// refills it from the calendar if it is empty.
		OnFocusChangeListener change_date_listener = new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (m_date_text.getText().toString().length() == 0)
				{
					m_date_text.setText(String.valueOf(m_cal.get(Calendar.DAY_OF_MONTH)));
				}
				
				// This value is not checked against the month's length, so the calendar's own
				// rules decide what an out-of-range day becomes.
				m_cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m_date_text.getText().toString()));								
				
				date_update();
			}
		};
		m_date_text.setOnFocusChangeListener(change_date_listener);
	}
}
