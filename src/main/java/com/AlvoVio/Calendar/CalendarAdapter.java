/*
 * Feeds a seven-column month grid from an array of DayInfo, with one cell for each array entry in
 * order. getView inflates or reuses a cell and keeps its child views in a DayViewHolde tag. It
 * then styles the day number, text, plan count, top strip and background from that entry's flags.
 * The column, which is position modulo 7, picks the colours: column 0 is drawn like a holiday and
 * column 6 in blue. setDayInfo swaps in a new array, and cells pick it up the next time getView
 * runs.
 */
package com.AlvoVio.Calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.AlvoVio.G9Activity;
import com.AlvoVio.G9ElipsizedTextView;
import com.AlvoVio.R;

import java.util.Calendar;

public class CalendarAdapter extends BaseAdapter
{ 
	/**
	 * Only its width is read, to size each cell.
	 */
	private Display mScreen;
	private Context mContext;	
	private DayInfo[] mDayInfo;
	private LayoutInflater mLiInflater = null; //xml파일을 읽어와서 객체화시켜주는 역할
	

	
	/**
	 * Caches a cell's child views so a recycled cell skips the findViewById lookups.
	 */
	public class DayViewHolde {       
		public LinearLayout day_of_month_layout; 
		public TextView top_line;
		public TextView calendar_block_num;
		public TextView calendar_block_plan_cnt;
		public G9ElipsizedTextView calendar_block_contents_layout;
	}
	
	public CalendarAdapter(Context c, DayInfo[] di, Display sc, float density) 
	{
		mContext = c;
		mScreen = sc;
		mDayInfo = di;
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mLiInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDayInfo(DayInfo[] di)
	{
		mDayInfo = di;
	}
	
	public int getCount() { return mDayInfo.length; }

	public Object getItem(int position) 
	{ 
			return mDayInfo[position]; 
	}

    /**
     * Every item reports ID 0, so IDs don't tell cells apart.
     */
    public long getItemId(int position) { return 0; }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	DayViewHolde holder;

		if (convertView == null) 
		{	
			convertView = mLiInflater.inflate(R.layout.day_of_month, null);
			// Cells are square and one seventh of the screen wide; for example, a 1080-pixel-wide
			// display gives 154 by 154 pixel cells, since integer division drops the remainder.
			convertView.setLayoutParams(new AbsListView.LayoutParams(mScreen.getWidth()/7, mScreen.getWidth()/7));
			
			holder = new DayViewHolde();
			holder.day_of_month_layout = (LinearLayout)convertView.findViewById(R.id.day_of_month_layout);
			holder.top_line = (TextView)convertView.findViewById(R.id.top_line);			
			holder.calendar_block_num = (TextView)convertView.findViewById(R.id.calendar_block_num);
			holder.calendar_block_plan_cnt = (TextView)convertView.findViewById(R.id.calendar_block_plan_cnt);
			holder.calendar_block_contents_layout = (G9ElipsizedTextView)convertView.findViewById(R.id.calendar_block_contents_layout);
			

			convertView.setTag(holder);
		} 
		else 
		{
			holder = (DayViewHolde) convertView.getTag();
		}
		if(mDayInfo != null)
		{
			// Colours with alpha 0x30 are faint versions used for days outside the shown month;
			// for example, position 14 falls in column 0, so an in-month day there is solid red
			// and an out-of-month one is translucent red.
			if( position % 7 == 0 || mDayInfo[position].isHoliday )
			{
				//휴일
				if(mDayInfo[position].isCurrentMonth == true)
					holder.calendar_block_num.setTextColor(Color.RED);
				else
					holder.calendar_block_num.setTextColor(0x30FF0000);
			}
			else if( position % 7 == 6 )
			{
				//토요일
				if(mDayInfo[position].isCurrentMonth == true)
					holder.calendar_block_num.setTextColor(Color.BLUE);			
				else
					holder.calendar_block_num.setTextColor(0x300000FF);
					
			}
			else
			{
				//일반
				if(mDayInfo[position].isCurrentMonth == true)
					holder.calendar_block_num.setTextColor(Color.BLACK);
				else
					holder.calendar_block_num.setTextColor(0x30000000);
			
			}
			
			if(mDayInfo[position].isCurrentMonth == false)
			{
				holder.calendar_block_contents_layout.setTextColor(0x66000000);
			}
			else
			{
				holder.calendar_block_contents_layout.setTextColor(Color.BLACK);
			}
			
			//일 출력
			holder.calendar_block_num.setText("" + mDayInfo[position].Cal.get(Calendar.DATE));
			// Lunar text goes above the first content line for column 0 when the lunar setting is
			// on, and for any holiday or anniversary; other cells show only contents[0].
			if( (position % 7 == 0 && G9Activity.G9_ShowLunarCalendar) || mDayInfo[position].isHoliday || mDayInfo[position].isAnniversary)
			{
				StringBuilder ret_str = new StringBuilder();
				ret_str.append(mDayInfo[position].luna).append("\n");
				ret_str.append(mDayInfo[position].contents[0]);
				holder.calendar_block_contents_layout.setText(ret_str.toString());
			}
			else
			{
				holder.calendar_block_contents_layout.setText(mDayInfo[position].contents[0]);				
			}
			
			// Because cells are recycled, both branches must set the badge's visibility, and the
			// badge is hidden for a count of zero or below.
			if(mDayInfo[position].planCount > 0)
			{
				holder.calendar_block_plan_cnt.setVisibility(View.VISIBLE);
				holder.calendar_block_plan_cnt.setText(mDayInfo[position].planCount + "");
				//수를 출력
				
			}
			
			else
			{
				holder.calendar_block_plan_cnt.setVisibility(View.GONE);
			}
			
			//오늘 날짜
			if(mDayInfo[position].isToday == true)
			{
				// Today's tint takes the place of the holiday tint on the top strip, while other
				// non-holiday columns get a fully transparent strip.
				holder.top_line.setBackgroundColor(0x330097B1);
			}				
			else
			{
				if(position % 7 == 0 || mDayInfo[position].isHoliday)
				{
					if(mDayInfo[position].isCurrentMonth == true)					
						holder.top_line.setBackgroundColor(0x10FF0000);
					else
						holder.top_line.setBackgroundColor(0x08FF0000);
					
				}					
				else
					holder.top_line.setBackgroundColor(0x00000000);					
			}				
				
			//선택된 날/일반날짜 
			if(mDayInfo[position].isFocusedDay == true)
			{
				// Every cell sets its background, the focused-day one or the normal border, so a
				// reused view never keeps a stale selection.
				holder.day_of_month_layout.setBackgroundResource(R.drawable.select_date_bg);
			}
			else
			{
				holder.day_of_month_layout.setBackgroundResource(R.drawable.month_block_line);
			}
		}
		return convertView;
    }

}
