/*
 * ViewPager adapter that builds one plan page per position, as a list or a day, week or month
 * table. The static CalculUtils.MODE_VIEW and MODE_DAY fields choose the kind of page and are read
 * afresh on each call. Page objects are cached in six arrays indexed by position. instantiateItem
 * creates them lazily and tags each view with its mode, granularity and position. destroyItem
 * reads those tags back to find and empty the owning slot. getCount returns the length of the
 * array matching MODE_DAY, so positions stay within range. mViewCreated records which of four page
 * kinds have been built, and each pager update ends with a message to the handler.
 */
package com.AlvoVio.PagerAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.View.CreateViewPlanList;
import com.AlvoVio.View.CreateViewPlanTableDay;
import com.AlvoVio.View.CreateViewPlanTableMonth;
import com.AlvoVio.View.CreateViewPlanTableWeek;

public class PlanPagerAdapter extends PagerAdapter{
	private Context mContext;
	private Handler mHandler;
	/**
	 * Each array length equals the count getCount returns for that granularity, because the pager
	 * position is used directly as the index.
	 */
	CreateViewPlanList[] listViewDay = new CreateViewPlanList[69397];
	CreateViewPlanList[] listViewWeek = new CreateViewPlanList[9914];
	CreateViewPlanList[] listViewMonth = new CreateViewPlanList[2280];
	CreateViewPlanTableDay[] viewday = new CreateViewPlanTableDay[69397];
	CreateViewPlanTableWeek[] viewweek = new CreateViewPlanTableWeek[9914];
	CreateViewPlanTableMonth[] viewmonth = new CreateViewPlanTableMonth[2280];
	/**
	 * Handed to each view when it is constructed; a later setSortType affects only views created
	 * after the call.
	 */
	private String mSort = "StartDate ASC, Level ASC, Status ASC ";
	
	/**
	 * Index 0 means a list page of any granularity, and 1, 2 and 3 mean a day, week or month table
	 * page.
	 */
	private boolean mViewCreated[] = new boolean[4];
	
	
	public PlanPagerAdapter (Context con, Handler handler, String sort) {
		mContext = con;
		mHandler = handler;
		mSort = sort;
		// New object arrays already hold null, so every slot starts empty and instantiateItem
		// builds each view on first use.
		for(int i=0;i<listViewDay.length;i++){
			listViewDay[i] = null;
		}
		for(int i=0;i<listViewWeek.length;i++){
			listViewWeek[i] = null;
		}
		for(int i=0;i<listViewMonth.length;i++){
			listViewMonth[i] = null;
		}
		
		for(int i=0;i<viewday.length;i++){
			viewday[i] = null;
		}
		for(int i=0;i<viewweek.length;i++){
			viewweek[i] = null;
		}
		for(int i=0;i<viewmonth.length;i++){
			viewmonth[i] = null;
		}
	}
	
	/**
	 * Switching MODE_DAY changes the count, which the pager only picks up after
	 * notifyDataSetChanged.
	 */
	public int getCount(){
		if (CalculUtils.MODE_DAY == CalculUtils.MODE_DAILY) {
			return 69397;
		} else if (CalculUtils.MODE_DAY == CalculUtils.MODE_WEEKLY) {
			return 9914;
		} else {
			return 2280;
		}
	}
	
	public void setSortType(String sort)
	{
		 mSort = sort;
	}
	
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	
	/**
	 * The table page at this position must already be instantiated in the current mode, because
	 * the slot is used without a null check.
	 */
	public void setFocus(int position) {
		if(CalculUtils.MODE_DAY == CalculUtils.MODE_DAILY)
			viewday[position].setFocus();
		else if(CalculUtils.MODE_DAY == CalculUtils.MODE_WEEKLY)
			viewweek[position].setFocus();
		else
			viewmonth[position].setFocus();
	}
	
	/**
	 * Only day and week table pages save here; in monthly mode the call does nothing.
	 */
	public void onPause(int position) {
		if(CalculUtils.MODE_DAY == CalculUtils.MODE_DAILY)
			viewday[position].saveonpause();
		else if(CalculUtils.MODE_DAY == CalculUtils.MODE_WEEKLY)
			viewweek[position].saveonpause();
	}
	
	/**
	 * The argument is an index into the four flags (0 to 3), not a pager position.
	 */
	public boolean getViewCreated(int position) {
		return mViewCreated[position];
	}
	
	public void clearView() {
		for (int i=0; i<mViewCreated.length; i++) {
			mViewCreated[i] = false;
		}
	}
	
	/**
	 * List pages of every granularity use CreateViewPlanList and receive the position at
	 * construction. Table pages are reused when cached, and setData(position, 1) reloads them each
	 * time.
	 */
	public Object instantiateItem(View pager, int position){
		
		View view = null;
		
		if (CalculUtils.MODE_VIEW == CalculUtils.MODE_LIST) {

			switch (CalculUtils.MODE_DAY) {
			
			case CalculUtils.MODE_DAILY: 
				if(listViewDay[position]==null){
					listViewDay[position] = new CreateViewPlanList(mContext, mSort, mHandler, position);
				}
				view  = listViewDay[position].getLayout();
				view.setTag(R.id.TAG_MODE2, CalculUtils.MODE_DAILY);
				break;
			case CalculUtils.MODE_WEEKLY:
				if(listViewWeek[position]==null){
					listViewWeek[position] = new CreateViewPlanList(mContext, mSort, mHandler, position);
				}
				view  = listViewWeek[position].getLayout();  
				view.setTag(R.id.TAG_MODE2, CalculUtils.MODE_WEEKLY);
				break;
			case CalculUtils.MODE_MONTHLY: 
				if(listViewMonth[position]==null){
					listViewMonth[position] = new CreateViewPlanList(mContext, mSort, mHandler, position);
				}
				view  = listViewMonth[position].getLayout();
				view.setTag(R.id.TAG_MODE2, CalculUtils.MODE_MONTHLY);
				break;			
			default:	
				break;
			}
	
			view.setTag(R.id.TAG_MODE, CalculUtils.MODE_LIST);
			
			((ViewPager) pager).addView(view);
			
			mViewCreated[0] = true;
		} else {
			
			if (CalculUtils.MODE_DAY == CalculUtils.MODE_DAILY) {
				if(viewday[position] == null){
					viewday[position] = new CreateViewPlanTableDay(mContext, mSort, mHandler);
				}
				// Runs for a reused view as well, so it is refilled for this position.
				viewday[position].setData(position,1);
				view  = viewday[position].getView();
				view.setTag(R.id.TAG_MODE2, CalculUtils.MODE_DAILY);
				
				mViewCreated[1] = true;
			} else if (CalculUtils.MODE_DAY == CalculUtils.MODE_WEEKLY) {
				if(viewweek[position] == null){
					viewweek[position] = new CreateViewPlanTableWeek(mContext, mSort, mHandler);
				}
				viewweek[position].setData(position,1);
				view  = viewweek[position].getView();
				view.setTag(R.id.TAG_MODE2, CalculUtils.MODE_WEEKLY);
				
				mViewCreated[2] = true;
			} else {
				if(viewmonth[position] == null){
					viewmonth[position] = new CreateViewPlanTableMonth(mContext, mSort, mHandler);
				}
				viewmonth[position].setData(position,1);
				view  = viewmonth[position].getView();
				view.setTag(R.id.TAG_MODE2, CalculUtils.MODE_MONTHLY);
				
				mViewCreated[3] = true;
			}
			
			((ViewPager) pager).addView(view);
			
			// TAG_MODE, TAG_MODE2 and TAG_POSITION together let destroyItem locate this page later
			// even if the global modes have changed.
			view.setTag(R.id.TAG_MODE, CalculUtils.MODE_TABLE);
		}
			view.setTag(R.id.TAG_POSITION, position);
		
		return view;
	}
	
	/**
	 * Recursively clears background drawable callbacks so the drawables stop referring to their
	 * views, then empties each ViewGroup. AdapterView subclasses are skipped because
	 * removeAllViews throws UnsupportedOperationException on them.
	 */
	private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
        	view.getBackground().setCallback(null);
        }
        
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
        	for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        		unbindDrawables(((ViewGroup) view).getChildAt(i));
        	}

        	((ViewGroup) view).removeAllViews();
        }
	}
	
	public void destroyItem(View pager, int position, Object view){

		// The tags recorded at creation are used instead of the current modes, which may have
		// changed since, so the slot that actually owns this page is cleared.
		if (((Integer)((View)view).getTag(R.id.TAG_MODE))==CalculUtils.MODE_LIST) {
			switch ((Integer)((View)view).getTag(R.id.TAG_MODE2)) {
				case CalculUtils.MODE_DAILY:
					if(listViewDay[position]!=null){
						listViewDay[position].destroyItem();
						listViewDay[position] = null;
					}
					break;
				case CalculUtils.MODE_WEEKLY:
					if(listViewWeek[position]!=null){
						listViewWeek[position].destroyItem();
						listViewWeek[position] = null;
					}	
					break;
				case CalculUtils.MODE_MONTHLY:
					if(listViewMonth[position]!=null){
						listViewMonth[position].destroyItem();
						listViewMonth[position] = null;
					}
					break;
				default:
					break;
			}
		} else { 
			switch ((Integer)((View)view).getTag(R.id.TAG_MODE2)) {
				case CalculUtils.MODE_DAILY:
					if (viewday[position] != null) {
						viewday[position].destroyItem();
						viewday[position] = null;
					}
					break;
				case CalculUtils.MODE_WEEKLY:
					if (viewweek[position] != null) {
						viewweek[position].destroyItem();
						viewweek[position] = null;
					}
					break;
				case CalculUtils.MODE_MONTHLY:
					if(viewmonth[position]!=null) {
						viewmonth[position].destroyItem();
						viewmonth[position] = null;
					}
					break;
				default:
						break;
			}
		}
		// The owning object is torn down first, then drawables are unbound, then the view leaves
		// the pager.
		unbindDrawables((View)view);
		((ViewPager)pager).removeView((View)view);
	}

	/**
	 * instantiateItem returns the page view itself as its key, so identity comparison is enough.
	 */
	public boolean isViewFromObject(View view, Object obj){
		return view == obj;
	}
	
	public void finishUpdate(View container){
		// Sent after every batch of pager changes to the handler given to the constructor.
		mHandler.sendEmptyMessage(G9Activity.mh_finish_update);
	}

	/**
	 * No state is kept; the pager rebuilds its pages from scratch after a restore.
	 */
	public void restoreState(Parcelable state, ClassLoader loader){
		return;
	}

	public Parcelable saveState(){
		return null;
	}

	public void startUpdate(View container){}

	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	    return;
	}

}
