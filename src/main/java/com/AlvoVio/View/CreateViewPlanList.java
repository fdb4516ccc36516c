/*
 * Builds one page of a planner list and keeps it in step with the planner database. For a page
 * index it picks a day, week or month period by CalculUtils.MODE_DAY and fills the header with the
 * date and any anniversary text. It then queries the activities that overlap that period and shows
 * them through an AlvoVioMultiAdapter. The constructor inflates the layout and calls setList,
 * which finds the child views, attaches the listeners and calls setListArrayItem. setListArrayItem
 * refills the shared item list and the period bounds that the listeners later read. Row taps, long
 * presses, header touches and status or level picks either change the adapter's check and picker
 * state, write to the database, or hand work to the host as numbered Handler messages.
 */
package com.AlvoVio.View;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.G9ElipsizedTextView;
import com.AlvoVio.ListAdapter.AlvoVioListItem;
import com.AlvoVio.ListAdapter.AlvoVioMultiAdapter;
import com.AlvoVio.R;
import com.AlvoVio.Utils.AnniversaryInfo;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FileManager;
import com.AlvoVio.Utils.FunctionUtils;
import com.AlvoVio.Viewer.ViewerActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds one inflated page. Its fields are shared by setList, setListArrayItem and the listeners,
 * so the item list, the header text and the period bounds always reflect the most recent
 * setListArrayItem call.
 */
public class CreateViewPlanList {
	private LinearLayout m_Layout;
	private FrameLayout m_delete_all_check_Layout;
	private ListView m_ListView;

	private ImageView m_delete_all_check_img;
	private LinearLayout m_title_bar_layout;
	private LinearLayout m_title_bar_status;
	private LinearLayout m_title_bar_level;

	private TextView m_empty;
	private Context context;
	/**
	 * The adapter is given this same list object and setListArrayItem refills it in place.
	 * destroyItem clears it and sets it to null.
	 */
	private ArrayList<AlvoVioListItem> m_ArrayList_Item=new ArrayList<AlvoVioListItem>();
	private AlvoVioMultiAdapter m_MultiAdapter;
	private Handler mHandler;
	
	private FileManager m_FileManager;
	/**
	 * Appended unchanged after ORDER BY in every query and passed on as the SORT extra, so it must
	 * be a valid ordering over the joined ACTIVITY and ACTIVITYGROUP columns.
	 */
	private String mSort=null;
	/**
	 * Anniversary and holiday text for the shown period, with entries separated by "∮ ". While it
	 * is empty, the anniversary view gives no touch highlight and sends no dialog message.
	 */
	private String m_anniversaryStr="";
	private ArrayList<AnniversaryInfo> mAnniversaryArrayList;
	/**
	 * A date inside the displayed period. It is cloned from the calendar CalculUtils returns, so
	 * the date changes in setListArrayItem do not alter that calendar.
	 */
	private Calendar mCal=Calendar.getInstance();
	/**
	 * Start of the displayed period in milliseconds, inclusive. It is set in setListArrayItem
	 * together with mEndtime.
	 */
	private long mStarttime=0;
	/**
	 * End of the displayed period in milliseconds, exclusive. For example, in day mode it is the
	 * next midnight.
	 */
	private long mEndtime=0;
	
	/**
	 * The layout must be inflated before setList runs, because setList reads m_Layout's children
	 * by index. pos is a page index that CalculUtils turns into a date according to MODE_DAY.
	 */
	public CreateViewPlanList(Context context , String sort,Handler handler , int pos) {
		this.context=context;
		this.mSort=sort;
		this.mHandler=handler;
		m_Layout = (LinearLayout) View.inflate(context, R.layout.listview_plan, null);
		m_FileManager=new FileManager(this.context);
		setList(pos);	
		
	}
	public LinearLayout getLayout() {
		return m_Layout;
	}
	/**
	 * Mode 0 converts pos to a single day, mode 1 to a week, and any other value to a month.
	 * setListArrayItem uses the same split to compute the period bounds.
	 */
	public void setList(int pos) {
		if(CalculUtils.MODE_DAY==0){
			mCal=(Calendar)CalculUtils.index2cal(pos).clone();
		}else if(CalculUtils.MODE_DAY==1){
			mCal=(Calendar)CalculUtils.index2calWeek(pos).clone();
		}else{
			mCal=(Calendar)CalculUtils.index2calMonth(pos).clone();
		}
		
		FunctionUtils func=new FunctionUtils(this.context , null);
		// Only mCal's year is loaded. checkAnniversary later receives this list for every day
		// scanned in setListArrayItem.
		mAnniversaryArrayList=(ArrayList<AnniversaryInfo>)func.setAnniversaryArrayList(mCal.get(Calendar.YEAR)).clone();
		
		// Views are found by child position rather than id: index 1 is the delete-all frame, 2 the
		// title bar, 3 the list and 4 the empty text. Reordering listview_plan breaks these casts.
		m_delete_all_check_Layout = (FrameLayout)m_Layout.getChildAt(1);
		m_delete_all_check_img = (ImageView)m_delete_all_check_Layout.getChildAt(2);
		m_title_bar_layout = (LinearLayout)m_Layout.getChildAt(2);
		LinearLayout llayout=(LinearLayout)m_title_bar_layout.getChildAt(0);
		m_title_bar_status = (LinearLayout)llayout.getChildAt(0);
		m_title_bar_level = (LinearLayout)llayout.getChildAt(1);
		m_ListView = (ListView)m_Layout.getChildAt(3);
		
		m_delete_all_check_Layout.setOnClickListener(ClickListener);
		m_ListView.setOnItemClickListener(OnItemClick);
		m_ListView.setOnItemLongClickListener(OnItemlongClicklistner);
		m_empty = (TextView)m_Layout.getChildAt(4);
		
		// The list must be filled before the adapter is created, because the size check below
		// decides which views to show.
		setListArrayItem();
		// A new adapter is built on every setList call with the current select mode.
		// ListItemTouchListener is passed in so the status and level views inside each row report
		// their touches back to this class.
		m_MultiAdapter = new AlvoVioMultiAdapter(this.context , R.layout.list_item, m_ArrayList_Item, CalculUtils.isSelectMode,1 , ListItemTouchListener,false);
		m_ListView.setAdapter(m_MultiAdapter);
		
		// With no items, the title bar and list are hidden and only the empty text is shown.
		if(m_ArrayList_Item.size() == 0) {
			m_title_bar_layout.setVisibility(View.GONE);
			m_ListView.setVisibility(View.GONE);
			m_empty.setVisibility(View.VISIBLE);
		}else{
			m_title_bar_layout.setVisibility(View.VISIBLE);
			
			// A missing setting (null) counts as visible. Only the exact value "item_off" hides
			// the column.
			String tmpStr=null;
			tmpStr=m_FileManager.getSettingFile("Listview_Item_Status");
			if(tmpStr==null){
				m_title_bar_status.setVisibility(View.VISIBLE);
			}else{
				if(tmpStr.equals("item_off")){
					m_title_bar_status.setVisibility(View.GONE);
				}else{
					m_title_bar_status.setVisibility(View.VISIBLE);
				}
			}
			
			tmpStr=m_FileManager.getSettingFile("Listview_Item_Level");
			if(tmpStr==null){
				m_title_bar_level.setVisibility(View.VISIBLE);
			}else{
				if(tmpStr.equals("item_off")){
					m_title_bar_level.setVisibility(View.GONE);
				}else{
					m_title_bar_level.setVisibility(View.VISIBLE);
				}
			}
	
			m_ListView.setVisibility(View.VISIBLE);
			m_empty.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Any tap first closes an open status or level picker. In select mode it toggles the row's
	 * delete check. Otherwise it opens the row through the handler.
	 */
	private AdapterView.OnItemClickListener OnItemClick =  new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterview, View v, int position, long id) {
			
			if(m_MultiAdapter != null){
				if(m_MultiAdapter.getLevel_select_layout_visible_state())
					m_MultiAdapter.setLevelSelectLayoutVisible(-1,false);
				if(m_MultiAdapter.getStatus_select_layout_visible_state())
					m_MultiAdapter.setStatusSelectLayoutVisible(-1, false);
				m_MultiAdapter.notifyDataSetChanged();
				
				// The click sound plays only for rows that have a guid or a title.
				if(m_MultiAdapter.getItem(position).getGuid() != null || m_MultiAdapter.getItem(position).getTitle() != null){
					v.playSoundEffect(SoundEffectConstants.CLICK);
				}
				
				if(CalculUtils.isSelectMode == true){
					// setCheckedCount receives the state the row is about to take. It is computed
					// before the flip on the next line, so these two lines must stay in this
					// order.
					m_MultiAdapter.setCheckedCount(!m_MultiAdapter.getItem(position).getisdeleteChecked());
					m_MultiAdapter.getItem(position).setisdeleteChecked(m_MultiAdapter.getItem(position).getisdeleteChecked() ? false : true);						
								
					m_MultiAdapter.notifyDataSetChanged();
					
					// The header box shows checked only when every row is checked, for example a
					// checked count of 3 with 3 rows.
					if(m_MultiAdapter.getCount() == m_MultiAdapter.getCheckedCount()){					
						m_delete_all_check_img.setImageResource(R.drawable.check_box);
					}else{
						m_delete_all_check_img.setImageResource(R.drawable.uncheck_box);
					}
				}else{
					// Rows without a guid open nothing. The intent is not started here; it is sent
					// as message 38 with the current period bounds and sort order.
					if(m_MultiAdapter.getItem(position).getGuid() != null){
						Intent intent = new Intent(context, ViewerActivity.class);
						intent.putExtra("PGUID",m_MultiAdapter.getItem(position).getPGUID());
						intent.putExtra("GUID",m_MultiAdapter.getItem(position).getGuid());
						intent.putExtra("TYPE",1);
						intent.putExtra("TITLE",context.getResources().getString(R.string.plan));
						intent.putExtra("START_TIME",mStarttime);
						intent.putExtra("END_TIME",mEndtime);
						intent.putExtra("SORT",mSort);
						
						Message msg = mHandler.obtainMessage(38 , intent);
						mHandler.sendMessage(msg);
					}	
				}
			}
		}
	};
	
	/**
	 * For an in-range row with a guid, the long press sends message 21 with the row position in
	 * arg1. It always returns true, which consumes the long press so no item click follows it.
	 */
	private AdapterView.OnItemLongClickListener OnItemlongClicklistner =  new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {			
			if(m_MultiAdapter != null){
				if(m_MultiAdapter.getLevel_select_layout_visible_state())
					m_MultiAdapter.setLevelSelectLayoutVisible(-1,false);
				if(m_MultiAdapter.getStatus_select_layout_visible_state())
					m_MultiAdapter.setStatusSelectLayoutVisible(-1, false);
				m_MultiAdapter.notifyDataSetChanged();
				
				if(position < m_MultiAdapter.getCount()){
					if(m_MultiAdapter.getItem(position).getGuid() != null){
						Message msg = mHandler.obtainMessage(21, position , -1);
						mHandler.sendMessage(msg);
					}
				}
			}
			return true;
		}
	};
	/**
	 * Touch feedback for the header date and anniversary views. ACTION_DOWN sets an opaque grey
	 * background. ACTION_UP resets it to a colour with zero alpha (transparent) and sends a
	 * message. Returning true consumes every event, so these views never receive click callbacks.
	 */
	private View.OnTouchListener TouchListener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch(v.getId()){
				case R.id.date_text_layout :
					// In select mode the header gives no highlight and sends no message. Only
					// ACTION_CANCEL still resets the background.
					if(!CalculUtils.isSelectMode)
						v.setBackgroundColor(0xFFCCCACA);
					break;
					
				case R.id.anniversary_layout :
					if(!CalculUtils.isSelectMode)
						if(m_anniversaryStr!=null && m_anniversaryStr.length()>0)
							v.setBackgroundColor(0xFFCCCACA);
					
					break;
				
				}
				break;
			case MotionEvent.ACTION_UP:
				switch(v.getId()){
				case R.id.date_text_layout :
					if(!CalculUtils.isSelectMode){
						v.setBackgroundColor(0x00FFFFFF);
						
						v.playSoundEffect(SoundEffectConstants.CLICK);
						// The date header sends message 7 and passes no data.
						mHandler.sendEmptyMessage(7);
					}
					break;
				
				
				case R.id.anniversary_layout :
					if(!CalculUtils.isSelectMode){
						if(m_anniversaryStr!=null && m_anniversaryStr.length()>0){
							v.setBackgroundColor(0x00FFFFFF);
							
							v.playSoundEffect(SoundEffectConstants.CLICK);
							
							// Each "∮ " separator yields one entry, so "A∮ B" becomes {"A","B"}.
							// The array is sent as the object of message 2.
							String[] dialogStr=m_anniversaryStr.split("∮ ");
							Message msg=mHandler.obtainMessage(2, dialogStr);
							mHandler.sendMessage(msg);
						}
					}
				
					break;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// The background is reset in every mode, so a cancelled gesture never leaves a
				// highlight behind.
				v.setBackgroundColor(0x00FFFFFF);
				break;
			}
			return (true);
		}
	};
	/**
	 * Toggles all rows at once. If every row is checked, all are unchecked and the count becomes
	 * 0. Otherwise all are checked and the count becomes getCount, and the header image is updated
	 * to match.
	 */
	private View.OnClickListener ClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) {
			if(m_MultiAdapter.getLevel_select_layout_visible_state())
				m_MultiAdapter.setLevelSelectLayoutVisible(-1,false);
			if(m_MultiAdapter.getStatus_select_layout_visible_state())
				m_MultiAdapter.setStatusSelectLayoutVisible(-1, false);
			m_MultiAdapter.notifyDataSetChanged();
			
			switch(v.getId())
			{
				
				case R.id.delete_all_layout:	
					
					if(m_MultiAdapter.getCount() == m_MultiAdapter.getCheckedCount()){
						for (int i = 0 ; i < m_MultiAdapter.getCount() ; i++){
							// Only rows with a guid or a title change their check state.
							if(m_MultiAdapter.getItem(i).getGuid() != null || m_MultiAdapter.getItem(i).getTitle() != null){
								m_MultiAdapter.getItem(i).setisdeleteChecked(false);
							}
						}
						m_MultiAdapter.initCheckedCount(0);
						m_delete_all_check_img.setImageResource(R.drawable.uncheck_box);
					}else{
						for (int i = 0 ; i < m_MultiAdapter.getCount() ; i++){
							if(m_MultiAdapter.getItem(i).getGuid() != null || m_MultiAdapter.getItem(i).getTitle() != null){
								m_MultiAdapter.getItem(i).setisdeleteChecked(true);
							}
						}
						m_MultiAdapter.initCheckedCount(m_MultiAdapter.getCount());
						m_delete_all_check_img.setImageResource(R.drawable.check_box);
					}
					
					m_MultiAdapter.notifyDataSetChanged();
					
					break;
			}
		}
	};
	/**
	 * Handles the status and level controls inside each row. The status and level layouts open or
	 * close a per-row picker. The option views inside a picker save the chosen value and then
	 * reload the list.
	 */
	private View.OnTouchListener ListItemTouchListener = new View.OnTouchListener() 
	{
		public boolean onTouch(View v, MotionEvent motionevent) 
		{
			switch(motionevent.getAction()){
				case MotionEvent.ACTION_DOWN:
					switch(v.getId()){
						case R.id.listItem_status_select_plan :
						case R.id.listItem_status_select_processing :
						case R.id.listItem_status_select_complete :
						case R.id.listItem_status_select_cancel :
						case R.id.listItem_status_select_notuse :				
							v.setBackgroundColor(0xffB4B4B4);
							break;
							
						case R.id.listItem_level_select_A :
						case R.id.listItem_level_select_B :
						case R.id.listItem_level_select_C :
						case R.id.listItem_level_select_D :
						case R.id.listItem_level_select_notuse :				
							v.setBackgroundColor(0xffB4B4B4);
							break;
					}
					break;
				case MotionEvent.ACTION_UP:
					// The click sound plays on every ACTION_UP this listener receives, before the
					// view id is examined.
					v.playSoundEffect(SoundEffectConstants.CLICK);
		
					switch (v.getId()) {
						
					case R.id.listItem_status_layout:
		
						// Only one picker can be open at a time. If the other picker is open, the
						// first tap just closes it, and a second tap is needed to open this one.
						if(!CalculUtils.isSelectMode){
							if(m_MultiAdapter.getLevel_select_layout_visible_state() == true){
								m_MultiAdapter.setLevelSelectLayoutVisible(-1,false);
							}else{
								// The view's tag is read as an Integer row position. The
								// visibility argument flips the current state, so a second tap on
								// the same control closes the picker.
								int position = (Integer) v.getTag();
								m_MultiAdapter.setStatusSelectLayoutVisible(position , !m_MultiAdapter.getStatus_select_layout_visible_state());
							}
							
							m_MultiAdapter.notifyDataSetChanged();
						}	
						
						break;
							
					case R.id.listItem_level_layout:
		
						if(!CalculUtils.isSelectMode){
							if(m_MultiAdapter.getStatus_select_layout_visible_state() == true){
								m_MultiAdapter.setStatusSelectLayoutVisible(-1,false);
							}else{
								int position = (Integer) v.getTag();
								m_MultiAdapter.setLevelSelectLayoutVisible(position , !m_MultiAdapter.getLevel_select_layout_visible_state());
							}
							
							m_MultiAdapter.notifyDataSetChanged();
						}
		
						break;
						
					case R.id.listItem_status_select_plan :
					case R.id.listItem_status_select_processing :
					case R.id.listItem_status_select_complete :
					case R.id.listItem_status_select_cancel :
					case R.id.listItem_status_select_notuse :
							
						// When an option is chosen, its highlight is cleared and the row's picker
						// is closed before the database write.
						v.setBackgroundDrawable(null);
		
						int position = (Integer) v.getTag();			
						m_MultiAdapter.setStatusSelectLayoutVisible(position , false);
						
						// Status 3 and 4 are the values the list query can filter out, when the
						// complete or cancel setting is "item_off".
						int status;
						if(v.getId() == R.id.listItem_status_select_plan){
							status = 1;
						}else if(v.getId() == R.id.listItem_status_select_processing){
							status = 2;
						}else if(v.getId() == R.id.listItem_status_select_complete){
							status = 3;
						}else if(v.getId() == R.id.listItem_status_select_cancel){
							status = 4;
						}else{
							status = 100;
						}
							
						ContentValues value = new ContentValues();			
						value.put("Status", status);
						value.put("ModifyTime",System.currentTimeMillis());		
						// Status 2 stamps RStartDate with the current time and clears REndDate.
						// Status 3 stamps REndDate and leaves RStartDate as it was. Any other
						// status clears both.
						if(status == 2){
							value.put("RStartDate",System.currentTimeMillis());
							value.putNull("REndDate");
						}else if (status == 3){
							value.put("REndDate",System.currentTimeMillis());
						}else{
							value.putNull("RStartDate");
							value.putNull("REndDate");
						}
						
						// The database is opened for this single update and closed right after.
						// The row is matched by its GUIDKey.
						DBAdapter Dbadapter = new DBAdapter(context , DBAdapter.m_PlannerDB);
						Dbadapter.open();
						Dbadapter.update("Activity", value, "GUIDKey= ? ", m_MultiAdapter.getItem(position).getGuid());
						Dbadapter.close();	
						
						FunctionUtils func=new FunctionUtils(context , null);
						// WidgetUpdate runs after every status write.
						func.WidgetUpdate();
						
						// Reload in place when the item lies within one displayed period, otherwise ask for a full refresh
						Calendar sCal=Calendar.getInstance();
						Calendar eCal=Calendar.getInstance();
						sCal.setTimeInMillis(m_MultiAdapter.getItem(position).getStartTime());
						eCal.setTimeInMillis(m_MultiAdapter.getItem(position).getEndTime());
						// The checks compare the item's own start and end, not the displayed
						// period. For example, in week mode an item running from Saturday to the
						// next Monday spans two WEEK_OF_YEAR values, so it sends message 5 instead
						// of reloading in place.
						switch(CalculUtils.MODE_DAY){
						case 	0 :
							if(sCal.get(Calendar.YEAR)==eCal.get(Calendar.YEAR) &&  sCal.get(Calendar.DAY_OF_YEAR)==eCal.get(Calendar.DAY_OF_YEAR)){
								// An in-place reload refills the shared list, hands it back to the
								// adapter and redraws.
								setListArrayItem();
								m_MultiAdapter.setArrayListItem(m_ArrayList_Item , false);
								m_MultiAdapter.notifyDataSetChanged();
							}else{
								mHandler.sendEmptyMessage(5);
							}	
							break;
						case 	1 :
							if(sCal.get(Calendar.YEAR)==eCal.get(Calendar.YEAR) &&  sCal.get(Calendar.WEEK_OF_YEAR)==eCal.get(Calendar.WEEK_OF_YEAR)){
								setListArrayItem();
								m_MultiAdapter.setArrayListItem(m_ArrayList_Item , false);
								m_MultiAdapter.notifyDataSetChanged();
							}else{
								mHandler.sendEmptyMessage(5);
							}	
							break;
						case 	2 :
							if(sCal.get(Calendar.YEAR)==eCal.get(Calendar.YEAR) &&  sCal.get(Calendar.MONTH)==eCal.get(Calendar.MONTH)){
								setListArrayItem();
								m_MultiAdapter.setArrayListItem(m_ArrayList_Item , false);
								m_MultiAdapter.notifyDataSetChanged();
							}else{
								mHandler.sendEmptyMessage(5);
							}	
							break;
						}
		
						
		
						break;
						
					case R.id.listItem_level_select_A :
					case R.id.listItem_level_select_B :
					case R.id.listItem_level_select_C :
					case R.id.listItem_level_select_D :
					case R.id.listItem_level_select_notuse :
		
						v.setBackgroundDrawable(null);
		
						// This reuses the position variable declared in the status case above.
						// Java switch cases share one scope, so it is assigned here without a
						// declaration.
						position = (Integer) v.getTag();			
						m_MultiAdapter.setLevelSelectLayoutVisible(position , false);
		
						// Option A maps to 1 through D to 4, and notuse maps to 100. Unlike a
						// status change, only Level and ModifyTime are written.
						int level;
						if(v.getId() == R.id.listItem_level_select_A){
							level = 1;
						}else if(v.getId() == R.id.listItem_level_select_B){
							level = 2;
						}else if(v.getId() == R.id.listItem_level_select_C){
							level = 3;
						}else if(v.getId() == R.id.listItem_level_select_D){
							level = 4;
						}else{
							level = 100;
						}
							
						ContentValues leveltValue = new ContentValues();			
						leveltValue.put("Level", level);
						leveltValue.put("ModifyTime",System.currentTimeMillis());		
						
		
						DBAdapter LevelDbadapter = new DBAdapter(context , DBAdapter.m_PlannerDB);
						LevelDbadapter.open();
						LevelDbadapter.update("Activity", leveltValue, "GUIDKey= ? ", m_MultiAdapter.getItem(position).getGuid());
						LevelDbadapter.close();	
						
						func=new FunctionUtils(context , null);
						func.WidgetUpdate();
						
						// The same period test as for status decides between an in-place reload
						// and message 5.
						sCal=Calendar.getInstance();
						eCal=Calendar.getInstance();
						sCal.setTimeInMillis(m_MultiAdapter.getItem(position).getStartTime());
						eCal.setTimeInMillis(m_MultiAdapter.getItem(position).getEndTime());
						switch(CalculUtils.MODE_DAY){
						case 	0 :
							if(sCal.get(Calendar.YEAR)==eCal.get(Calendar.YEAR) &&  sCal.get(Calendar.DAY_OF_YEAR)==eCal.get(Calendar.DAY_OF_YEAR)){
								setListArrayItem();
								m_MultiAdapter.setArrayListItem(m_ArrayList_Item , false);
								m_MultiAdapter.notifyDataSetChanged();
							}else{
								mHandler.sendEmptyMessage(5);
							}	
							break;
						case 	1 :
							if(sCal.get(Calendar.YEAR)==eCal.get(Calendar.YEAR) &&  sCal.get(Calendar.WEEK_OF_YEAR)==eCal.get(Calendar.WEEK_OF_YEAR)){
								setListArrayItem();
								m_MultiAdapter.setArrayListItem(m_ArrayList_Item , false);
								m_MultiAdapter.notifyDataSetChanged();
							}else{
								mHandler.sendEmptyMessage(5);
							}	
							break;
						case 	2 :
							if(sCal.get(Calendar.YEAR)==eCal.get(Calendar.YEAR) &&  sCal.get(Calendar.MONTH)==eCal.get(Calendar.MONTH)){
								setListArrayItem();
								m_MultiAdapter.setArrayListItem(m_ArrayList_Item , false);
								m_MultiAdapter.notifyDataSetChanged();
							}else{
								mHandler.sendEmptyMessage(5);
							}	
							break;
						}
		
		
						break;
						
					}
					break;
				// A cancelled gesture on a picker option clears its highlight without writing
				// anything.
				case MotionEvent.ACTION_CANCEL:
					switch(v.getId()){
						case R.id.listItem_status_select_plan :
						case R.id.listItem_status_select_processing :
						case R.id.listItem_status_select_complete :
						case R.id.listItem_status_select_cancel :
						case R.id.listItem_status_select_notuse :	
							v.setBackgroundDrawable(null);
							break;
							
						case R.id.listItem_level_select_A :
						case R.id.listItem_level_select_B :
						case R.id.listItem_level_select_C :
						case R.id.listItem_level_select_D :
						case R.id.listItem_level_select_notuse :				
							v.setBackgroundDrawable(null);
							break;				
					}
					break;
			}
			return true;
		}
	};
	/**
	 * Rebuilds the header and the item list from mCal and MODE_DAY. It re-attaches the header
	 * touch listeners each time, sets mStarttime and mEndtime, and then queries the activities
	 * that overlap that range.
	 */
	public void setListArrayItem() {
		
		
		m_ArrayList_Item.clear();
		LinearLayout date_text_layout=(LinearLayout)m_Layout.findViewById(R.id.date_text_layout);
		date_text_layout.setOnTouchListener(TouchListener);	
		G9ElipsizedTextView anniversary_layout=(G9ElipsizedTextView)m_Layout.findViewById(R.id.anniversary_layout);
		anniversary_layout.setOnTouchListener(TouchListener);
		
		TextView m_date_text = (TextView)m_Layout.findViewById(R.id.date_text);
		TextView m_lunardate_text=(TextView)m_Layout.findViewById(R.id.lunardate_text);
		
		
		String top_date=null;
		// Works on a copy truncated to midnight, so every period starts at 00:00:00.000 and mCal
		// itself is left unchanged.
		Calendar cal=(Calendar)mCal.clone();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		FunctionUtils func=new FunctionUtils(context , null);
		
		m_date_text.setTextColor(0xFF000000);
		// This static text is cleared before the checkAnniversary calls below and read back into
		// m_anniversaryStr after them. The order clear, check, read must be kept.
		FunctionUtils.m_AnniandNationalHolidayText="";
		switch(CalculUtils.MODE_DAY){
		case 	0 :			
			top_date=CalculUtils.getDateString(this.context, cal.getTimeInMillis() ,false, true ,true, true, true, false);

			String lunardate=CalculUtils.getDateString(this.context, cal.getTimeInMillis() , true, true, true, true, false, false);
			if(lunardate !=null && lunardate.length()>0 && G9Activity.G9_ShowLunarCalendar == true){
				m_lunardate_text.setText(lunardate);
				m_lunardate_text.setVisibility(View.VISIBLE);
			}else{
				m_lunardate_text.setVisibility(View.GONE);
			}
			// Calendar months are zero-based, so 1 is added before passing the month. The returned
			// flag turns the date text red.
			boolean isHoliday=func.checkAnniversary(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), mAnniversaryArrayList);
			m_date_text.setTextColor(0xFF000000);
			m_anniversaryStr=FunctionUtils.m_AnniandNationalHolidayText;
			
			if(isHoliday){
				m_date_text.setTextColor(0xFFD43333);
			}
			
			// The day period runs from this midnight to the next midnight.
			mStarttime=cal.getTimeInMillis();
			cal.add(Calendar.DAY_OF_MONTH, 1);
			mEndtime=cal.getTimeInMillis();
			
			break;
		case 	1 :
			// Move back to the Sunday that starts the week
			cal.add(Calendar.DATE,-(cal.get(Calendar.DAY_OF_WEEK)-1));
			// The week starts at Sunday midnight. For example, a Wednesday has DAY_OF_WEEK 4, so 3
			// days are subtracted above.
			mStarttime=cal.getTimeInMillis();
			Calendar s_temp_cal=(Calendar)cal.clone();
			top_date=CalculUtils.getDateString(this.context, cal.getTimeInMillis() ,false, true ,true, true, false, false);
			
			// Adding 6 days reaches Saturday. The header reads "start ~ end (week)", and mEndtime
			// is Saturday plus one day, which is the following Sunday midnight.
			cal.add(Calendar.DATE,6);
			Calendar e_temp_cal=(Calendar)cal.clone();
			top_date+=" ~ "+CalculUtils.getDateString(this.context, cal.getTimeInMillis() ,false, false ,true, true, false, false);
			top_date+=" ("+cal.get(Calendar.WEEK_OF_YEAR)+")";	
			e_temp_cal.add(Calendar.DAY_OF_MONTH, 1);
			mEndtime=e_temp_cal.getTimeInMillis();
			
			m_lunardate_text.setVisibility(View.GONE);
			// All seven days of the week are checked, collecting their anniversary text into the
			// shared static string.
			for(int i=0;i<7;i++){
				func.checkAnniversary(s_temp_cal.get(Calendar.YEAR), s_temp_cal.get(Calendar.MONTH)+1,s_temp_cal.get(Calendar.DAY_OF_MONTH),mAnniversaryArrayList);
				s_temp_cal.add(Calendar.DAY_OF_MONTH,1);
			}
			m_anniversaryStr=FunctionUtils.m_AnniandNationalHolidayText;
			
			m_date_text.setTextColor(0xFF000000);
			break;
		case 	2 :
			// The header text is taken before the day is moved to the 1st, so it uses mCal's own
			// date.
			top_date=CalculUtils.getDateString(this.context, cal.getTimeInMillis() ,false, true ,true, false, false, false);

			// The month period runs from the 1st at midnight to the 1st of the next month.
			cal.set(Calendar.DAY_OF_MONTH,1);
			mStarttime=cal.getTimeInMillis();
			cal.add(Calendar.MONTH, 1);
			mEndtime=cal.getTimeInMillis();
			
			m_lunardate_text.setVisibility(View.GONE);
			Calendar s_temp_cal2=(Calendar)mCal.clone();
			s_temp_cal2.set(Calendar.DAY_OF_MONTH ,1);
			Calendar e_temp_cal2=(Calendar)s_temp_cal2.clone();
			e_temp_cal2.add(Calendar.MONTH,1);
			e_temp_cal2.add(Calendar.DAY_OF_MONTH,-1);
			
		
			// The loop allows up to 32 steps but stops once the day wraps back to 1. For example,
			// a 30-day month checks exactly 30 days.
			for(int i=0;i<32;i++){
				func.checkAnniversary(s_temp_cal2.get(Calendar.YEAR), s_temp_cal2.get(Calendar.MONTH)+1,s_temp_cal2.get(Calendar.DAY_OF_MONTH),mAnniversaryArrayList);
				s_temp_cal2.add(Calendar.DAY_OF_MONTH,1);
				if(s_temp_cal2.get(Calendar.DAY_OF_MONTH)==1){
					break;
				}
			}
			m_anniversaryStr=FunctionUtils.m_AnniandNationalHolidayText;
			m_date_text.setTextColor(0xFF000000);
			break;
		}
		
		// For display, each "∮ " separator becomes a line break.
		anniversary_layout.setText(m_anniversaryStr.replaceAll("∮ ", "\n"));
		m_date_text.setText(top_date);
		
		
		
		
		
		boolean statuscancelvisible;
		String tmpStatusCalcel;
		// The complete and cancel settings follow the same rule as the column settings: null or
		// anything other than "item_off" means visible.
		tmpStatusCalcel = m_FileManager.getSettingFile("Listview_Item_Status_Cancel");
		if(tmpStatusCalcel == null){
			statuscancelvisible=true;			
		}else{
			if(tmpStatusCalcel.equals("item_off")){
				statuscancelvisible=false;
			}else{
				statuscancelvisible=true;	
			}
		}
		
		boolean statuscompletevisible;
		String tmpStatusComplete;
		tmpStatusComplete = m_FileManager.getSettingFile("Listview_Item_Status_Complete");
		if(tmpStatusComplete == null){
			statuscompletevisible=true;			
		}else{
			if(tmpStatusComplete.equals("item_off")){
				statuscompletevisible=false;
			}else{
				statuscompletevisible=true;	
			}
		}	
		
		DBAdapter tmpAdapter = new DBAdapter(this.context , DBAdapter.m_PlannerDB);
		tmpAdapter.open();
		String sql;
		Cursor cursor;
		
		// The first placeholder binds STARTDATE < mEndtime and the second ENDDATE > mStarttime,
		// which together test for overlap. For a day period, an item from 22:00 the previous day
		// to 01:00 matches, while one ending exactly at midnight does not.
		String[] args=new String[2];
		args[0]=String.valueOf(mEndtime);
		args[1]=String.valueOf(mStarttime);
		
		// Hiding completed items adds STATUS != 3 and hiding cancelled items adds STATUS != 4.
		// Every variant lists only categories 1, 3, 4, 5 and 6.
		if(statuscancelvisible == true && statuscompletevisible == true){
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY IN (1,3,4,5,6) ORDER BY " + mSort;
			cursor = tmpAdapter.rawQuery(sql, args);
		}else if(statuscancelvisible == true && statuscompletevisible == false){
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY IN (1,3,4,5,6) AND ACTIVITY.STATUS != 3 ORDER BY " + mSort;
			cursor = tmpAdapter.rawQuery(sql, args);
		}else if(statuscancelvisible == false && statuscompletevisible == true){
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY IN (1,3,4,5,6) AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;
			cursor = tmpAdapter.rawQuery(sql, args);
		}else{
			sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.STARTDATE < ? AND ACTIVITY.ENDDATE > ? AND ACTIVITY.CATEGORY IN (1,3,4,5,6) AND ACTIVITY.STATUS != 3 AND ACTIVITY.STATUS != 4 ORDER BY " + mSort;
			cursor = tmpAdapter.rawQuery(sql, args);
		}
			
		// An empty result leaves the list empty, which setList then shows as the empty text.
		if(cursor != null){
			int cnt = cursor.getCount();
			if(cnt > 0){
				cursor.moveToFirst();
				
				String guid;
				String title;
				String pguid;
				String receiverNumber=null;
				long StartTime;
				long EndTime;
				int color;
				String date;
				int category;
				int settime;
				int status;
				boolean isLunar;
				
				
				for(int i = 0 ; i < cnt ; i++){					
					guid = cursor.getString(cursor.getColumnIndex("GUIDKey"));
					title = cursor.getString(cursor.getColumnIndex("Title"));
					
					// Show only the first non-blank line of the title
					String[] titles = title.split("[\r\n\u00A0]");
					// For example, "\n  Buy milk\nmore" becomes "Buy milk". If every part is
					// blank, the title is left as the original string.
					for(int j=0 ; j<titles.length ; j++){
						String titleTemp = titles[j].trim();
						if(titleTemp.length() > 0){
							title = titleTemp;
							break;
						}
					}
					
					pguid = cursor.getString(cursor.getColumnIndex("PGUID"));				
					// PColor comes from the outer-joined group row, so it has no matching group
					// value when PGUID matches no group.
					color = cursor.getInt(cursor.getColumnIndex("PColor"));
					
					category = cursor.getInt(cursor.getColumnIndex("Category"));
					StartTime = cursor.getLong(cursor.getColumnIndex("StartDate"));
					EndTime = cursor.getLong(cursor.getColumnIndex("EndDate"));
					settime = cursor.getInt(cursor.getColumnIndex("SetTime"));
					status = cursor.getInt(cursor.getColumnIndex("Status"));
					String mapAddress = cursor.getString(cursor.getColumnIndex("MapAddress"));
					// Any non-zero Lunar value counts as true.
					if(cursor.getInt(cursor.getColumnIndex("Lunar")) == 0){
						isLunar = false;
					}else{
						isLunar = true;
					}
					// Type 1 is always passed here, so the lunar flag reaches the date formatter
					// unchanged.
					date = getListItemDateStr(1 , StartTime , EndTime , settime ,isLunar);
					
					// Each item starts unchecked, with a null name and number and a setDB value of
					// 1.
					m_ArrayList_Item.add(new AlvoVioListItem(
							guid,   //dbkey
							null,   //name
							date,   //date
							title,  //title
							category,// category
							cursor.getInt(cursor.getColumnIndex("Level")), //level
							settime, //settime
							status, //status
							StartTime, //start_time
							EndTime, //end_time
							false,  //check
							pguid, //pguid
							receiverNumber, //number
							1, //setDB
							isLunar, // Lunar
							mapAddress, //MapAddress
							color)); //color
					
					// The loop is bounded by cnt, so it never moves past the last row.
					cursor.moveToNext();
				}
			}
			
			cursor.close();
		}
		
		// The database is closed only after the cursor has been closed.
		if(tmpAdapter != null){
			tmpAdapter.close();
		}
	}
	/**
	 * Types 1 and 2 keep the given lunar flag; any other type formats the date with lunar turned
	 * off.
	 */
	private String getListItemDateStr(int type , long stime , long etime  , int settime , boolean isLunar){
		String newDateStr;
		
		if(type == 1 || type ==2){
			newDateStr = CalculUtils.getDateStr(context, stime, etime ,settime ,isLunar);
		}else{
			newDateStr = CalculUtils.getDateStr(context, stime, etime ,settime , false);
		}
		
		return newDateStr;
	}
	
	/**
	 * Clears the adapter first and then the list that was given to it, and drops both references.
	 */
	public void destroyItem(){
		if(m_MultiAdapter != null){
			m_MultiAdapter.clear();
			m_MultiAdapter = null;
		}
		if(m_ArrayList_Item != null){
			m_ArrayList_Item.clear();
			m_ArrayList_Item = null;
		}
	}
}
