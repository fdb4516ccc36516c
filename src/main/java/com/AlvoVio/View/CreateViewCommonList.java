/*
 * Builds the items behind a list screen, taken either from the planner database or from files in
 * the memo folders, as chosen by a type code. The layout is inflated once in the constructor, and
 * setType and setMomoType set the mode that the next setListView call reads. setListView clears
 * and refills one shared ArrayList and returns that same instance. In file-memo mode it also fills
 * a parallel list of file names, which getMemoTitle returns. makeListArrayItem turns each Activity
 * row into an AlvoVioListItem, looking up the parent group's color and formatting the date by type
 * and category.
 */
package com.AlvoVio.View;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.ListAdapter.AlvoVioListItem;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CreateViewCommonList {
	private int	mType = 0;
	private int mMemoType = 0;
	private LinearLayout m_ListView_Layout = null;
	private Context	context = null;
	/**
	 * Reused across calls, so a list returned earlier is cleared and refilled by the next
	 * setListView.
	 */
	private ArrayList<AlvoVioListItem> m_ArrayList_Item = new ArrayList<AlvoVioListItem>();
	/**
	 * Holds file names in the same order as the memo items, and is filled only in memo-file mode,
	 * where it lines up index for index with m_ArrayList_Item.
	 */
	private ArrayList<String> m_MemoList = new ArrayList<String>();

	
	public CreateViewCommonList(Context c, int type){
		context	= c;
		mType = type;
		
		m_ListView_Layout = (LinearLayout)View.inflate(context, R.layout.listview, null);
		
	}
	
	public void setType(int type){
		mType = type;
	}

	public void setMomoType(int type){
		mMemoType = type;
	}
	
	public ArrayList<String> getMemoTitle(){
		return m_MemoList;
	}
	
	/**
	 * Opens a new DBAdapter on each call and closes it, along with the last cursor, at the end.
	 * selection, arg and orderby go to the Activity query. bFromGroup matters only for type 2,
	 * where false lists ActivityGroup rows instead. A type other than 0, 1, 2 or 6 returns an
	 * empty list.
	 */
	public ArrayList<AlvoVioListItem> setListView(String selection, String[] arg, String orderby, boolean bFromGroup){
		int cnt = 0;
		Cursor cursor = null;
		DBAdapter tmpAdapter;
		
		m_ArrayList_Item.clear();
		m_MemoList.clear();
		
		tmpAdapter = new DBAdapter(context, DBAdapter.m_PlannerDB);
		tmpAdapter.open();
		
		switch(mType){			
			case 1:
				cursor = tmpAdapter.selectAll("Activity", selection, arg, null, null, orderby);
				makeListArrayItem(mType, tmpAdapter, cursor);
				break;
			case 2:
				if(bFromGroup == false){
					// Group rows ignore selection and arg. Each group becomes one item dated by
					// its ModifyTime and colored by its PColor.
					cursor = tmpAdapter.selectAll("ActivityGroup", null, null, null, null, orderby);
					if(cursor != null){
						cnt = cursor.getCount();
						if(cnt > 0){
							String id = null;
							String title = null;
							String date = null;
							int color = 0;
							cursor.moveToFirst();
							for(int i = 0; i < cnt; i++){
								id	= cursor.getString(cursor.getColumnIndex("GUIDKey"));
								title = cursor.getString(cursor.getColumnIndex("Title"));
								color = cursor.getInt(cursor.getColumnIndex("PColor"));
								
								long updatetime = cursor.getLong(cursor.getColumnIndex("ModifyTime"));
								date = CalculUtils.getDateString(context, updatetime, false, true, true, true, true, true);
								
								m_ArrayList_Item.add(new AlvoVioListItem(id, null, date, title, 1, -1, -1, -1,
										0, 0, true, null, null, mType, false, null, color));
								cursor.moveToNext();
							}
						}
					}
				}
				else {
					cursor = tmpAdapter.selectAll("Activity", selection, arg, null, null, orderby);
					makeListArrayItem(mType, tmpAdapter, cursor);
				}
				break;
				
			case 6:
				cursor = tmpAdapter.selectAll("Activity", selection, arg, null, null, orderby);
				makeListArrayItem(mType, tmpAdapter, cursor);
				break;
			case 0:
				// A mMemoType of 0 lists Activity rows. Any other value lists voice files and then
				// video files instead of database rows.
				if(mMemoType == 0){
					
					cursor = tmpAdapter.selectAll("Activity", selection, arg, null, null, orderby);
					makeListArrayItem(mType, tmpAdapter, cursor);
				}
				else{
					int memoType = 0;
					// voice
					File voicememodir = new File(CalculUtils.VOICEMEMO_PATH);
					// A missing folder is created and adds no items. Otherwise every entry becomes
					// an item with memoType 0.
					if(!voicememodir.exists())
						voicememodir.mkdirs();
					else{
						cnt = voicememodir.list().length;
						if(cnt > 0){
							for(int i=0; i<cnt; i++){
								File tmpFile = new File(CalculUtils.VOICEMEMO_PATH + voicememodir.list()[i]);
										
								String tmpFileSize;
								// Sizes of 1000 KB or more are shown in MB with two decimals:
								// 1,572,864 bytes is 1536 KB and shows "1.50MB". Smaller sizes
								// show whole KB, so 500 bytes shows "0KB".
								if(tmpFile.length()/1024 >= 1000)
									tmpFileSize = String.format(Locale.US, "%.2fMB", (float)tmpFile.length()/1024/1024);
								else
									tmpFileSize = tmpFile.length()/1024+"KB";
								m_ArrayList_Item.add(new AlvoVioListItem(null, tmpFileSize, null, tmpFile.getName(), -1, -1, -1, -1,
										0, 0, false, null, null, mType, false, null, 0, memoType));
								m_MemoList.add(voicememodir.list()[i]);
							}
						}
					}
					// video
					memoType = 1;
					voicememodir = new File(CalculUtils.VIDEOMEMO_PATH);
					if(!voicememodir.exists())
						voicememodir.mkdirs();
					else{
						cnt = voicememodir.list().length;
						if(cnt > 0){
							for(int i=0; i<cnt; i++){
								File tmpFile = new File(CalculUtils.VIDEOMEMO_PATH + voicememodir.list()[i]);
										
								String tmpFileSize;
								if(tmpFile.length()/1024 >= 1000)
									tmpFileSize = String.format(Locale.US, "%.2fMB", (float)tmpFile.length()/1024/1024);
								else
									tmpFileSize = tmpFile.length()/1024+"KB";
								m_ArrayList_Item.add(new AlvoVioListItem(null, tmpFileSize, null, tmpFile.getName(), -1, -1, -1, -1,
										0, 0, false, null, null, mType, false, null, 0, memoType));
								m_MemoList.add(voicememodir.list()[i]);
							}
						}
					}
				}
				break;
		}
		
		// Only the cursor from the branch taken is closed here. makeListArrayItem closes the group
		// cursors it opens itself.
		if(cursor != null)
			cursor.close();
		if(tmpAdapter != null)
			tmpAdapter.close();
		
		return m_ArrayList_Item;
	}
	
	public LinearLayout getLayout(){
		return m_ListView_Layout;
	}
	
	
	/**
	 * Walks every row once, and a null or empty cursor adds nothing. The per-row variables live
	 * outside the loop, so any field the current type never sets keeps its initial value; for
	 * example, type 0 passes 0 for start and end and false for lunar.
	 */
	private void makeListArrayItem(int type, DBAdapter Dbadapter, Cursor cursor){
		int cnt;
		if(cursor != null){
			cnt = cursor.getCount();
			if(cnt > 0){
				String uid = null;
				String title = null;
				String date = null;
				String pguid = null;
				String receiverNumber = null;
				long StartTime = 0;
				long EndTime = 0;
				int category = 0;
				int settime = -1;
				int status = -1; 
				boolean isLunar = false;
				int isholiday = 0;
				String mapAddress = null;
				String alarmBaseTimeStr = null;
				int color = 0;
				
				cursor.moveToFirst();
				for(int i = 0; i < cnt; i++){
					uid	= cursor.getString(cursor.getColumnIndex("GUIDKey"));
					title = cursor.getString(cursor.getColumnIndex("Title"));
					// use the first non-blank line as the title
					String[] titles = title.split("[\r\n\u00A0]");
					for(int j=0; j<titles.length; j++){
						String titleTemp = titles[j];
						titleTemp = titleTemp.trim();
						if(titleTemp.length()>0){
							title = titleTemp;
							break;
						}
					}
					
					switch(type){
						case 0:
							pguid = cursor.getString(cursor.getColumnIndex("PGUID"));
							color = 0;
							// Finds the parent group by PGUID. If no group matches, color stays 0.
							Cursor gcursor = Dbadapter.selectAllSimple("ActivityGroup", "GUIDKey= ? ", pguid, null, null, null);
							if(gcursor != null && gcursor.getCount() > 0){
								gcursor.moveToFirst();
								color = gcursor.getInt(gcursor.getColumnIndex("PColor"));
							}
							if(gcursor != null){
								gcursor.close();
							}
							category = cursor.getInt(cursor.getColumnIndex("Category"));
							mapAddress = cursor.getString(cursor.getColumnIndex("MapAddress"));
							status = cursor.getInt(cursor.getColumnIndex("Status"));
							// Category 0 shows ModifyTime, 1 shows StartDate through
							// getListItemDateStr, and 2 shows StartDate with the last
							// getDateString flag set to false. Any other category shows an empty
							// string.
							switch(category){
								case 0:
									date = CalculUtils.getDateString(context, cursor.getLong(cursor.getColumnIndex("ModifyTime")), false, true, true, true, true, true);
									break;
								case 1:
									date = getListItemDateStr(type, cursor.getLong(cursor.getColumnIndex("StartDate")), 0, 0, false);
									break;
								case 2:
									date = CalculUtils.getDateString(context, cursor.getLong(cursor.getColumnIndex("StartDate")), false, true, true, true, true, false);
									break;
								default:
									date = "";
									break;
							}
							break;
							
						case 1:
						case 2:
							pguid = cursor.getString(cursor.getColumnIndex("PGUID"));
							color = 0;
							gcursor = Dbadapter.selectAllSimple("ActivityGroup", "GUIDKey= ? ", pguid, null, null, null);
							if(gcursor != null && gcursor.getCount() > 0){
								gcursor.moveToFirst();
								color = gcursor.getInt(gcursor.getColumnIndex("PColor"));
							}
							if(gcursor != null){
								gcursor.close();
							}
							category = cursor.getInt(cursor.getColumnIndex("Category"));
							StartTime = cursor.getLong(cursor.getColumnIndex("StartDate"));
							EndTime = cursor.getLong(cursor.getColumnIndex("EndDate"));
							settime = cursor.getInt(cursor.getColumnIndex("SetTime"));
							status = cursor.getInt(cursor.getColumnIndex("Status"));
							if(cursor.getInt(cursor.getColumnIndex("Lunar")) != 0)
								isLunar = true;
							else
								isLunar = false;
							mapAddress = cursor.getString(cursor.getColumnIndex("MapAddress"));
							
							// Here categories 1 and 3 to 6 pass start, end, SetTime and the lunar
							// flag on to getListItemDateStr.
							switch(category){
								case 0:
									date = CalculUtils.getDateString(context, cursor.getLong(cursor.getColumnIndex("ModifyTime")), false, true, true, true, true, true);
									break;
								case 1:
								case 3:
								case 4:
								case 5:
								case 6:
									date = getListItemDateStr(type, StartTime, EndTime, settime, isLunar);
									break;
								case 2:
									date = CalculUtils.getDateString(context, cursor.getLong(cursor.getColumnIndex("StartDate")), false, true, true, true, true, false);
									break;
								default:
									date = "";
									break;
							}
							break;
						case 6:
							Calendar tmpCal = Calendar.getInstance();
							tmpCal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
							// Only a Lunar value of exactly 1 sets the first getDateString flag
							// here, whereas in types 1 and 2 any nonzero value counts as lunar.
							if(cursor.getInt(cursor.getColumnIndex("Lunar")) == 1){
								date = CalculUtils.getDateString(context, cursor.getLong(cursor.getColumnIndex("StartDate")), true, true, true, true, true, false);
							}
							else{
								date = CalculUtils.getDateString(context, cursor.getLong(cursor.getColumnIndex("StartDate")), false, true, true, true, true, false);
							}
							category = cursor.getInt(cursor.getColumnIndex("Category"));
							// Category 4 marks the item as a holiday, and that flag is passed to
							// the list item as an int.
							if(category == 4){
								isholiday = 1;
							}else
								isholiday = 0;
							
							alarmBaseTimeStr = null;
							// When Alarm is positive, the StartDate time of day is formatted in
							// the default locale's short time style. Otherwise the string stays
							// null.
							if(cursor.getInt(cursor.getColumnIndex("Alarm")) > 0){
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
								SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT);
								alarmBaseTimeStr = sdf.format(cal.getTime());
							}
							break;
						default:
							break;
					}
					
					// Types 1 and 2 pass SetTime and Level. Type 6 calls the overload that takes
					// the holiday int and the alarm time string where other types pass isLunar and
					// mapAddress. All remaining types pass -1 for SetTime.
					if(type == 1 || type == 2){
						m_ArrayList_Item.add(new AlvoVioListItem(uid, null, date, title, category, cursor.getInt(cursor.getColumnIndex("Level")), settime, status,
								StartTime, EndTime, false, pguid, receiverNumber, mType, isLunar, mapAddress, color));
					}
					else if(type == 6){
						m_ArrayList_Item.add(new AlvoVioListItem(uid, null, date, title, category, -1, -1, -1,
								StartTime, EndTime, false, null, null, mType, isholiday, alarmBaseTimeStr, color));
					}
					else{
						m_ArrayList_Item.add(new AlvoVioListItem(uid, null, date, title, category, cursor.getInt(cursor.getColumnIndex("Level")), -1, status,
								StartTime, EndTime, false, pguid, receiverNumber, mType, isLunar, mapAddress, color));
					}
					cursor.moveToNext();
				}
			}
		}
	}

	/**
	 * Only types 1 and 2 honor the lunar flag, and every other type formats with lunar forced
	 * false. Type 0 reaches this method with an end time of 0 and a SetTime of 0.
	 */
	private String getListItemDateStr(int type, long stime, long etime, int settime, boolean isLunar){
		String newDateStr = null;
		
		switch(type){
			case 1:
			case 2:
				newDateStr = CalculUtils.getDateStr(context, stime, etime, settime, isLunar);
				break;
		
			default:
				newDateStr = CalculUtils.getDateStr(context, stime, etime, settime, false);
				break;
		}
		
		return newDateStr;
	}
}
