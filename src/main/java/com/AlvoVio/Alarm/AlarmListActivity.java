/*
 * Lists the alarms that are due up to the "ALARMTIME" value passed in the launching intent.
 * setList builds one row for each T_Alarm row whose ACTIVITY row is found, reading the activity's
 * fields and its group colour. Tapping a row opens the plan in ViewerActivity or shows an
 * anniversary dialog, and both paths then call deleteAlarmListItem to remove that alarm from
 * T_Alarm and from the list. The status and level buttons inside a row write straight to the
 * Activity table. Whenever the list ends up empty, the notification with id
 * R.string.alarm_service_started is cancelled and the activity finishes.
 */
package com.AlvoVio.Alarm;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.AlvoVio.CustomDialog.CustomDialog;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.ListAdapter.AlvoVioListItem;
import com.AlvoVio.ListAdapter.AlvoVioMultiAdapter;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;
import com.AlvoVio.Viewer.ViewerActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AlarmListActivity extends G9Activity
{
	private ListView m_ListView;
	private TextView m_empty;
	private AlvoVioMultiAdapter m_MultiAdapter = null;
	/**
	 * Backing list that the adapter shares. A row's position in the list is the index used by
	 * deleteAlarmListItem and by the touch handlers.
	 */
	private ArrayList<AlvoVioListItem> m_ArrayList_Item = new ArrayList<AlvoVioListItem>();
	
	private Context mContext;
	private Intent intent;
	/**
	 * Cutoff time in milliseconds. Every T_Alarm row at or before it counts as due.
	 */
	private Long alarmtime;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmlist_activity);

		intent = getIntent();
		// Defaults to 0 when the extra is missing, and setList then treats that as nothing due and
		// finishes.
		alarmtime = intent.getLongExtra("ALARMTIME", 0);
		
		mContext = this; 
		
		// initView must run before setList, because setList uses m_ListView and m_empty.
		initView();
		setList();
	}

	protected void onDestroy() { super.onDestroy(); }

	private void initView()
	{
		FrameLayout m_btn_left = (FrameLayout) findViewById(R.id.top_left_btn);
		m_btn_left.setVisibility(View.GONE);

		FrameLayout m_btn_right = (FrameLayout) findViewById(R.id.top_right_btn);
		m_btn_right.setVisibility(View.GONE);

		LinearLayout m_bg_layout = (LinearLayout) findViewById(R.id.title_bg_img_layout);
		m_bg_layout.setBackgroundColor(Color.BLACK);

		TextView m_title_tv = (TextView) findViewById(R.id.top_title_text);
		m_title_tv.setText(getString(R.string.alarm));
		
		Button m_alldismiss_bt = (Button) findViewById(R.id.alarmlist_alldismiss);
		m_alldismiss_bt.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				
				DBAdapter m_DBAdapter = new DBAdapter(mContext, DBAdapter.m_PlannerDB);
				m_DBAdapter.open();
				
				// Deletes every alarm at or before the cutoff, not only the rows shown. Alarms due
				// later than the cutoff are kept.
				m_DBAdapter.delete("T_Alarm", "AlarmTime <= ? ", String.valueOf(alarmtime));

				m_DBAdapter.close();
				
				m_ArrayList_Item.clear();
				// Empties the adapter too, so the list draws nothing while the activity finishes.
				m_MultiAdapter.setArrayListItem(m_ArrayList_Item, false);
				
				NotificationManager NM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
				// The cancel matches the notification by the numeric value of
				// R.string.alarm_service_started, so the code that posts it must use that same id.
				NM.cancel(R.string.alarm_service_started); 

				finish();
			}
			
		});

		m_empty = (TextView) findViewById(R.id.empty);
		m_ListView = (ListView) findViewById(R.id.listView);
	}
	
	private void setList()
	{
		DBAdapter m_DBAdapter;
		Cursor cursor_alarm = null;
		Cursor cursor = null;
		
		m_DBAdapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
		m_DBAdapter.open();

		// A cutoff of 0 (no extra) skips the query, leaves the list empty and reaches the finish
		// at the end.
		if(alarmtime > 0)
		{
			// Ascending order puts the oldest due alarm first in the list.
			cursor_alarm = m_DBAdapter.selectAllSimple(
					"T_Alarm", 
					"AlarmTime <= ? ",
					String.valueOf(alarmtime),
					null,null,"AlarmTime ASC ");

			// Cleared so that calling setList again does not add the rows twice.
			m_ArrayList_Item.clear();

			if (cursor_alarm != null)
			{
				int alarmcnt = cursor_alarm.getCount();

				if(alarmcnt>0)
				{

					cursor_alarm.moveToFirst();

					boolean IsAnniversary;
					String[] params;

					// The cursor is moved by hand at the bottom of the loop. That step runs even
					// when no ACTIVITY row matches, so alarms of missing activities are skipped
					// and never shown.
					for(int i=0;i<alarmcnt;i++)
					{
						IsAnniversary = false;

						// CATEGORY_ALRAM_ANNIVERSARY marks an anniversary alarm. Its row shows a
						// date and an optional alarm time instead of plan details.
						if(cursor_alarm.getInt(cursor_alarm.getColumnIndex("AlarmCategory")) == CalculUtils.CATEGORY_ALRAM_ANNIVERSARY)
							IsAnniversary = true;

						// The alarm's PGUID is the ACTIVITY key used for the join lookup.
						params = new String[]{
								cursor_alarm.getString(cursor_alarm.getColumnIndex("PGUID"))
						};

						// activity row joined with its group's colour
						String sql = "SELECT ACTIVITY.*, ACTIVITYGROUP.PCOLOR FROM ACTIVITY LEFT OUTER JOIN ACTIVITYGROUP ON ACTIVITY.PGUID = ACTIVITYGROUP.GUIDKEY WHERE ACTIVITY.GUIDKEY =  ?";

						// Closes the previous iteration's lookup before the variable is reused.
						// The last one is closed after the loop.
						if(cursor != null)
							cursor.close();
						cursor = m_DBAdapter.rawQuery(sql, params);

						if (cursor != null)
						{
							int cnt = cursor.getCount();

							if(cnt > 0)
							{
								String GUIDKey = null;
								String PGUIDKey = null;
								int level = 0;
								int pcolor = 0;
								int settime = 0;
								int status = 0;	

								String title = null;
								long startDate = 0;
								long endDate = 0;
								boolean lunar = false;

								String gdate;
								String chkalarm;

								String mapAddress = null;
								String receiverNumber = null;

								// The item's GUID is the T_Alarm key, which deleteAlarmListItem
								// deletes by. The PGUID is the ACTIVITY key, used for updates and
								// by the viewer.
								GUIDKey = cursor_alarm.getString(cursor_alarm.getColumnIndex("GUIDKey"));

								cursor.moveToFirst();

								if(IsAnniversary)
								{
									PGUIDKey = cursor.getString(cursor.getColumnIndex("GUIDKey"));
									title = cursor.getString(cursor.getColumnIndex("Title"));

									Calendar startcal = Calendar.getInstance();							
									startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));

									// A Lunar value of 1 passes true as the first flag of
									// getDateString. All other arguments are the same in both
									// branches.
									if(cursor.getInt(cursor.getColumnIndex("Lunar")) == 1)
										gdate = CalculUtils.getDateString(mContext,startcal.getTimeInMillis(),true,true,
												true,true,true,false);
									else 
										gdate = CalculUtils.getDateString(mContext,startcal.getTimeInMillis(),false,true,
												true,true,true,false);

									int isHoliday = 0;
									int category = cursor.getInt(cursor.getColumnIndex("Category"));

									// Only a category above 3 sets the holiday flag. For example,
									// category 4 gives 1, while category 3 gives 0 but still opens
									// the dialog, because the click handler tests for 3 or above.
									if(category>3)
										isHoliday = 1;

									chkalarm = null;

									// When Alarm is above 0, the short-format time of StartDate
									// becomes the alarm base time. Otherwise it stays null and the
									// dialog leaves that line out.
									if(cursor.getInt(cursor.getColumnIndex("Alarm")) > 0)
									{
										SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT);
										chkalarm = dateFormat.format(new Date(startcal.getTimeInMillis()));
									}

									// Anniversary rows use -1 for level, settime and status, 0 for
									// both dates and pcolor 0, because the joined group colour is
									// not read in this branch.
									m_ArrayList_Item.add(new AlvoVioListItem(
											GUIDKey,     		/*GUID*/
											null, 				/*Alarm_GUID*/
											gdate,      		/*time*/
											title,				/*title*/
											category,		    /*category*/
											-1,					/*level*/
											-1,					/*settime*/
											-1,					/*status*/	
											0,					/*startdate*/
											0,					/*enddate*/
											false,				/*update*/
											PGUIDKey,			/*PGUID*/
											null,				/*PDA*/
											6, 					/*repeat*/
											isHoliday,			/*holiday*/
											chkalarm,			/*alarmbasetime*/
											pcolor				/*pcolor*/));

								}else
								{
									// Plan rows take their colour from the joined ACTIVITYGROUP
									// row.
									pcolor = cursor.getInt(cursor.getColumnIndex("PColor"));
									PGUIDKey = cursor.getString(cursor.getColumnIndex("GUIDKey"));
									level = cursor.getInt(cursor.getColumnIndex("Level"));
									title = cursor.getString(cursor.getColumnIndex("Title"));

									startDate = cursor.getLong(cursor.getColumnIndex("StartDate"));
									endDate = cursor.getLong(cursor.getColumnIndex("EndDate"));
									if(cursor.getInt(cursor.getColumnIndex("Lunar")) != 0)
										lunar = true;

									settime = cursor.getInt(cursor.getColumnIndex("SetTime"));
									status = cursor.getInt(cursor.getColumnIndex("Status"));
									
									int category = cursor.getInt(cursor.getColumnIndex("Category"));

									mapAddress = cursor.getString(cursor.getColumnIndex("MapAddress"));

									// Builds the time text from the start, end, settime and lunar
									// values.
									gdate = CalculUtils.getDateStr(
											mContext, startDate, endDate, settime, lunar);

									// This constructor form takes the receiver number, which stays
									// null here, and the lunar flag plus the map address in place
									// of the holiday and alarm-time arguments.
									m_ArrayList_Item.add(new AlvoVioListItem(
											GUIDKey,     		/*GUID*/
											null, 				/*Alarm_GUID*/
											gdate,      		/*time*/
											title,				/*title*/
											category,			/*category*/
											level,				/*level*/
											settime,			/*settime*/
											status,				/*status*/
											startDate,    		/*startdate*/
											endDate,    		/*enddate*/
											false,				/*update*/
											PGUIDKey,    		/*PGUID*/
											receiverNumber, 	/*receiverNumber*/
											1, 					/*repeat*/
											lunar, 				/*lunar*/
											mapAddress,	 		/*mapaddress*/
											pcolor));			/*pcolor*/
								}
							}
						}
						cursor_alarm.moveToNext();
					}
				}
				cursor_alarm.close();
			}

			// Closes the last ACTIVITY lookup, which the loop leaves open.
			if(cursor != null)
				cursor.close();
			if(cursor_alarm != null)
				cursor_alarm.close();

			// The adapter wraps the same list object. Later changes to m_ArrayList_Item are pushed
			// to it through setArrayListItem.
			m_MultiAdapter = new AlvoVioMultiAdapter(
					mContext, 
					R.layout.list_item, 
					m_ArrayList_Item, 
					false, 
					1, 
					ListItemTouchListener, 
					false);

			m_ListView.setAdapter(m_MultiAdapter);
			m_ListView.setOnItemClickListener(OnItemClickListner);

			// The empty text replaces the list when no row was built.
			if (m_ArrayList_Item.size() == 0) 
			{
				m_ListView.setVisibility(ListView.GONE);
				m_empty.setVisibility(TextView.VISIBLE);
			} else
			{
				m_ListView.setVisibility(ListView.VISIBLE);	
				m_empty.setVisibility(TextView.GONE);
			}
		}
		else
		{
			m_ListView.setVisibility(ListView.GONE);	
			m_empty.setVisibility(TextView.VISIBLE);
		}

		m_DBAdapter.close();

		// Also reached when the cutoff was 0. Finishing here means the screen never stays open
		// with nothing to show.
		if(m_ArrayList_Item.size() == 0){
			NotificationManager NM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
			NM.cancel(R.string.alarm_service_started);
			
			finish();
		}
	}

	protected void onResume() 
	{
		super.onResume();

		// Redraws rows, for example after returning from ViewerActivity. The adapter is null only
		// if setList did not build it.
		if(m_MultiAdapter != null)
			m_MultiAdapter.notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener OnItemClickListner = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// The click sound plays only for rows that have a GUID or a title.
			if(m_MultiAdapter.getItem(position).getGuid() != null ||
					m_MultiAdapter.getItem(position).getTitle() != null)
				view.playSoundEffect(SoundEffectConstants.CLICK);

			// Items with category 3 or above get the info dialog. Lower categories open the plan
			// viewer.
			if(m_MultiAdapter.getItem(position).getCategory()>=3)
				showAnniversaryInfoDialog(position);
			else
			{
				Intent intent = new Intent(mContext, ViewerActivity.class);
				// The plan is opened by its ACTIVITY key, not by the alarm key.
				intent.putExtra("GUID",m_MultiAdapter.getItem(position).getPGUID());
				intent.putExtra("TITLE", getString(R.string.plan));
				intent.putExtra("TYPE", 1);
				intent.putExtra("FROM_SEARCH", true);
				startActivity(intent);

				// The alarm row is deleted as soon as the viewer starts. If it was the last row,
				// this activity finishes behind the viewer.
				deleteAlarmListItem(position);
			}
		}
	};

	private View.OnTouchListener ListItemTouchListener = new View.OnTouchListener()
	{
		// On DOWN an option button is highlighted grey. On UP the action runs. On CANCEL the
		// highlight is cleared. Returning true consumes every event on each view this listener is
		// attached to.
		public boolean onTouch(View view, MotionEvent event) 
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:

					switch(view.getId())
					{
					case R.id.listItem_status_select_plan:
					case R.id.listItem_status_select_processing:
					case R.id.listItem_status_select_complete:
					case R.id.listItem_status_select_cancel:
					case R.id.listItem_status_select_notuse:
					case R.id.listItem_level_select_A:
					case R.id.listItem_level_select_B:
					case R.id.listItem_level_select_C:
					case R.id.listItem_level_select_D:
					case R.id.listItem_level_select_notuse:
						view.setBackgroundColor(0xffb4b4b4);
						break;

					default:
						break;
					}    			

					break;

				case MotionEvent.ACTION_UP:

					view.playSoundEffect(SoundEffectConstants.CLICK);

					ContentValues m_args;
					DBAdapter m_DBAdapter;

					switch(view.getId())
					{
					case R.id.listItem_status_layout:

						// Only one picker is open at a time. If the level picker is showing, a tap
						// on status closes it (position -1) instead of opening the status picker.
						if(m_MultiAdapter.getLevel_select_layout_visible_state())
								m_MultiAdapter.setLevelSelectLayoutVisible(-1, false);								
						else
						{
							// The view's tag must hold the row position as an Integer. A null tag
							// throws when it is unboxed.
							int position = (Integer)view.getTag();
							m_MultiAdapter.setStatusSelectLayoutVisible(position, !m_MultiAdapter.getStatus_select_layout_visible_state());
						}

						m_MultiAdapter.notifyDataSetChanged();

						break;

					case R.id.listItem_level_layout:

						// Mirror of the status case. An open status picker is closed first.
						if(m_MultiAdapter.getStatus_select_layout_visible_state())
							 m_MultiAdapter.setStatusSelectLayoutVisible(-1, false);					 
						else
						{
							int position = (Integer)view.getTag();
							m_MultiAdapter.setLevelSelectLayoutVisible(position, !m_MultiAdapter.getLevel_select_layout_visible_state());
						}
						
						m_MultiAdapter.notifyDataSetChanged();	

						break;

					case R.id.listItem_status_select_plan:
					case R.id.listItem_status_select_processing:
					case R.id.listItem_status_select_complete:
					case R.id.listItem_status_select_cancel:
					case R.id.listItem_status_select_notuse:

						view.setBackgroundDrawable(null);

						int position = (Integer)view.getTag();

						m_MultiAdapter.setStatusSelectLayoutVisible(position, false);						

						// Each status button sets its STATUS_* code; 100 is not used.
						int status = 100;

						if(view.getId() == R.id.listItem_status_select_plan)
							status = STATUS_PLAN;
						else if(view.getId() == R.id.listItem_status_select_processing)
							status = STATUS_PROCESSING;
						else if(view.getId() == R.id.listItem_status_select_complete)
							status = STATUS_DONE;
						else if(view.getId() == R.id.listItem_status_select_cancel)
							status = STATUS_CANCEL;
						else
							status = 100;
						
						m_args = new ContentValues();
						m_args.put("ModifyTime", System.currentTimeMillis());
						m_args.put("Status", status);

						// PROCESSING stamps RStartDate with now and clears REndDate. DONE stamps
						// REndDate and keeps RStartDate. Any other status clears both.
						if(status == STATUS_PROCESSING)
						{
							m_args.put("RStartDate", System.currentTimeMillis());
							m_args.putNull("REndDate");
						}
						else if(status == STATUS_DONE)
							m_args.put("REndDate", System.currentTimeMillis());
						else
						{
							m_args.putNull("RStartDate");
							m_args.putNull("REndDate");
						}

						m_DBAdapter = new DBAdapter(mContext, DBAdapter.m_PlannerDB);
						m_DBAdapter.open();
						// Writes to the activity by its PGUID, so the T_Alarm row is left
						// unchanged.
						m_DBAdapter.update("Activity", m_args, 
								"GUIDKey= ? ", m_MultiAdapter.getItem(position).getPGUID());

						m_DBAdapter.close();
						
						FunctionUtils func = new FunctionUtils(mContext, null);
						// Refreshes the home widgets so they pick up the database change.
						func.WidgetUpdate();

						// Also updates the in-memory item, so the redraw shows the new status
						// without reloading from the database.
						m_MultiAdapter.getItem(position).setStatus(status);

						m_MultiAdapter.notifyDataSetChanged();

						break;

					case R.id.listItem_level_select_A:
					case R.id.listItem_level_select_B:
					case R.id.listItem_level_select_C:
					case R.id.listItem_level_select_D:
					case R.id.listItem_level_select_notuse:

						view.setBackgroundDrawable(null);

						int position_level = (Integer)view.getTag();

						m_MultiAdapter.setLevelSelectLayoutVisible(position_level, false);						

						int level = 100;

						// Buttons A to D map to levels 1 to 4. The notuse button stores 100.
						if(view.getId() == R.id.listItem_level_select_A)
							level = 1;
						else if(view.getId() == R.id.listItem_level_select_B)
							level = 2;
						else if(view.getId() == R.id.listItem_level_select_C)
							level = 3;
						else if(view.getId() == R.id.listItem_level_select_D)
							level = 4;
						else
							level = 100;
						m_args = new ContentValues();
						m_args.put("ModifyTime", System.currentTimeMillis());
						m_args.put("Level", level);

						m_DBAdapter = new DBAdapter(mContext, DBAdapter.m_PlannerDB);
						m_DBAdapter.open();
						m_DBAdapter.update("Activity", m_args, 
								"GUIDKey= ? ", m_MultiAdapter.getItem(position_level).getPGUID());

						m_DBAdapter.close();					
						
						FunctionUtils func1 = new FunctionUtils(mContext, null);
						func1.WidgetUpdate();

						// Keeps the shown item in step with the row just written.
						m_MultiAdapter.getItem(position_level).setLevel(level);

						m_MultiAdapter.notifyDataSetChanged();

						break;						
					}

					break;

				case MotionEvent.ACTION_CANCEL:

					switch(view.getId()){

					case R.id.listItem_status_select_plan:
					case R.id.listItem_status_select_processing:
					case R.id.listItem_status_select_complete:
					case R.id.listItem_status_select_cancel:
					case R.id.listItem_status_select_notuse:
					case R.id.listItem_level_select_A:
					case R.id.listItem_level_select_B:
					case R.id.listItem_level_select_C:
					case R.id.listItem_level_select_D:
					case R.id.listItem_level_select_notuse:

						view.setBackgroundDrawable(null);

						break;
					}
					break;
			}
			return true;
		}
	};
	
	private void showAnniversaryInfoDialog(int pos)
	{
		final int position = pos;
		
		// Dialog text is the title, a blank line, the date text built in setList, and then the
		// alarm base time line when there is one.
		String aniv_text = m_MultiAdapter.getItem(position).getTitle() 
				+ "\r\n\r\n" + m_MultiAdapter.getItem(position).getTime();

		if(m_MultiAdapter.getItem(position).getAlarmBaseTime() != null)
			aniv_text += "\r\n" + getString(R.string.st_alarm_base_time)
			+ " : " + m_MultiAdapter.getItem(position).getAlarmBaseTime();

		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);

		customBuilder.setTitle(getString(R.string.anniversary))
		.setIcon(R.drawable.main_icon_anniversary)
		.setTitleBgColor(0xff539f00)
		.setMessage(aniv_text)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Acknowledging the dialog removes that alarm from T_Alarm and from the list. If
				// that empties the list, the activity finishes.
				deleteAlarmListItem(position);

				if(m_MultiAdapter != null)
					m_MultiAdapter.notifyDataSetChanged();
			}
		});

		Dialog dialog = customBuilder.create();
		// swallow the back key so the dialog can only be closed with OK
		dialog.setOnKeyListener(new Dialog.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					switch (keyCode)
					{
					case KeyEvent.KEYCODE_BACK:
						return true;
					}
				}
				return false;
			}
		});
		dialog.show();
	}
	
	/**
	 * Deletes by the item's GUID, the T_Alarm key, and then removes the item at that position.
	 * Later items shift down: removing position 0 of three items makes the old position 1 the new
	 * 0.
	 */
	private void deleteAlarmListItem(int position)
	{
		DBAdapter m_DBAdapter = new DBAdapter(mContext, DBAdapter.m_PlannerDB);
		m_DBAdapter.open();
		m_DBAdapter.delete("T_Alarm", "GUIDKey= ? ", m_MultiAdapter.getItem(position).getGuid());
		m_DBAdapter.close();		

		m_ArrayList_Item.remove(position);
		// Pushes the shortened list into the adapter so the list redraws without the removed row.
		m_MultiAdapter.setArrayListItem(m_ArrayList_Item, false);
		
		// Removing the last alarm cancels the notification and closes the screen, the same as the
		// dismiss-all button.
		if(m_ArrayList_Item.size() == 0){
			NotificationManager NM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
			NM.cancel(R.string.alarm_service_started);

			finish();
		}
	}
}
