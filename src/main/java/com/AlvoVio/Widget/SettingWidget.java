/*
 * Lets the user pick a widget's theme (black or white), list or table view mode and background
 * opacity, and previews them on a sample date box. onCreate reads the widget type from the
 * "WIDGET_TYPE" extra, binds the views, then getWidgetColorTheme loads that type's saved settings
 * through FileManager and paints the preview. Click and seek-bar listeners update the shared
 * fields m_widget_theme, m_view_mode and m_widget_bg_opacity_color and repaint the preview. OK
 * passes them to setWidgetColorTheme, which writes them under the same per-type keys, requests a
 * widget update for the type and closes; Cancel closes without writing.
 */
package com.AlvoVio.Widget;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Utils.FunctionUtils;

import java.util.Calendar;

public class SettingWidget extends G9Activity
{
	/**
	 * Created in initView and used for every settings read and write; getWidgetColorTheme needs
	 * it, so initView must run first.
	 */
	private FileManager m_FileManager;
	
	// Theme
	private TextView m_setting_widget_black_theme_tv;
	private TextView m_setting_widget_white_theme_tv;
	private RadioButton m_setting_widget_black_theme_btn;
	private RadioButton m_setting_widget_white_theme_btn;
	
	// View mode
	private RadioButton m_setting_widget_listview_theme_btn;
	private RadioButton m_setting_widget_tableview_theme_btn;
	
	// Color
	private View m_setting_widget_color_bg_layout;
	private View m_setting_widget_vertical_line;
	private FrameLayout m_setting_widget_date_color_bg_layout;
	private TextView m_setting_widget_date;
	private TextView m_setting_widget_yoil;
	private SeekBar m_setting_widget_opacity_seekbar;
	
	// OK, Cancel
	private TextView m_setting_widget_ok_btn;
	private TextView m_setting_widget_cancel_btn;
	
	// const
	private final int COLOR_BLACK = 0xFF000000;
	private final int COLOR_WHITE = 0xFFFFFFFF;
	
	// Value
	private int m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;
	/**
	 * ARGB color painted behind the preview date and saved as a signed decimal string; recomputed
	 * from the theme and seek-bar progress whenever either changes.
	 */
	private int m_widget_bg_opacity_color;
	/**
	 * Chooses which set of settings keys is read and written; stays 4x1 when the launching intent
	 * carries no "WIDGET_TYPE" extra.
	 */
	private int m_widget_type = CalculUtils.WIDGET_TYPE_4X1;
	private int m_view_mode; // 0: list view, 1: table view
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
		FunctionUtils.setBackgroundDim(this);
        
        // setting widget type
        m_widget_type = getIntent().getIntExtra("WIDGET_TYPE", CalculUtils.WIDGET_TYPE_4X1);
        
        // Must precede initView, because findViewById returns views only after the layout is set.
        setContentView(R.layout.setting_widget);
		
        // initView creates m_FileManager and binds the views that getWidgetColorTheme writes to,
        // so swapping these two calls would throw a NullPointerException.
        initView();
		getWidgetColorTheme();
    }
    
    /**
     * Binds every view, wires the listeners and fills the preview with today's day number and
     * weekday name.
     */
    private void initView()
    {
    	m_FileManager = new FileManager(this);
    	
		m_setting_widget_black_theme_btn = (RadioButton)findViewById(R.id.setting_widget_black_theme_btn);
		m_setting_widget_white_theme_btn = (RadioButton)findViewById(R.id.setting_widget_white_theme_btn);
		m_setting_widget_black_theme_tv = (TextView)findViewById(R.id.setting_widget_black_theme_tv);
		m_setting_widget_white_theme_tv = (TextView)findViewById(R.id.setting_widget_white_theme_tv);
		m_setting_widget_listview_theme_btn = (RadioButton)findViewById(R.id.setting_widget_listview_theme_btn);
		m_setting_widget_tableview_theme_btn = (RadioButton)findViewById(R.id.setting_widget_tableview_theme_btn);
		m_setting_widget_color_bg_layout = (View)findViewById(R.id.setting_widget_color_bg_layout);
		m_setting_widget_vertical_line = (View)findViewById(R.id.setting_widget_vertical_line);
		m_setting_widget_date_color_bg_layout = (FrameLayout)findViewById(R.id.setting_widget_date_color_bg_layout);
		m_setting_widget_date = (TextView)findViewById(R.id.setting_widget_date);
		m_setting_widget_yoil = (TextView)findViewById(R.id.setting_widget_yoil);
		m_setting_widget_opacity_seekbar = (SeekBar)findViewById(R.id.setting_widget_opacity_seekbar);
		m_setting_widget_ok_btn = (TextView)findViewById(R.id.setting_widget_ok_btn);
		m_setting_widget_cancel_btn = (TextView)findViewById(R.id.setting_widget_cancel_btn);
		
		
		// Each label is wired to the same listener as its radio button, so tapping the text acts
		// like tapping the button.
		m_setting_widget_black_theme_btn.setOnClickListener(ClickListener);
		m_setting_widget_white_theme_btn.setOnClickListener(ClickListener);
		m_setting_widget_black_theme_tv.setOnClickListener(ClickListener);
		m_setting_widget_white_theme_tv.setOnClickListener(ClickListener);
		m_setting_widget_listview_theme_btn.setOnClickListener(ClickListener);
		m_setting_widget_tableview_theme_btn.setOnClickListener(ClickListener);
		findViewById(R.id.setting_widget_listview_theme_tv).setOnClickListener(ClickListener);
		findViewById(R.id.setting_widget_tableview_theme_tv).setOnClickListener(ClickListener);
		// OK and Cancel use a touch listener instead of a click listener so they can swap their
		// pressed and released backgrounds themselves.
		m_setting_widget_ok_btn.setOnTouchListener(TouchListener);
		m_setting_widget_cancel_btn.setOnTouchListener(TouchListener);
		// Attached before getWidgetColorTheme calls setProgress, so those calls already reach this
		// listener.
		m_setting_widget_opacity_seekbar.setOnSeekBarChangeListener(SeekBarChangeListener);
		
		
        Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives a 0-based index
		// into the seven-entry array; a Wednesday gives 4, which reads entry 3.
		String yoil = getResources().getStringArray(R.array.day_of_week)[cal.get(Calendar.DAY_OF_WEEK)-1];
		String date = String.valueOf(cal.get(Calendar.DATE));
		// Pads single-digit days to two digits, so the 7th shows as "07".
		if(date.length() == 1)
			date = "0"+date;
		m_setting_widget_date.setText(date);
		m_setting_widget_yoil.setText(yoil);
    }
    
	/**
	 * Reads the stored theme, color, seek-bar level and view mode for m_widget_type and applies
	 * them to the radio buttons and preview, filling in defaults for any missing value. A widget
	 * type that matches no case leaves all four values null, so the black theme, list mode,
	 * progress 170 and a translucent black color are used.
	 */
	private void getWidgetColorTheme()
	{
		String color = null;
		String seekbarLevel = null;
		boolean isBlackTheme = true;
		String viewmode = null;
		
		switch (m_widget_type)
		{
		case CalculUtils.WIDGET_TYPE_5X1:
			// White only when a value is stored and differs from the black marker; a missing value
			// means black, and any other text, not just the white marker, means white.
			if(m_FileManager.getSettingFile("widget_theme_5x1") != null && 
					!m_FileManager.getSettingFile("widget_theme_5x1").equals("black_theme_5x1"))
				isBlackTheme = false;
			else
				isBlackTheme = true;
			color = m_FileManager.getSettingFile("widget_theme_color_5x1");
			seekbarLevel = m_FileManager.getSettingFile("widget_theme_seekbar_level_5x1");
			viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_5x1");
			break;
		case CalculUtils.WIDGET_TYPE_5X2:
			if(m_FileManager.getSettingFile("widget_theme_5x2") != null && 
					!m_FileManager.getSettingFile("widget_theme_5x2").equals("black_theme_5x2"))
				isBlackTheme = false;
			else
				isBlackTheme = true;
			color = m_FileManager.getSettingFile("widget_theme_color_5x2");
			seekbarLevel = m_FileManager.getSettingFile("widget_theme_seekbar_level_5x2");
			viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_5x2");
			break;
		case CalculUtils.WIDGET_TYPE_5X5:
			if(m_FileManager.getSettingFile("widget_theme_5x5") != null && 
					!m_FileManager.getSettingFile("widget_theme_5x5").equals("black_theme_5x5"))
				isBlackTheme = false;
			else
				isBlackTheme = true;
			color = m_FileManager.getSettingFile("widget_theme_color_5x5");
			seekbarLevel = m_FileManager.getSettingFile("widget_theme_seekbar_level_5x5");
			viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_5x5");
			break;
		case CalculUtils.WIDGET_TYPE_4X1:
			if(m_FileManager.getSettingFile("widget_theme_4x1") != null && 
					!m_FileManager.getSettingFile("widget_theme_4x1").equals("black_theme_4x1"))
				isBlackTheme = false;
			else
				isBlackTheme = true;
			color = m_FileManager.getSettingFile("widget_theme_color_4x1");
			seekbarLevel = m_FileManager.getSettingFile("widget_theme_seekbar_level_4x1");
			viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_4x1");
			break;
		case CalculUtils.WIDGET_TYPE_4X2:
			if(m_FileManager.getSettingFile("widget_theme_4x2") != null && 
					!m_FileManager.getSettingFile("widget_theme_4x2").equals("black_theme_4x2"))
				isBlackTheme = false;
			else
				isBlackTheme = true;
			color = m_FileManager.getSettingFile("widget_theme_color_4x2");
			seekbarLevel = m_FileManager.getSettingFile("widget_theme_seekbar_level_4x2");
			viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_4x2");
			break;
		case CalculUtils.WIDGET_TYPE_4X4:
			if(m_FileManager.getSettingFile("widget_theme_4x4") != null && 
					!m_FileManager.getSettingFile("widget_theme_4x4").equals("black_theme_4x4"))
				isBlackTheme = false;
			else
				isBlackTheme = true;
			color = m_FileManager.getSettingFile("widget_theme_color_4x4");
			seekbarLevel = m_FileManager.getSettingFile("widget_theme_seekbar_level_4x4");
			viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_4x4");
			break;
		// week
		case CalculUtils.WIDGET_TYPE_5X5_WEEK:
			if(m_FileManager.getSettingFile("widget_theme_week_5x5") != null && 
					!m_FileManager.getSettingFile("widget_theme_week_5x5").equals("black_theme_week_5x5"))
				isBlackTheme = false;
			else
				isBlackTheme = true;
			color = m_FileManager.getSettingFile("widget_theme_color_week_5x5");
			seekbarLevel = m_FileManager.getSettingFile("widget_theme_seekbar_level_week_5x5");
			viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_week_5x5");
			break;
		case CalculUtils.WIDGET_TYPE_4X4_WEEK:
			if(m_FileManager.getSettingFile("widget_theme_week_4x4") != null && 
					!m_FileManager.getSettingFile("widget_theme_week_4x4").equals("black_theme_week_4x4"))
				isBlackTheme = false;
			else
				isBlackTheme = true;
			color = m_FileManager.getSettingFile("widget_theme_color_week_4x4");
			seekbarLevel = m_FileManager.getSettingFile("widget_theme_seekbar_level_week_4x4");
			viewmode = m_FileManager.getSettingFile("widget_theme_viewmode_week_4x4");
			break;
		}
		
		// Theme
		if(isBlackTheme)
		{
			m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;
			m_setting_widget_black_theme_btn.setChecked(true);
			m_setting_widget_white_theme_btn.setChecked(false);
			m_setting_widget_date.setTextColor(COLOR_WHITE);
	        m_setting_widget_yoil.setTextColor(COLOR_WHITE);
	        m_setting_widget_color_bg_layout.setBackgroundColor(COLOR_WHITE);
	        m_setting_widget_vertical_line.setBackgroundColor(COLOR_WHITE);
		}
		else
		{
			m_widget_theme = CalculUtils.WIDGET_THEME_WHITE;
			m_setting_widget_black_theme_btn.setChecked(false);
			m_setting_widget_white_theme_btn.setChecked(true);
			m_setting_widget_date.setTextColor(COLOR_BLACK);
	        m_setting_widget_yoil.setTextColor(COLOR_BLACK);
	        m_setting_widget_color_bg_layout.setBackgroundColor(COLOR_BLACK);
	        m_setting_widget_vertical_line.setBackgroundColor(COLOR_BLACK);
		}
		
		// viewmode
		if(viewmode != null)
		{
			if(viewmode.equals("0"))
			{
				m_setting_widget_listview_theme_btn.setChecked(true);
				m_setting_widget_tableview_theme_btn.setChecked(false);
				m_view_mode = 0;
			}
			else
			{
				m_setting_widget_listview_theme_btn.setChecked(false);
				m_setting_widget_tableview_theme_btn.setChecked(true);
				m_view_mode = 1;
			}
		}
		else
		{
			m_setting_widget_listview_theme_btn.setChecked(true);
			m_setting_widget_tableview_theme_btn.setChecked(false);
			m_view_mode = 0;
		}
		
		// Background opcity
		if(seekbarLevel!=null)
		{
			try
			{
				// A value that is not an integer, such as an empty string, goes to the catch,
				// which uses progress 170 and a translucent color matching the theme.
				m_setting_widget_opacity_seekbar.setProgress(Integer.parseInt(seekbarLevel));
			}
			catch (Exception e)
			{
				if(isBlackTheme)
					m_widget_bg_opacity_color = 0xAA000000;
				else
					m_widget_bg_opacity_color = 0xAAFFFFFF;
				
				
				m_setting_widget_opacity_seekbar.setProgress(170);
			}
		}
		else
		{
			m_setting_widget_opacity_seekbar.setProgress(170);
		}
		// The color was saved with Integer.toString, so it is a signed decimal; 0xAA000000 is
		// stored as "-1442840576", and parseInt reads it back to the same bits.
		if(color!=null)
		{
			try
			{
				m_widget_bg_opacity_color = Integer.parseInt(color);
			}
			catch (Exception e)
			{
				if(isBlackTheme)
					m_widget_bg_opacity_color = 0xAA000000;
				else
					m_widget_bg_opacity_color = 0xAAFFFFFF;
				
				m_setting_widget_opacity_seekbar.setProgress(170);
			}
		}
		else
			m_widget_bg_opacity_color = 0xAA000000;
		
		m_setting_widget_date_color_bg_layout.setBackgroundColor(m_widget_bg_opacity_color);
	}
	
	/**
	 * Writes the theme marker, the given color, the seek bar's current progress and m_view_mode
	 * under type-suffixed keys that must match those read in getWidgetColorTheme. A type that
	 * matches no case writes nothing.
	 */
	private void setWidgetColorTheme(int theme, int color)
	{
		switch (m_widget_type)
		{
		case CalculUtils.WIDGET_TYPE_5X1:
			// The marker strings are what getWidgetColorTheme compares against; only the black
			// marker reads back as black.
			if(theme == CalculUtils.WIDGET_THEME_BLACK)
				m_FileManager.setSettingFile("widget_theme_5x1", "black_theme_5x1");
			else
				m_FileManager.setSettingFile("widget_theme_5x1", "white_theme_5x1");
			// Saved as a signed decimal, so ARGB values with the top bit set, like 0xAA000000,
			// become negative numbers.
			m_FileManager.setSettingFile("widget_theme_color_5x1", Integer.toString(color));
			// Progress is read straight from the seek bar rather than a field, so it reflects
			// whatever position was last set.
			m_FileManager.setSettingFile("widget_theme_seekbar_level_5x1", Integer.toString(m_setting_widget_opacity_seekbar.getProgress()));
			m_FileManager.setSettingFile("widget_theme_viewmode_5x1", Integer.toString(m_view_mode));
			break;
		case CalculUtils.WIDGET_TYPE_5X2:
			if(theme == CalculUtils.WIDGET_THEME_BLACK)
				m_FileManager.setSettingFile("widget_theme_5x2", "black_theme_5x2");
			else
				m_FileManager.setSettingFile("widget_theme_5x2", "white_theme_5x2");
			m_FileManager.setSettingFile("widget_theme_color_5x2", Integer.toString(color));
			m_FileManager.setSettingFile("widget_theme_seekbar_level_5x2", Integer.toString(m_setting_widget_opacity_seekbar.getProgress()));
			m_FileManager.setSettingFile("widget_theme_viewmode_5x2", Integer.toString(m_view_mode));
			break;
		case CalculUtils.WIDGET_TYPE_5X5:
			if(theme == CalculUtils.WIDGET_THEME_BLACK)
				m_FileManager.setSettingFile("widget_theme_5x5", "black_theme_5x5");
			else
				m_FileManager.setSettingFile("widget_theme_5x5", "white_theme_5x5");
			m_FileManager.setSettingFile("widget_theme_color_5x5", Integer.toString(color));
			m_FileManager.setSettingFile("widget_theme_seekbar_level_5x5", Integer.toString(m_setting_widget_opacity_seekbar.getProgress()));
			m_FileManager.setSettingFile("widget_theme_viewmode_5x5", Integer.toString(m_view_mode));
			break;
			
		case CalculUtils.WIDGET_TYPE_4X1:
			if(theme == CalculUtils.WIDGET_THEME_BLACK)
				m_FileManager.setSettingFile("widget_theme_4x1", "black_theme_4x1");
			else
				m_FileManager.setSettingFile("widget_theme_4x1", "white_theme_4x1");
			m_FileManager.setSettingFile("widget_theme_color_4x1", Integer.toString(color));
			m_FileManager.setSettingFile("widget_theme_seekbar_level_4x1", Integer.toString(m_setting_widget_opacity_seekbar.getProgress()));
			m_FileManager.setSettingFile("widget_theme_viewmode_4x1", Integer.toString(m_view_mode));
			break;
		case CalculUtils.WIDGET_TYPE_4X2:
			if(theme == CalculUtils.WIDGET_THEME_BLACK)
				m_FileManager.setSettingFile("widget_theme_4x2", "black_theme_4x2");
			else
				m_FileManager.setSettingFile("widget_theme_4x2", "white_theme_4x2");
			m_FileManager.setSettingFile("widget_theme_color_4x2", Integer.toString(color));
			m_FileManager.setSettingFile("widget_theme_seekbar_level_4x2", Integer.toString(m_setting_widget_opacity_seekbar.getProgress()));
			m_FileManager.setSettingFile("widget_theme_viewmode_4x2", Integer.toString(m_view_mode));
			break;
		case CalculUtils.WIDGET_TYPE_4X4:
			if(theme == CalculUtils.WIDGET_THEME_BLACK)
				m_FileManager.setSettingFile("widget_theme_4x4", "black_theme_4x4");
			else
				m_FileManager.setSettingFile("widget_theme_4x4", "white_theme_4x4");
			m_FileManager.setSettingFile("widget_theme_color_4x4", Integer.toString(color));
			m_FileManager.setSettingFile("widget_theme_seekbar_level_4x4", Integer.toString(m_setting_widget_opacity_seekbar.getProgress()));
			m_FileManager.setSettingFile("widget_theme_viewmode_4x4", Integer.toString(m_view_mode));
			break;
		// Week
		case CalculUtils.WIDGET_TYPE_5X5_WEEK:
			if(theme == CalculUtils.WIDGET_THEME_BLACK)
				m_FileManager.setSettingFile("widget_theme_week_5x5", "black_theme_week_5x5");
			else
				m_FileManager.setSettingFile("widget_theme_week_5x5", "white_theme_week_5x5");
			m_FileManager.setSettingFile("widget_theme_color_week_5x5", Integer.toString(color));
			m_FileManager.setSettingFile("widget_theme_seekbar_level_week_5x5", Integer.toString(m_setting_widget_opacity_seekbar.getProgress()));
			m_FileManager.setSettingFile("widget_theme_viewmode_week_5x5", Integer.toString(m_view_mode));
			break;
		case CalculUtils.WIDGET_TYPE_4X4_WEEK:
			if(theme == CalculUtils.WIDGET_THEME_BLACK)
				m_FileManager.setSettingFile("widget_theme_week_4x4", "black_theme_week_4x4");
			else
				m_FileManager.setSettingFile("widget_theme_week_4x4", "white_theme_week_4x4");
			m_FileManager.setSettingFile("widget_theme_color_week_4x4", Integer.toString(color));
			m_FileManager.setSettingFile("widget_theme_seekbar_level_week_4x4", Integer.toString(m_setting_widget_opacity_seekbar.getProgress()));
			m_FileManager.setSettingFile("widget_theme_viewmode_week_4x4", Integer.toString(m_view_mode));
			break;
		}
	}
	
	/**
	 * Button and label ids share each case, so both paths run the same code.
	 */
	private View.OnClickListener ClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{ 
			switch (v.getId())
			{
			// Theme
			case R.id.setting_widget_black_theme_btn:
			case R.id.setting_widget_black_theme_tv:
				// The radio checks are flipped only when the theme actually changes; the
				// background is recomputed either way.
				if(m_widget_theme == CalculUtils.WIDGET_THEME_WHITE)
				{
					m_setting_widget_black_theme_btn.setChecked(true);
					m_setting_widget_white_theme_btn.setChecked(false);
				}
				m_widget_theme = CalculUtils.WIDGET_THEME_BLACK;
				// Rebuilds the color from the current progress so switching themes keeps the
				// chosen opacity; progress 170 passes 85 to getOpacityColor with black.
				m_widget_bg_opacity_color = CalculUtils.getOpacityColor(255-m_setting_widget_opacity_seekbar.getProgress(), COLOR_BLACK);
				m_setting_widget_date_color_bg_layout.setBackgroundColor(m_widget_bg_opacity_color);
				
				m_setting_widget_date.setTextColor(COLOR_WHITE);
		        m_setting_widget_yoil.setTextColor(COLOR_WHITE);
		        m_setting_widget_color_bg_layout.setBackgroundColor(COLOR_WHITE);
		        m_setting_widget_vertical_line.setBackgroundColor(COLOR_WHITE);
				break;
			case R.id.setting_widget_white_theme_btn:
			case R.id.setting_widget_white_theme_tv:
				if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
				{
					m_setting_widget_black_theme_btn.setChecked(false);
					m_setting_widget_white_theme_btn.setChecked(true);
				}
				m_widget_theme = CalculUtils.WIDGET_THEME_WHITE;
				m_widget_bg_opacity_color = CalculUtils.getOpacityColor(255-m_setting_widget_opacity_seekbar.getProgress(), COLOR_WHITE);
				m_setting_widget_date_color_bg_layout.setBackgroundColor(m_widget_bg_opacity_color);
				
				m_setting_widget_date.setTextColor(COLOR_BLACK);
		        m_setting_widget_yoil.setTextColor(COLOR_BLACK);
		        m_setting_widget_color_bg_layout.setBackgroundColor(COLOR_BLACK);
		        m_setting_widget_vertical_line.setBackgroundColor(COLOR_BLACK);
				break;
			
			// View mode
			case R.id.setting_widget_listview_theme_btn:
			case R.id.setting_widget_listview_theme_tv:
				// View-mode changes only set the field and radio buttons; the preview does not
				// change, and the value is saved on OK.
				m_setting_widget_listview_theme_btn.setChecked(true);
				m_setting_widget_tableview_theme_btn.setChecked(false);
				m_view_mode = 0;
				break;
			case R.id.setting_widget_tableview_theme_btn:
			case R.id.setting_widget_tableview_theme_tv:
				m_setting_widget_listview_theme_btn.setChecked(false);
				m_setting_widget_tableview_theme_btn.setChecked(true);
				m_view_mode = 1;
				break;
			}
		}
	};
	
	/**
	 * Casts the touched view to TextView, which holds because it is attached only to the OK and
	 * Cancel text views.
	 */
	private View.OnTouchListener TouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// Shows the pressed look on touch down; the actions themselves run on ACTION_UP.
				v.setBackgroundResource(R.drawable.button_common_select_bg);
				((TextView)v).setTextColor(Color.WHITE);
				break;
			case MotionEvent.ACTION_UP:
				// Because onTouch consumes the events, no click is performed, so the click sound
				// is played here explicitly.
				v.playSoundEffect(SoundEffectConstants.CLICK);
				v.setBackgroundResource(R.drawable.button_common_bg);
				((TextView)v).setTextColor(Color.BLACK);
				switch (v.getId())
				{
				case R.id.setting_widget_ok_btn:
					// Settings are written first so the stored values are already in place when
					// the update for this widget type is requested.
					setWidgetColorTheme(m_widget_theme, m_widget_bg_opacity_color);
					
					FunctionUtils func = new FunctionUtils(SettingWidget.this,null);
					func.WidgetUpdate(m_widget_type);
					// falls through: close after saving
				case R.id.setting_widget_cancel_btn:
					finish();
					break;
				default:
					break;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture restores the normal look without saving or closing.
				v.setBackgroundResource(R.drawable.button_common_bg);
				((TextView)v).setTextColor(Color.BLACK);
				break;
			}
			// Returning true consumes every event, which keeps the later MOVE and UP events coming
			// to this listener.
			return true;
		}
	};
	
	/** Set background color opacity with seekbar value */
	private SeekBar.OnSeekBarChangeListener SeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Runs for user drags and for setProgress calls alike; the progress is inverted before
			// use, so progress 0 passes 255 and progress 255 passes 0 to getOpacityColor.
			if(m_widget_theme == CalculUtils.WIDGET_THEME_BLACK)
			{
				m_widget_bg_opacity_color = CalculUtils.getOpacityColor(255-progress, COLOR_BLACK);
			}
			else
			{
				m_widget_bg_opacity_color = CalculUtils.getOpacityColor(255-progress, COLOR_WHITE);
			}
			
			// Only the preview changes here; the color is saved when OK is pressed.
			m_setting_widget_date_color_bg_layout.setBackgroundColor(m_widget_bg_opacity_color);
		}
	};
    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
