/*
 * Loads an ordered list of item GUIDs from the Activity table once, when it is constructed, and
 * serves one ViewerFragment per GUID. Each constructor stores its query parameters and then calls
 * selectDB. selectDB opens a DBAdapter, picks the query from the search flag and the type, copies
 * the GUIDKey column into mGuidArray, records the index of the starting GUID and closes the
 * database. getCount, getItem, getGuid and getSelectedPosition read only that array and index, so
 * the list never changes after construction.
 */
package com.AlvoVio.Viewer;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.AlvoVio.DBAdapter.DBAdapter;

public class ViewerPagerAdapter extends FragmentStatePagerAdapter {
   /**
    * Equals the cursor's row count, and stays 0 when the cursor is null.
    */
   private int NUM_ITEMS = 0;

   private int mType = 0;
   private long mStarttime = 0;
   private long mEndtime = 0;
   private DBAdapter mDBAdapter = null;
   private String mGuid = null;
   private String[] mGuidArray;
   private String mSelectGroupGuid = null;
   /**
    * Stays 0 when the starting GUID matches no row; if it matches several rows, the last one wins.
    */
   private int mSelectPosition = 0;
   private boolean mFromSearch = false;
   private String mSort =null;

   private Context mContext;


   public ViewerPagerAdapter(FragmentManager fragmentManager, Context context, int type, long starttime, long endtime, String guid,String sort) {
	   super(fragmentManager);
	   mContext = context;
       mType = type;
       mStarttime = starttime;
       mEndtime = endtime;
       mGuid = guid;
       mSort = sort;
       selectDB();
   }
   
   public ViewerPagerAdapter(FragmentManager fragmentManager, Context context, int type, String guid, String selectGroupGuid) {
	   super(fragmentManager);
	   mContext = context;
       mType = type;
       mGuid = guid;
       mSelectGroupGuid = selectGroupGuid;
       selectDB();
   }
   
   public ViewerPagerAdapter(FragmentManager fragmentManager, Context context, int type, String guid, String selectGroupGuid, String sort) {
	   super(fragmentManager);
	   mContext = context;
       mType = type;
       mGuid = guid;
       mSelectGroupGuid = selectGroupGuid;
       mSort = sort;
       selectDB();
   }
   
   public ViewerPagerAdapter(FragmentManager fragmentManager, Context context, int type, String guid, boolean fromsearch) {
	   super(fragmentManager);
	   mContext = context;
       mType = type;
       mGuid = guid;
       mFromSearch = fromsearch;
       selectDB();
   }
   
   @Override
   public int getCount() {
       return NUM_ITEMS;
   }

   protected int getSelectedPosition() {
       return mSelectPosition;
   }

   @Override
   public Fragment getItem(int position) {
	   String guid = null;
	   if(mGuidArray != null)
		   guid = mGuidArray[position];
	   return ViewerFragment.newInstance(position, mType, guid);
   }
   
   /**
    * Always closes any open adapter first, and opens a fresh one only when isOpen is true, so
    * passing false just closes it.
    */
   private void DBadapterContorl(boolean isOpen){
		if(mDBAdapter != null){
			mDBAdapter.close();
			mDBAdapter = null;
		}
		if(isOpen){
			if(mDBAdapter == null){
				mDBAdapter = new DBAdapter(mContext, DBAdapter.m_PlannerDB);
				mDBAdapter.open();
			}
		}
   }
   
   private void selectDB() {
	    Cursor c = null;

		DBadapterContorl(true);
		if(mFromSearch)
			c = mDBAdapter.selectActivity(mGuid);
		else{
			if(mType == 1) {
				// An overlap test that keeps rows starting before the end time and ending at or
				// after the start time, limited to the listed categories. For example, with a
				// start of day A at midnight and an end of day B at midnight, an item running from
				// the evening before A until noon on A is included.
				String Selection = "StartDate< ? and EndDate>= ? AND Category IN (1,3,4,5,6)";
				// The arguments follow the placeholder order, with the end time first and the
				// start time second.
				String[] SelectionArgs = {String.valueOf(mEndtime), String.valueOf(mStarttime)};	
				c = mDBAdapter.selectAll("Activity", Selection, SelectionArgs, null, null, mSort);
			}
			else if(mType == 2) {
				String Selection = "PGUID= ? ";
				// Type 2 always orders by StartDate ascending and ignores mSort.
				c = mDBAdapter.selectAllSimple("Activity", Selection, mSelectGroupGuid, null, null, "StartDate ASC ");
			}else if(mType == 0){
				String Selection = "PGUID= ? ";
				c = mDBAdapter.selectAllSimple("Activity", Selection, mSelectGroupGuid, null, null, mSort);
			}else
				c = mDBAdapter.selectActivity(mGuid);
		}

		if (c != null) {
			// Positions the cursor on the first row before the loop reads it.
			c.moveToFirst();
			NUM_ITEMS = c.getCount();
			if (NUM_ITEMS > 0) {
				mGuidArray = new String[NUM_ITEMS];  
				for (int i = 0; i < NUM_ITEMS; i++) {
					mGuidArray[i] = c.getString(c.getColumnIndex("GUIDKey"));
					if (mGuid.equals(mGuidArray[i])) {
						mSelectPosition = i;
					}
					c.moveToNext();
				}
			}
			c.close();
		}

		// Closes the database once the GUIDs are copied, so no connection stays open while the
		// user pages.
		DBadapterContorl(false);
   }

   public String getGuid(int position) {
	   if(mGuidArray == null)
		   return null;
	   return mGuidArray[position];
   }
}
