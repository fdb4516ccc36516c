/*
 * Lets the user pick one of five built-in backgrounds and a cover transparency level, then saves
 * both as settings for either the viewer or the list, depending on the "BACKGROUND" intent extra.
 * onCreate reads that extra and builds the screen through initView, which then restores the saved
 * page and level from G9_FileManager. Swiping or the arrow buttons move the pager, whose page
 * listener shows or hides the arrows and the auto-change label, while the seek bar recolors a
 * cover image laid over the preview. The set button maps the current page to a background name and
 * writes it with the cover color and level before finishing with RESULT_OK.
 */
package com.AlvoVio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;

public class DefaultViewerBGSelectActivity extends G9Activity
{
	private LinearLayout m_title_layout;
	private TextView m_title_text;
	
	private ImageView m_alpha_cover_img;
	private SeekBar m_bg_seek;
	private ViewPager m_ViewPager;
	private FrameLayout m_left_arrow;
	private FrameLayout m_right_arrow;
	private TextView m_auto_change_tv;

	private TextView m_default_set_btn;
	private TextView m_default_cancel_btn;

	private Display screen;
	private float mDensity;

	/**
	 * Filled only when the set button is pressed, from the pager page; it stays empty if the page
	 * falls outside 0 to 4.
	 */
	private String m_select_bg_name = "";

	/**
	 * ARGB color last applied to the cover image; this exact int is saved as a decimal string, so
	 * it is negative once the alpha byte reaches 0x80.
	 */
	private int alphavalue = 0;

	private selectBGPagerAdapter m_PagerAdapter;
	private int backgroundType = 0; // 0 = viewer background, otherwise list background
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		FunctionUtils.setBackgroundDim(this);
		
		setContentView(R.layout.setting_default_viewer_bg_activity);
		
		screen = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		mDensity = CalculUtils.getDensity(getApplicationContext());

		// Read before initView because the restore steps it triggers pick their setting keys by
		// this value; a missing extra means the viewer background.
		backgroundType = getIntent().getIntExtra("BACKGROUND", 0);
		initView();
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	
	private void initView()
	{
		// Title bar is 80% of the display width and 45 dp high, e.g. a 1080 px wide screen at
		// density 3 gives 864 by 135 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(screen.getWidth() * 0.8), (int)(45 * mDensity));
		m_title_layout = (LinearLayout)findViewById(R.id.title_layout);
		m_title_layout.setLayoutParams(layoutParams);
		
		
		m_title_text = (TextView)findViewById(R.id.title_tv);
		m_title_text.setText(R.string.st_setting_select_background_title);

		m_alpha_cover_img = (ImageView)findViewById(R.id.alpha_cover_img);
		m_left_arrow =(FrameLayout)findViewById(R.id.left_arrow);
		m_right_arrow = (FrameLayout)findViewById(R.id.right_arrow);
		m_auto_change_tv = (TextView)findViewById(R.id.auto_change_tv);
		// Starting arrow states match page 0, so the screen is right even when restoring to page 0
		// reports no page change.
		m_left_arrow.setVisibility(View.GONE);
		m_right_arrow.setVisibility(View.VISIBLE);
		m_ViewPager = (ViewPager)findViewById(R.id.ViewPager);
		
		m_PagerAdapter = new selectBGPagerAdapter(DefaultViewerBGSelectActivity.this);
		m_ViewPager.setAdapter(m_PagerAdapter);
		// Listener is attached before setBackgroundPosition runs, so restoring a later page also
		// updates the arrows and the auto-change label.
		m_ViewPager.setOnPageChangeListener(PageChangeListener);
		
		m_bg_seek = (SeekBar)findViewById(R.id.bg_seek);
		m_bg_seek.setProgress(8);
		m_bg_seek.setOnSeekBarChangeListener(SeekListener);

		
		m_default_set_btn = (TextView)findViewById(R.id.default_set_btn);
		m_default_cancel_btn = (TextView)findViewById(R.id.default_cancel_btn);
		m_default_set_btn.setOnTouchListener(TouchListener);
		m_default_cancel_btn.setOnTouchListener(TouchListener);

		m_left_arrow.setOnClickListener(movePageClickListener);
		m_right_arrow.setOnClickListener(movePageClickListener);

		setBackgroundPosition();
		setSeekbarPosition();
	}


	/**
	 * Maps the saved background name back to its page: "auto" is page 0 and bg_1 to bg_4 are pages
	 * 1 to 4, the same order the adapter draws and the set button saves. A missing, empty or
	 * unknown name leaves the pager on page 0.
	 */
	private void setBackgroundPosition()
	{
		String bgName = "";
		
		if( backgroundType == 0 )
			bgName = G9_FileManager.getSettingFile("ViewerBackground");
		else
			bgName = G9_FileManager.getSettingFile("ListBackground");
		
		if( bgName != null && bgName.length() > 0 )
		{
			if( bgName.equals("default_viewer_bg_auto") )
				m_ViewPager.setCurrentItem(0);
			else if( bgName.equals("default_viewer_bg_1") )
				m_ViewPager.setCurrentItem(1);
			else if( bgName.equals("default_viewer_bg_2") )
				m_ViewPager.setCurrentItem(2);
			else if( bgName.equals("default_viewer_bg_3") )
				m_ViewPager.setCurrentItem(3);
			else if( bgName.equals("default_viewer_bg_4") )
				m_ViewPager.setCurrentItem(4);
		}
	}
	
	/**
	 * Restores the saved seek level, falling back to 7 when the setting is missing or empty, then
	 * derives the cover color from it; a non-numeric stored value makes Integer.parseInt throw.
	 */
	private void setSeekbarPosition()
	{
	      String progressValue = "";
	      
	      if( backgroundType == 0 )
	          progressValue = G9_FileManager.getSettingFile("ViewerBackground_Seekbar_level");
	      else
	          progressValue = G9_FileManager.getSettingFile("ListBackground_Seekbar_level");
	      
	      int progress = 7;
	      if( progressValue != null && (progressValue == null || progressValue.length() != 0) )
	      {
	          progress = Integer.parseInt(progressValue);
	          m_bg_seek.setProgress(progress);
	      }
	      else
	      {
	          progress = 7;
	          m_bg_seek.setProgress(progress);
	      }

	      // lower seekbar levels give a more opaque cover
	      alphavalue = (15-progress)*0x10FFFFFF;
	      // Each level below 15 adds 0x10FFFFFF: level 14 gives 0x10FFFFFF, level 7 gives eight
	      // times that, 0x87FFFFF8, and level 15 gives 0, a fully transparent cover.
	      m_alpha_cover_img.setBackgroundColor(alphavalue);
	}


	private OnPageChangeListener PageChangeListener = new OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
			// Page 0 is the automatic background and the only page that shows the auto-change
			// label; the last page (getCount() - 1, here 4) hides the right arrow.
			if( position == 0 )
			{
				m_left_arrow.setVisibility(View.GONE);
				m_right_arrow.setVisibility(View.VISIBLE);
				
				m_auto_change_tv.setVisibility(View.VISIBLE);
			}
			else if( position > 0 && position < m_PagerAdapter.getCount() - 1)
			{
				m_left_arrow.setVisibility(View.VISIBLE);
				m_right_arrow.setVisibility(View.VISIBLE);
				
				m_auto_change_tv.setVisibility(View.GONE);
			}
			else
			{
				m_left_arrow.setVisibility(View.VISIBLE);
				m_right_arrow.setVisibility(View.GONE);
				
				m_auto_change_tv.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	};

	
	private OnSeekBarChangeListener SeekListener = new OnSeekBarChangeListener()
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
			// Same formula as setSeekbarPosition, so the preview and the alpha value saved later
			// agree with the bar.
			m_alpha_cover_img.setBackgroundColor((15-progress)*0x10FFFFFF);
			alphavalue = (15-progress)*0x10FFFFFF;
		}
	};
	
	
	private android.view.View.OnClickListener movePageClickListener = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View clickedView)
		{
			switch( clickedView.getId() )
			{
			case R.id.left_arrow:
				// Arrows are hidden on the first and last pages, so these steps stay inside 0 to
				// getCount() - 1 in normal use.
				m_ViewPager.setCurrentItem(m_ViewPager.getCurrentItem()-1);
				break;
			case R.id.right_arrow:
				m_ViewPager.setCurrentItem(m_ViewPager.getCurrentItem()+1);
				break;
			}
		}
	};


	private OnTouchListener TouchListener = new OnTouchListener()
	{
		
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			// Returning true for every event consumes the whole gesture, so press feedback and the
			// button actions are handled here rather than by a click listener.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					view.setBackgroundResource(R.drawable.button_common_select_bg);
					((TextView)view).setTextColor(Color.WHITE);
					break;
				// Releasing restores the normal look before acting, because both actions finish
				// the activity.
				case MotionEvent.ACTION_UP:
					view.playSoundEffect(SoundEffectConstants.CLICK);
					view.setBackgroundResource(R.drawable.button_common_bg);
					((TextView)view).setTextColor(Color.BLACK);

					switch( view.getId() )
					{
					case R.id.default_set_btn:
					
						// Page-to-name table; it must stay in step with setBackgroundPosition and
						// the adapter's drawables.
						switch( m_ViewPager.getCurrentItem() )
						{
						case 0:
							m_select_bg_name = "default_viewer_bg_auto";
							break;
						case 1:
							m_select_bg_name = "default_viewer_bg_1";
							break;
						case 2:
							m_select_bg_name = "default_viewer_bg_2";
							break;
						case 3:
							m_select_bg_name = "default_viewer_bg_3";
							break;
						case 4:
							m_select_bg_name = "default_viewer_bg_4";
							break;
						}
					
						// Name, cover color and seek level are saved together under the key set
						// chosen by backgroundType, so the next visit restores all three.
						if( backgroundType == 0 )
						{
							G9_FileManager.setSettingFile("ViewerBackground", m_select_bg_name);
							G9_FileManager.setSettingFile("ViewerAlphaBackground", String.valueOf(alphavalue));
							G9_FileManager.setSettingFile("ViewerBackground_Seekbar_level", String.valueOf(m_bg_seek.getProgress()));
						}
						else
						{
							G9_FileManager.setSettingFile("ListBackground", m_select_bg_name);
							G9_FileManager.setSettingFile("ListAlphaBackground", String.valueOf(alphavalue));
							G9_FileManager.setSettingFile("ListBackground_Seekbar_level", String.valueOf(m_bg_seek.getProgress()));
						}
						
						Toast.makeText(DefaultViewerBGSelectActivity.this, getString(R.string.st_setting_dialog_complete), Toast.LENGTH_SHORT).show();
						// Result is set before finish so the caller receives RESULT_OK; cancel
						// finishes without a result, leaving RESULT_CANCELED.
						setResult(RESULT_OK);
						finish();
						break;
						
					case R.id.default_cancel_btn:
						finish();
						break;
					}
					break;
					
				// A cancelled gesture only resets the pressed look and takes no action.
				case MotionEvent.ACTION_CANCEL:
					view.setBackgroundResource(R.drawable.button_common_bg);
					((TextView)view).setTextColor(Color.BLACK);
					break;
			}
			
			return true;
		}
	};
	
	
	/**
	 * Supplies the five preview pages, each an inflated layout whose viewer_bg view gets one
	 * drawable.
	 */
	private class selectBGPagerAdapter extends PagerAdapter
	{
		private LayoutInflater mInflater;
		/**
		 * Page count; the name switches in this activity assume pages 0 to 4.
		 */
		private final int BG_COUNT = 5;
		public selectBGPagerAdapter(Context c)
		{
			mInflater = LayoutInflater.from(c);
		}
		
		@Override
		public void destroyItem(View view, int position, Object object)
		{
			((ViewPager)view).removeView((View)object);
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		@Override
		public int getCount()
		{
			return BG_COUNT;
		}

		@Override
		public Object instantiateItem(View view, int position)
		{
			// Inflated without a parent, then added to the pager at index 0; the view itself is
			// returned as the page key.
			View mView = mInflater.inflate(R.layout.viewerbg_inflate_default, null);
			
			switch(position)
			{
			case 0:
				mView.findViewById(R.id.viewer_bg).setBackgroundResource(R.drawable.default_bg_all);
				
				break;
			case 1:
				mView.findViewById(R.id.viewer_bg).setBackgroundResource(R.drawable.default_bg_1);
				
				break;
			case 2:
				mView.findViewById(R.id.viewer_bg).setBackgroundResource(R.drawable.default_bg_2);
				
				break;
			case 3:
				mView.findViewById(R.id.viewer_bg).setBackgroundResource(R.drawable.default_bg_3);
				
				break;
			case 4:
				mView.findViewById(R.id.viewer_bg).setBackgroundResource(R.drawable.default_bg_4);
				
				break;
			}

			((ViewPager)view).addView(mView, 0);
			return mView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Identity check works because instantiateItem returns the page view itself as the
			// key.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// No pager state is kept, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}
	}
}
