/*
 * Builds a modal date picker that edits one date either as a solar Calendar or as a LunarDate. It
 * offers year, month and day text fields, plus/minus buttons that repeat while held, a today
 * button and a lunar toggle. The Builder holds solar_cal, lunar_cal and the islunar flag as shared
 * state. setDate must run before create, because create immediately renders the titles and fields
 * from those calendars. Buttons, the checkbox and the focus handlers change the active calendar
 * and then call title_update and date_update, while the TextWatchers only write typed values into
 * it. The positive button normalises pending field text before handing the dialog to the caller's
 * listener.
 */
package com.AlvoVio.CustomPicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.AlvoVio.Calendar.LunarDate;
import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;

import java.util.Calendar;

/**
 * Only the two constructors live on the dialog itself; all state and wiring are kept in Builder,
 * whose create() makes the instance.
 */
public class CustomDatePickerDialog extends Dialog {
	public CustomDatePickerDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDatePickerDialog(Context context) {
		// Without an explicit theme the translucent platform theme is used; create() passes
		// R.style.Dialog instead.
		super(context, android.R.style.Theme_Translucent);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		/**
		 * Bound in create(); title_update writes to both, so it must not run before create has
		 * looked them up.
		 */
		private TextView title_tv,title_sub_tv;
		private CheckBox islunar_check;
		/**
		 * The three fields show year, 1-based month and day of whichever calendar islunar selects;
		 * once create has attached its TextWatchers, any write to them pushes the text back into
		 * that calendar.
		 */
		EditText year_et,month_et,date_et;
		DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;
		/**
		 * Selects which calendar every edit path acts on; false means solar_cal.
		 */
		boolean islunar = false;
		/**
		 * Both calendars hold the same date in two systems, but edits touch only the active one;
		 * the other is resynced by the checkbox, and solar_cal also by getCalendar in lunar mode.
		 */
		LunarDate lunar_cal;
		Calendar solar_cal;
		/**
		 * One repeating timer per plus/minus button, started on touch down and cancelled on touch
		 * up or cancel.
		 */
		CountDownTimer m_CountDownTimer_year_up,
				m_CountDownTimer_year_down, 
				m_CountDownTimer_month_up, m_CountDownTimer_month_down,
				m_CountDownTimer_date_up,m_CountDownTimer_date_down; 
		public Builder(Context context) {
            this.context = context;
		}
        
		/**
		 * Set date
		 * 
		 * @param mYear
		 * @param mMonth
		 * @param mDayOfMonth
		 * @param mHours
		 * @param mMinutes
		 * @param mSec
		 * 
		 */
		public Builder setDate(int mYear,int mMonth, int mDayOfMonth,int mHours, int mMinutes, int mSec) {
			// Calendar.set takes a 0-based month, so mMonth follows Calendar.MONTH numbering (0
			// for January); milliseconds are zeroed so the stored instant is whole seconds.
			Calendar cal = Calendar.getInstance();
			cal.set(mYear, mMonth, mDayOfMonth, mHours, mMinutes,mSec);
			cal.set(Calendar.MILLISECOND, 0);
			// solar_cal gets its own copy and lunar_cal is derived from the same instant, so both
			// start in step; each call replaces both objects rather than changing them.
			solar_cal = (Calendar)cal.clone();
			lunar_cal = LunarDate.toLunarDate(cal.getTime());
			return this;
		}

		/**
		 * Only picks the starting mode; when the lunar checkbox is shown, create checks it to
		 * match.
		 */
		public Builder setType(boolean islunar){
			this.islunar = islunar;
			return this;
		}
		/**
		 * When set, create empties R.id.content and puts this view there.
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			// The listener is wired in create only if text is also set; with null text the button
			// is hidden whatever the listener.
			this.positiveButtonClickListener = listener;
			return this;
		}
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			// The negative handler only forwards to this listener; this code never dismisses the
			// dialog itself, so the listener must do so if wanted.
			this.negativeButtonClickListener = listener;
			return this;
		}
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		/**
		 * Refreshes both title lines. getCalendar runs first so that in lunar mode solar_cal is
		 * recomputed from lunar_cal; both strings are formatted from that one solar instant.
		 */
		public void title_update(){
			solar_cal = getCalendar();
		    long solar_mTime = solar_cal.getTimeInMillis();
		    String title,title_sub;
			// The paired calls differ only in their first flag; the mode decides which rendering
			// becomes the main title and which the subtitle, so switching modes swaps the two
			// lines.
			if(islunar == false){
				title = CalculUtils.getDateString(context, solar_mTime, false, true, true, true, true, false);
				title_sub = CalculUtils.getDateString(context, solar_mTime, true, true, true, true, true, false);
			}else{
				title = CalculUtils.getDateString(context, solar_mTime, true, true, true, true, true, false);
				title_sub = CalculUtils.getDateString(context, solar_mTime, false, true, true, true, true, false);
			}
			title_tv.setText(title);
			title_sub_tv.setText(title_sub);
		}
		/**
		 * Writes the active calendar into the fields: the solar month is Calendar.MONTH plus one
		 * (0 shows as 1), lunar values are shown as returned. After create has attached the
		 * watchers, each setText here re-enters them and writes the same values back.
		 */
		public void date_update(){
			if(islunar == false){
				year_et.setText(String.valueOf(solar_cal.get(Calendar.YEAR)));
				month_et.setText(String.valueOf(solar_cal.get(Calendar.MONTH)+1));
				date_et.setText(String.valueOf(solar_cal.get(Calendar.DAY_OF_MONTH)));
			}else{
				year_et.setText(String.valueOf(lunar_cal.getYear()));
				month_et.setText(String.valueOf(lunar_cal.getMonth()));
				date_et.setText(String.valueOf(lunar_cal.getDay()));
			}
			// Selecting the whole text lets the next keystroke replace the value instead of
			// appending to it.
			year_et.setSelection(0, year_et.length());
			month_et.setSelection(0, month_et.length());
			date_et.setSelection(0, date_et.length());
		}
		public boolean getislunar(){
			return islunar;
		}
		/**
		 * In lunar mode this overwrites solar_cal with lunar_cal converted to a solar date, so it
		 * has a side effect; it returns the shared solar_cal object, and changes made by a caller
		 * change the picker's state.
		 */
		public Calendar getCalendar(){
			if(islunar == false){
				return solar_cal;
			}else{		
				solar_cal.setTime(lunar_cal.toSolarDate());
				return solar_cal;
			}
		}
		/**
		 * Create the custom dialog
		 */
		public CustomDatePickerDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDatePickerDialog  dialog = new CustomDatePickerDialog (context, R.style.Dialog);
			// Inflated without a parent and attached by addContentView at full width and wrapped
			// height.
			final View layout = inflater.inflate(R.layout.custom_datepicker_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			title_tv = ((TextView) layout.findViewById(R.id.title));
			title_sub_tv = ((TextView) layout.findViewById(R.id.title_sub));
			// The subtitle and the lunar checkbox are shown only when
			// G9Activity.G9_ShowLunarCalendar is set.
			if(G9Activity.G9_ShowLunarCalendar) title_sub_tv.setVisibility(View.VISIBLE); else title_sub_tv.setVisibility(View.GONE); 
			
			// Runs as soon as the title views exist; it reads solar_cal, so setDate must already
			// have been called on this Builder.
			title_update();
			year_et = (EditText)layout.findViewById(R.id.year_text);
			month_et = (EditText)layout.findViewById(R.id.month_text);
			date_et =(EditText)layout.findViewById(R.id.date_text);
			
			// Keyboard focus moves down from year to month to day.
			year_et.setNextFocusDownId(R.id.month_text);
			month_et.setNextFocusDownId(R.id.date_text);
			
			// Fills the fields before any TextWatcher is attached, so this first fill does not
			// write back into the calendars.
			date_update();
			
			((Button) layout.findViewById(R.id.today)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// setDate builds fresh solar_cal and lunar_cal objects for the current time.
					// The listeners and timers read the Builder fields rather than captured
					// copies, so they pick up the new objects, and today is shown in whichever
					// mode is active.
					Calendar temp = Calendar.getInstance();
					temp.setTimeInMillis(System.currentTimeMillis());
					setDate(temp.get(Calendar.YEAR),temp.get(Calendar.MONTH),temp.get(Calendar.DAY_OF_MONTH),
							temp.get(Calendar.HOUR_OF_DAY),temp.get(Calendar.MINUTE),temp.get(Calendar.SECOND));
					title_update();
					date_update();
				}
			});
			
			islunar_check = (CheckBox) layout.findViewById(R.id.lunar_check);
			if(G9Activity.G9_ShowLunarCalendar){
				if(islunar == true){
					islunar_check.setChecked(true);
				}else{
					islunar_check.setChecked(false);
				}
				islunar_check.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The flag flips first, then the newly active calendar is rebuilt from the
						// one that was active. Switching to lunar converts solar_cal and copies
						// its year, month, day and leap flag into the existing lunar_cal;
						// switching back converts lunar_cal into solar_cal.
						islunar = ! islunar;
						if(islunar == true){
							LunarDate lDate = LunarDate.toLunarDate(solar_cal.getTime());
							lunar_cal.setDate(lDate.getYear(), lDate.getMonth(), lDate.getDay(), lDate.isLeaf());
						}else{
							solar_cal.setTime(lunar_cal.toSolarDate());
						}
						title_update();
						date_update();
					}
				});
			} else {
				// Without lunar support the checkbox is hidden, and islunar keeps whatever setType
				// gave.
				islunar_check.setVisibility(View.GONE);
			}
			
			// Long press to repeat     
			m_CountDownTimer_year_up = new CountDownTimer(1000000, 200) {
	            public void onTick(long millisUntilFinished) {
					if(islunar == false){
						if(solar_cal.get(Calendar.YEAR)==CalculUtils.MAX_CALENDAR_YEAR)
							solar_cal.set(Calendar.YEAR,CalculUtils.MIN_CALENDAR_YEAR);
						else
							solar_cal.add(Calendar.YEAR, 1);
					}else{
						// The lunar wrap keeps month, day and leap flag and replaces only the
						// year.
						if(lunar_cal.getYear()==CalculUtils.MAX_CALENDAR_YEAR)
							lunar_cal.setDate(CalculUtils.MIN_CALENDAR_YEAR, lunar_cal.getMonth(), lunar_cal.getDay(), lunar_cal.isLeaf());
						else
							lunar_cal.nextYear();
					}
					title_update();
					date_update();
					// The focus listeners ignore hasFocus, so moving focus here also runs the
					// normalising code of the field that loses it.
					year_et.requestFocus();
	            }
	            public void onFinish() {
	            }
	        };
	        // Mirror of the up timer: one step down from MIN_CALENDAR_YEAR jumps to
	        // MAX_CALENDAR_YEAR.
	        m_CountDownTimer_year_down = new CountDownTimer(1000000, 200) {
	            public void onTick(long millisUntilFinished) {
					if(islunar == false){
						if(solar_cal.get(Calendar.YEAR)==CalculUtils.MIN_CALENDAR_YEAR)
							solar_cal.set(Calendar.YEAR,CalculUtils.MAX_CALENDAR_YEAR);
						else
							solar_cal.add(Calendar.YEAR, -1);
					}else{
						if(lunar_cal.getYear()==CalculUtils.MIN_CALENDAR_YEAR)
							lunar_cal.setDate(CalculUtils.MAX_CALENDAR_YEAR, lunar_cal.getMonth(), lunar_cal.getDay(), lunar_cal.isLeaf());
						else
							lunar_cal.lastYear();
					}
					title_update();
					date_update();
					year_et.requestFocus();
	            }
	            public void onFinish() {
	            }
	        };
	        
	        m_CountDownTimer_month_up = new CountDownTimer(1000000, 200) {
	            public void onTick(long millisUntilFinished) {
					if(islunar == false){
						// Month steps wrap inside the same year. Adding a month to December 2020
						// gives January 2021, and the check then takes the year back to January
						// 2020. Calendar.add clamps the day, so 31 January steps to the last day
						// of February.
						solar_cal.add(Calendar.MONTH, 1);
						if(solar_cal.get(Calendar.MONTH) == Calendar.JANUARY){
							solar_cal.add(Calendar.YEAR, -1);
						}
					}else{
						// A step that lands on month 1 is followed by lastYear(), the same
						// correction the solar branch makes for January.
						lunar_cal.nextMonth();
						if (lunar_cal.getMonth() == 1)
							lunar_cal.lastYear();
					}
					title_update();
					date_update();		
					month_et.requestFocus();
	            }
	            public void onFinish() {
	            }
	        };
	        m_CountDownTimer_month_down = new CountDownTimer(1000000, 200) {
	            public void onTick(long millisUntilFinished) {
					if(islunar == false){
						// Stepping down from January gives December of the previous year, so the
						// year is added back: January 2020 becomes December 2020.
						solar_cal.add(Calendar.MONTH, -1);
						if(solar_cal.get(Calendar.MONTH) == Calendar.DECEMBER){
							solar_cal.add(Calendar.YEAR, 1);
						}
					}else{
						// A step landing on month 12 is followed by nextYear(), matching the solar
						// December correction.
						lunar_cal.lastMonth();
						if (lunar_cal.getMonth() == 12)
							lunar_cal.nextYear();
					}
					title_update();
					date_update();
					month_et.requestFocus();
	            }
	            public void onFinish() {
	            }
	        };
	        m_CountDownTimer_date_up = new CountDownTimer(1000000, 200) {
	            public void onTick(long millisUntilFinished) {
					if(islunar == false){
						// Day steps wrap inside the month: 31 January plus one day is 1 February,
						// and because the day is then 1, the month is taken back, giving 1
						// January.
						solar_cal.add(Calendar.DAY_OF_MONTH, 1);
						if(solar_cal.get(Calendar.DAY_OF_MONTH) == 1){
							solar_cal.add(Calendar.MONTH, -1);
						}
					}else{
						// A lunar step that lands on day 1 is followed by lastMonth(), as in the
						// solar branch.
						lunar_cal.nextDay();
						if (lunar_cal.getDay() == 1)
							lunar_cal.lastMonth();
					}					
					title_update();
					date_update();
					date_et.requestFocus();  
	            }
	            public void onFinish() {
	            }
	        };
	        m_CountDownTimer_date_down = new CountDownTimer(1000000, 200) {
	            public void onTick(long millisUntilFinished) {
					if(islunar == false){
						// A wrap shows as the day growing. From 1 March one day back is 28
						// February (28 > 1), so the month is added back to reach 28 March and the
						// day is set to that month's actual maximum, 31. Other days simply
						// decrease.
						int prevdate = solar_cal.get(Calendar.DAY_OF_MONTH);
						solar_cal.add(Calendar.DAY_OF_MONTH, -1);
						if(solar_cal.get(Calendar.DAY_OF_MONTH) > prevdate){
							solar_cal.add(Calendar.MONTH, 1);
							solar_cal.set(Calendar.DAY_OF_MONTH, solar_cal.getActualMaximum(Calendar.DAY_OF_MONTH));
						}
					}else{
						// Same test for the lunar date: a larger day after lastDay() is answered
						// with nextMonth().
						int prevdate = lunar_cal.getDay();
						lunar_cal.lastDay();
						if (lunar_cal.getDay() > prevdate)
							lunar_cal.nextMonth();
					}
					title_update();
					date_update();
					date_et.requestFocus();
	            }
	            public void onFinish() {
	            }
	        };
	        
	        ((Button) layout.findViewById(R.id.year_up_bt)).setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v,MotionEvent event)
	            {
	                // Returning true consumes every touch event, so the button's own click
	                // handling never runs and the click sound is played by hand on ACTION_DOWN.
	                // Down shows the selected drawable and starts the timer; up or cancel restores
	                // the drawable and stops it.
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
	        ((Button) layout.findViewById(R.id.year_down_bt)).setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v,MotionEvent event)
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
	        year_et.addTextChangedListener(new TextWatcher() {    
	            public void afterTextChanged(Editable s) {    
	                // 当文字改变时调用该回调。 
	            }    
	               
	            public void beforeTextChanged(CharSequence s,int start,int count,int after) {    
	             // 当要显示有关更改文本的信息时调用。     
	            }    
	               
	            // Acts only once four characters are present, so partial years are ignored while
	            // typing. Out-of-range input is replaced with the literal limits; that setText
	            // re-enters this method with the new text before the code below runs, which reads
	            // year_et again rather than s.
	            public void onTextChanged(CharSequence s,int start, int before,int count) { 
	              // 当文本被实际更改时调用。     
	            	
	              if(s.length()==4){
		        	if(Integer.parseInt(s.toString())<CalculUtils.MIN_CALENDAR_YEAR){
		        		year_et.setText("1900");
		        		year_et.setSelection(year_et.length());
	        		}else if(Integer.parseInt(s.toString())>CalculUtils.MAX_CALENDAR_YEAR){
	        			year_et.setText("2089");
	        			year_et.setSelection(year_et.length());
	        		}
		        	// The day is parked at 1 before the year changes, so a day missing in the new
		        	// year cannot spill into the next month. With 29 February 2020 and 2021 typed,
		        	// the date becomes 1 February 2021, then the day is restored as min(29, 28) =
		        	// 28.
		        	if(islunar == false){
			        	int day = solar_cal.get(Calendar.DAY_OF_MONTH);
			        	solar_cal.set(Calendar.DAY_OF_MONTH, 1);
			        	solar_cal.set(Calendar.YEAR, Integer.parseInt(year_et.getText().toString()));
			        	solar_cal.set(Calendar.DAY_OF_MONTH, Math.min(day, solar_cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
			        } else {
	           			// A lunar year change keeps month, day and leap flag.
	           			lunar_cal.setDate(Integer.parseInt(year_et.getText().toString()), lunar_cal.getMonth(), lunar_cal.getDay(), lunar_cal.isLeaf());
			        }
	              }
	            }    
	        });

	        
	        
	        year_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {    
	            // Runs on both gaining and losing focus. An empty field is refilled from the
	            // active calendar, the value is clamped as in the watcher and written to that
	            // calendar, and the titles and fields are redrawn.
	            public void onFocusChange(View v,boolean hasFocus) {
	              	if(year_et.getText().toString().length()==0)
	                	if(islunar == false)
	              			year_et.setText(String.valueOf(solar_cal.get(Calendar.YEAR)));
	                	else
	              			year_et.setText(String.valueOf(lunar_cal.getYear())); 
	        		if(Integer.parseInt(year_et.getText().toString())<CalculUtils.MIN_CALENDAR_YEAR){
	        			year_et.setText("1900");
	        			year_et.setSelection(year_et.length());
	        		}else if(Integer.parseInt(year_et.getText().toString())>CalculUtils.MAX_CALENDAR_YEAR){
	        			year_et.setText("2089");
	        			year_et.setSelection(year_et.length());
	        		}
	        		if(islunar == false){
		        		solar_cal.set(Calendar.YEAR, Integer.parseInt(year_et.getText().toString()));
	        		} else {
		        		lunar_cal.setDate(Integer.parseInt(year_et.getText().toString()), lunar_cal.getMonth(), lunar_cal.getDay(), lunar_cal.isLeaf());    
	        		}
					
					title_update();
					date_update();
				}
	        });
	        
			((Button) layout.findViewById(R.id.month_up_bt)).setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v,MotionEvent event)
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
	        ((Button) layout.findViewById(R.id.month_down_bt)).setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v,MotionEvent event)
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
			month_et.addTextChangedListener(new TextWatcher() {    
	            public void afterTextChanged(Editable s) {    
	                // 当文字改变时调用该回调。 
	            }    
	               
	            public void beforeTextChanged(CharSequence s,int start,int count,int after) {    
	             // 当要显示有关更改文本的信息时调用。     
	            }    
	               
	            // A value above 12 is cut to its first digit, so 13 becomes 1, and that setText
	            // re-enters the watcher. In solar mode only values above 0 reach the calendar, as
	            // month 1 maps to Calendar.MONTH 0; an empty field leaves it unchanged. In lunar
	            // mode any non-empty value goes to setDate.
	            public void onTextChanged(CharSequence s,int start, int before,int count) { 
		          	if(s.length() > 0 && Integer.parseInt(s.toString())>12){
			          	month_et.setText(""+s.toString().substring(0,1));
			          	month_et.setSelection(month_et.length());
		          	}
	            	if(islunar == false){
	              		if(month_et.getText().toString().length()>0 && Integer.parseInt(month_et.getText().toString()) > 0){
	              			solar_cal.set(Calendar.MONTH, Integer.parseInt(month_et.getText().toString())-1);
		              	}				
	            	} else {
	            		if(month_et.getText().toString().length()>0){
	            			lunar_cal.setDate(lunar_cal.getYear(),Integer.parseInt(month_et.getText().toString()), lunar_cal.getDay(), lunar_cal.isLeaf());    
		              	}		
	            	}
	              // 当文本被实际更改时调用。     
	            }    
	        });
	        
	        month_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {    
	            // In solar mode the day in date_et is checked against the target month's length,
	            // built in temp with day 1. Day 31 with month 4 gives a maximum of 30, so
	            // solar_cal's day becomes 30 before the month is set to April; setting the day
	            // first keeps the month change from rolling into May.
	            public void onFocusChange(View v,boolean hasFocus) {
	            	if(islunar == false){
		              	if(month_et.getText().toString().length()==0)
	            			month_et.setText(String.valueOf(solar_cal.get(Calendar.MONTH)+1));
	            		Calendar temp = Calendar.getInstance();
	            		temp.set(solar_cal.get(Calendar.YEAR), Integer.parseInt(month_et.getText().toString())-1, 1);
        				int maxdate = temp.getActualMaximum(Calendar.DATE);
        				if(Integer.parseInt(date_et.getText().toString())>maxdate)
        					solar_cal.set(Calendar.DATE, maxdate);
	              		solar_cal.set(Calendar.MONTH, Integer.parseInt(month_et.getText().toString())-1);   	                	
	            	} else {
	            		// Lunar mode applies the month as typed, keeping year, day and leap flag.
	            		if(month_et.getText().toString().length()==0)
	            			month_et.setText(String.valueOf(lunar_cal.getMonth()));
	            		lunar_cal.setDate(lunar_cal.getYear(),Integer.parseInt(month_et.getText().toString()), lunar_cal.getDay(), lunar_cal.isLeaf());    
	            	}
					title_update();
					date_update();
				}
	        });
			
			((Button) layout.findViewById(R.id.date_up_bt)).setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v,MotionEvent event)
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
	        ((Button) layout.findViewById(R.id.date_down_bt)).setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v,MotionEvent event)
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
	        date_et.addTextChangedListener(new TextWatcher() {    
	            public void afterTextChanged(Editable s) {    
	                // 当文字改变时调用该回调。 
	            }    
	               
	            public void beforeTextChanged(CharSequence s,int start,int count,int after) {    
	             // 当要显示有关更改文本的信息时调用。     
	            }    
	               
	            // Two cuts to the first digit: a value above 32 (45 becomes 4), then a value above
	            // the current month's length in the active calendar, so typing 30 in February
	            // leaves 3. Each setText re-enters the watcher, and the code after it reads
	            // date_et rather than s. A solar day is applied only when above 0.
	            public void onTextChanged(CharSequence s,int start, int before,int count) { 
		          	if(s.length() > 0 && Integer.parseInt(s.toString())>32){
		              	date_et.setText(""+s.toString().substring(0,1));
		              	date_et.setSelection(date_et.length());
	              	}
	            	if(islunar == false){
	            		if(s.length() > 0){
		            		if(Integer.parseInt(s.toString())>solar_cal.getActualMaximum(Calendar.DAY_OF_MONTH)){
			          			date_et.setText(""+s.toString().substring(0,1));
			          			date_et.setSelection(date_et.length());
			          		}	
		              		if(Integer.parseInt(date_et.getText().toString()) > 0)
		              			solar_cal.set(Calendar.DATE, Integer.parseInt(date_et.getText().toString()));
		              	}   	                	
	            	} else {
	            		if(s.length() > 0){
		            		// The lunar month length comes from LunarDate.getDaysOfMonth for the
		            		// current year, month and leap flag.
		            		if(Integer.parseInt(s.toString())> LunarDate.getDaysOfMonth(lunar_cal.getYear(), lunar_cal.getMonth(), lunar_cal.isLeaf())){
			          			date_et.setText(""+s.toString().substring(0,1));
			          			date_et.setSelection(date_et.length());
			          		}		
		            		lunar_cal.setDate(lunar_cal.getYear(), lunar_cal.getMonth(), Integer.parseInt(date_et.getText().toString()), lunar_cal.isLeaf());
		              	}    
	            	}
	              // 当文本被实际更改时调用。     
	            }    
	        });
	        
	        date_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {    
	            // On any focus change an empty field is refilled from the active calendar, the day
	            // is written back, and the redraw shows the result.
	            public void onFocusChange(View v,boolean hasFocus) { 
	            	if(islunar == false){
	              		if(date_et.getText().toString().length()==0)
		              		date_et.setText(String.valueOf(solar_cal.get(Calendar.DAY_OF_MONTH)));
	              		solar_cal.set(Calendar.DATE, Integer.parseInt(date_et.getText().toString()));
	            	} else {
	            		if(date_et.getText().toString().length()==0)
		              		date_et.setText(String.valueOf(lunar_cal.getDay()));
	            		lunar_cal.setDate(lunar_cal.getYear(), lunar_cal.getMonth(), Integer.parseInt(date_et.getText().toString()), lunar_cal.isLeaf());
	            	}
					title_update();
					date_update();
				}
	        });
			// The button shows only when text was given; a click is handled only when a listener
			// was given too.
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Before the listener runs, the click repeats the year focus
									// handling: an empty year is refilled, clamped and written to
									// the active calendar.
									if (year_et.getText().toString().length() == 0)
										if (islunar == false)
											year_et.setText(String.valueOf(solar_cal.get(Calendar.YEAR)));
										else
											year_et.setText(String.valueOf(lunar_cal.getYear()));
									if (Integer.parseInt(year_et.getText().toString()) < CalculUtils.MIN_CALENDAR_YEAR) {
										year_et.setText("1900");
									} else if (Integer.parseInt(year_et.getText().toString()) > CalculUtils.MAX_CALENDAR_YEAR) {
										year_et.setText("2089");
									}
									if (islunar == false) {
										solar_cal.set(Calendar.YEAR, Integer.parseInt(year_et.getText().toString()));
									} else {
										lunar_cal.setDate(Integer.parseInt(year_et.getText().toString()), lunar_cal.getMonth(), lunar_cal.getDay(), lunar_cal.isLeaf());
									}
									
									// In solar mode empty month and day are refilled, and the day
									// is clamped to the target month's length before the month is
									// set, as in the month focus handler. Lunar month and day are
									// not re-read here; they hold what the watchers and focus
									// handlers last applied.
									if(islunar == false){
										if(month_et.getText().toString().length()==0)
											month_et.setText(String.valueOf(solar_cal.get(Calendar.MONTH)+1));
										if(date_et.getText().toString().length()==0)
											date_et.setText(String.valueOf(solar_cal.get(Calendar.DAY_OF_MONTH)));
										Calendar temp = Calendar.getInstance();
										temp.set(solar_cal.get(Calendar.YEAR), Integer.parseInt(month_et.getText().toString())-1, 1);					
				        				int maxdate = temp.getActualMaximum(Calendar.DATE);
				        				if(Integer.parseInt(date_et.getText().toString())>maxdate)
				        					solar_cal.set(Calendar.DATE, maxdate);
				              			solar_cal.set(Calendar.MONTH, Integer.parseInt(month_et.getText().toString())-1);
									}							
									
									// The listener receives the dialog; the chosen date is read
									// back through getCalendar() and getislunar(), since the
									// calendars live on the Builder.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);

				// Without a listener the button is shown but has no click handler.
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener
											.onClick(dialog,
													DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}
			// set the content view
			if (contentView != null) {
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(
						contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));

			}
			// The dialog is returned without show() being called on it.
			dialog.setContentView(layout);
			
			return dialog;
		}
	}
}
