/*
 * Lists the visible or selected calendars from the Android calendar content provider, then copies
 * the events of chosen calendars into the app's planner database as ActivityGroup and Activity
 * rows. Each constructor fills three parallel arrays (ids, names, colors) at once, and one index
 * names the same calendar in all of them and in the selection array later passed in.
 * copyGoogleCalendar keeps the selection, shows the optional progress dialog and starts a worker
 * thread that runs threadcopyCal and reports the outcome to the optional handler. threadcopyCal
 * walks each chosen calendar's events, skips rows already stored with the same sync id and sync
 * time, expands recurrence rules into one row per occurrence, and then updates or deletes single
 * occurrences that have their own exception rows.
 */
package com.AlvoVio.DBAdapter;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.AlvoVio.Calendar.LunarDate;
import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class GoogleCalendarDB implements CalendarsColumns,EventsColumns {
	/**
	 * Picks the provider column names: above 13 the calendar_-prefixed names are used, and below 8
	 * the events query leaves out the deleted filter.
	 */
	private final int SDK_VERSION = Build.VERSION.SDK_INT;
	private Context m_Context = null;
	/**
	 * Row count of the calendars query; it sizes CalID, CalName and CalColor.
	 */
	private int calcnt = 0;
	private int[] CalID;
	/**
	 * CalName is also used as the ActivityGroup GUIDKey, as the Activity PGUID and as the text
	 * appended to each copied description.
	 */
	private String[] CalName;
	private int[] CalColor;
	private Uri calendarsUri;
	private Uri eventsUri;
	/**
	 * Holds the selection from copyGoogleCalendar until the worker thread's run reads it.
	 */
	private boolean[] CalCheckitem;
	/**
	 * Stays null when the one-argument constructor is used, and run then sends no message.
	 */
	private Handler m_Handler;
	private ProgressDialog mPdProgress;
	
	/**
	 * The provider is queried here, so the name and id arrays are ready as soon as construction
	 * ends.
	 */
	public GoogleCalendarDB(Context context){
		m_Context = context;
		getGoogleCalendar();
	}
	
	public GoogleCalendarDB(Context context,Handler handler){
		m_Context = context;
		m_Handler = handler;
		getGoogleCalendar();
	}
	
	public void setDialogProgress(ProgressDialog dp){
		mPdProgress = dp;
	}
	
	/**
	 * Returns the field itself, not a copy, and it stays null if the calendars query returned no
	 * cursor.
	 */
	public String[] getCalendarName(){
		return CalName;
	}
	
	public int[] getCalendarID(){
		return CalID;
	}
	
	/**
	 * Fills the parallel arrays in cursor order. The returned array is the same one held in
	 * CalName, and neither constructor uses the return value.
	 */
	private String[] getGoogleCalendar (){
		calendarsUri = Uri.parse("content://com.android.calendar/calendars");
		eventsUri = Uri.parse("content://com.android.calendar/events");
		 
		String[] projection;
		String whereclause;
		// Both projections keep the same column order, so the fixed indexes read below work on
		// either branch. The filter uses visible on newer versions and selected on older ones, and
		// it always drops rows without a name.
		if(SDK_VERSION > 13 )
		{
			 projection = new String[] { "_id", 
					 "calendar_displayName", 
					 "calendar_access_level" ,
					 "calendar_color",
					 "name"};
			 
			 whereclause = "visible=1 and name is not null";
	
		}else{
			//SDK < 4.0则使用下面的代码
			 projection = new String[] { "_id", 
					 "displayName", 
					 "access_level" ,
					 "color",
					 "name"};
			 whereclause = "selected=1 and name is not null";
		}
         
         Cursor managedCursor = m_Context.getContentResolver().query(
        		 calendarsUri, projection, whereclause, null, null); 
		 
         // With a null cursor the arrays are never created, so the getters return null.
         if (managedCursor != null)
         {
           	   	 calcnt=managedCursor.getCount();
           	   	 CalID = new int [calcnt];
		    	 CalName = new String[calcnt];
		    	 CalColor = new int [calcnt];
	                 
	          	 if(managedCursor.moveToFirst())
	          	 {
		          	 // Column 3 is the color in both projections. The access-level column at index
		          	 // 2 is fetched but never read.
		          	 for(int i=0;i<calcnt;i++)
		          	 {
		          		//依projection的欄位順序讀取：_id, 名稱, 顏色
		          		CalID[i] = managedCursor.getInt(0);
					     CalName[i] = managedCursor.getString(1);
					     CalColor[i] = managedCursor.getInt(3);
					     managedCursor.moveToNext();
			          }
	          	 }
	          	 managedCursor.close();
             }else
             {
            	 Log.e("GoogleCalendar","no sync google calendar");
             }		
          return CalName;
	}
	
	/**
	 * The dialog is shown on the caller's thread and the copy runs on a new thread. If a handler
	 * was given, it receives message 19 when the copy returns, or 18 when it was rolled back.
	 */
	public void copyGoogleCalendar(boolean[] checkcalitem){
		CalCheckitem = checkcalitem;
		if(mPdProgress!=null)
			mPdProgress.show();
		Runnable r=new threadcopy();
        Thread t=new Thread(r);
        t.start();
		
	}

	/**
	 * Returns true only when every selected calendar was copied and the transaction was marked
	 * successful. checkcalitem is indexed like CalID and CalName, so an array longer than calcnt
	 * throws inside the try, and the whole copy rolls back.
	 */
	public boolean threadcopyCal(boolean[] checkcalitem)
	{
		boolean copied = false;
		DBAdapter Dbadapter = new DBAdapter(m_Context, DBAdapter.m_PlannerDB);
		Dbadapter.open();
		// One ContentValues is reused for every insert. For recurring events only GUIDKey,
		// StartDate and EndDate are overwritten between the rows of a series.
		ContentValues initialValues = new ContentValues();
		// Reused for the update or delete of single occurrences. Slot 0 holds the LIKE pattern and
		// slot 1 holds the instance start time.
		String[] whereclauseArgs = new String[2];
		//init cursor
		Cursor managedCursor = null;
		// Both values live outside the event loop, so a row without the matching columns keeps the
		// previous event's value. They start as null and 0.
		String m__SYNC_TIME = null;
		int m_islunar = 0;
		// One transaction covers every selected calendar. An exception in the loop skips
		// setTransactionSuccessful, so endTransaction rolls the whole copy back and false is
		// returned.
		Dbadapter.beginTransaction();
		try{
			for(int i=0;i<checkcalitem.length;i++)
			{
				if(checkcalitem[i] )
				{
					String whereclause;
					//SDK版本<8，不支援deleted的tag
					if(SDK_VERSION < 8)		
					{
						whereclause = "calendar_id=" + String.valueOf(CalID[i]);
					}else{
						whereclause = "deleted=0 and calendar_id=" + String.valueOf(CalID[i]);
					}

					// Each selected calendar gets a new query, so the previous calendar's cursor
					// is closed first.
					if(managedCursor != null)
						managedCursor.close();
					managedCursor = m_Context.getContentResolver().query(
							eventsUri, 
							null, 
							whereclause, 
							null, 
							null);       
					
					if(managedCursor != null )
					{
						int prop_id;
						// On an empty result getCount is 0, so the event loop below never touches
						// the cursor.
						managedCursor.moveToFirst();
						
						Calendar calDtstart = Calendar.getInstance();
						Calendar calDtend = Calendar.getInstance();
						Calendar repeatendcal = Calendar.getInstance();
						// Zero means the series is bounded by the repeatendcal date. A positive
						// value means the series stops after that many rows.
						int repeatcnt = 0;
						
						int calCount = managedCursor.getCount();
						
						//_sync_id
						prop_id = managedCursor.getColumnIndex("_sync_id");
						//沒有_sync_id欄位
						if(prop_id == -1 )	
						{
							Dbadapter.delete_calendar(CalName[i]);
						}
						
						for(int m=0;m<calCount;m++)
						{
							String m_TITLE, m_DESCRIPTION,m_EVENT_LOCATION,m_STATUS,m_EVENT_TIMEZONE,m_ALL_DAY, 
							m_RRULE ,m_DURATION,m_ORIGINAL_EVENT, m_ORIGINAL_INSTANCE_TIME,m__SYNC_ID;
							long m_DTSTART,m_DTEND;
							
							//Title
							prop_id=managedCursor.getColumnIndex("title");
							m_TITLE = managedCursor.getString(prop_id);
							//DESCRIPTION
							prop_id = managedCursor.getColumnIndex("description");
							m_DESCRIPTION = managedCursor.getString(prop_id);
							//地址：EVENT_LOCATION
							prop_id = managedCursor.getColumnIndex("eventLocation");
							m_EVENT_LOCATION = managedCursor.getString(prop_id);
							//STATUS
							prop_id = managedCursor.getColumnIndex("eventStatus");
							m_STATUS = managedCursor.getString(prop_id);
							//DTSTART
							prop_id = managedCursor.getColumnIndex("dtstart");
							m_DTSTART = managedCursor.getLong(prop_id);
							//DTEND
							prop_id = managedCursor.getColumnIndex("dtend");
							m_DTEND = managedCursor.getLong(prop_id);
					      
							//DURATION
							prop_id = managedCursor.getColumnIndex("duration");
							m_DURATION = managedCursor.getString(prop_id);
							//EVENT_TIMEZONE
							prop_id = managedCursor.getColumnIndex("eventTimezone");
							m_EVENT_TIMEZONE = managedCursor.getString(prop_id);
							//ALL_DAY
							prop_id = managedCursor.getColumnIndex("allDay");
							m_ALL_DAY = managedCursor.getString(prop_id);
							//時區修正
							if(m_EVENT_TIMEZONE != null)
							{
								TimeZone mOrgTZ = TimeZone.getTimeZone(m_EVENT_TIMEZONE);
								TimeZone mLocalTZ = TimeZone.getDefault();
								long OffsetOrg = mOrgTZ.getRawOffset();
								long OffsetLocal = mLocalTZ.getRawOffset();
								
								m_DTSTART= m_DTSTART -(OffsetLocal-OffsetOrg);
								m_DTEND= m_DTEND -(OffsetLocal-OffsetOrg);
							}
							//RRULE
							prop_id = managedCursor.getColumnIndex("rrule");
							m_RRULE = managedCursor.getString(prop_id);
							//original_id
							prop_id = managedCursor.getColumnIndex("original_id");
							//沒有original_id，使用originalEvent
							if (prop_id ==-1)
							{
								prop_id = managedCursor.getColumnIndex("originalEvent");		
							}
							m_ORIGINAL_EVENT = managedCursor.getString(prop_id);
							//ORIGINAL_INSTANCE_TIME
							prop_id = managedCursor.getColumnIndex("originalInstanceTime");
							m_ORIGINAL_INSTANCE_TIME = managedCursor.getString(prop_id);
							//_SYNC_ID
							prop_id = managedCursor.getColumnIndex("_sync_id");
							m__SYNC_ID = managedCursor.getString(prop_id);
							
							// The sync time comes from the first column present among sync_data5,
							// _sync_time and modified_time. If none exists, the previous value is
							// kept.
							prop_id = managedCursor.getColumnIndex("sync_data5");
							if(prop_id!=-1)
							{	
								m__SYNC_TIME=managedCursor.getString(prop_id);
							}else
							{
								//_SYNC_TIME
								prop_id = managedCursor.getColumnIndex("_sync_time");
								if(prop_id!=-1)
								{	
									m__SYNC_TIME=managedCursor.getString(prop_id);
								}else
								{
									//MODIFIED_TIME
									prop_id = managedCursor.getColumnIndex("modified_time");
									if(prop_id!=-1)
									{	
										m__SYNC_TIME=managedCursor.getString(prop_id);
									}
								}
							}
							//是否為農曆	
							prop_id = managedCursor.getColumnIndex("setLunar");
							if(prop_id != -1)
								m_islunar = managedCursor.getInt(prop_id);
							//已同步且未修改則跳過
							if(m__SYNC_ID!=null)
							{
								String[] wargs = new String[3];
								wargs[0] = CalName[i];
								wargs[1] = m__SYNC_ID;
								wargs[2] = m__SYNC_TIME;
								if( Dbadapter.count("Activity", "PGUID= ? and SYNC_ID= ? and SYNC_TIME= ? ",wargs)>0 )
								{
									// The cursor must be advanced before continue, because the
									// moveToNext at the bottom of the loop is skipped.
									managedCursor.moveToNext();
									continue;
								}else{	
									//刪除日期
									Dbadapter.delete_calendar(CalName[i],m__SYNC_ID);
								}
							} 
							
							//check activity group exists
							String[] pgardgs = new String[1];
							pgardgs[0] = CalName[i];
					   		int count = Dbadapter.count("ActivityGroup","GUIDKey= ? ", pgardgs);
					   		
					   		// The group row is created only once per calendar name, even though
					   		// this check runs for every event.
					   		if(count == 0 )
					   		{
					   			initialValues.clear();
					   			initialValues.put("Title", CalName[i]);
					   			initialValues.put("GUIDKey", CalName[i]);
					   			initialValues.put("ModifyTime", System.currentTimeMillis());
					   			// A color of 0 is replaced by a random RGB value, and the OR then
					   			// forces full alpha. Example: 0x3366CC becomes 0xFF3366CC. The
					   			// result is written back into CalColor, so later calls see the new
					   			// value.
					   			if(CalColor[i] == 0)
					   				CalColor[i] = Color.rgb((int)( Math.random()*256 ), (int)( Math.random()*256 ), (int)( Math.random()*256 ));
					   			CalColor[i] = 0xFF000000 | CalColor[i];
					   			initialValues.put("PColor", CalColor[i]);
					   			Dbadapter.insert_fixGuid("ActivityGroup", null, initialValues);
					   		}	
					   		// Cleared so the group's Title, GUIDKey and PColor do not carry into
					   		// the Activity row.
					   		initialValues.clear();
					   		
					   		if(m_TITLE == null)
					   			m_TITLE = m_Context.getString(R.string.st_noname);
					   		//沒有setoriginal.可能是父節點or單一event
					   		if(m_ORIGINAL_EVENT == null )
					   		{
					   			initialValues.put("Lunar", m_islunar );
					   			// An allDay of "0" sets SetTime to 1, and any other value sets 0.
					   			// A null allDay makes equals throw, and the outer catch then rolls
					   			// back the whole copy.
					   			if(m_ALL_DAY.equals("0"))
					   				initialValues.put("SetTime", 1 );
					   			else
					   				initialValues.put("SetTime", 0 );
					   			initialValues.put("Level", 100 );				
					   			initialValues.put("Status", 100 );
					   			initialValues.put("Alarm", 0 );
					   			initialValues.put("Category", 1 );
					   			initialValues.putNull("PhotoPath");
					   			initialValues.putNull("PhotoName"); 
			   		   			initialValues.putNull("Voicememo");		   		
			   		   			if(m_EVENT_LOCATION!=null && m_EVENT_LOCATION.length()>0)
			   		   				initialValues.put("MapAddress",m_EVENT_LOCATION); 
			   		   			else
			   		   				initialValues.putNull("MapAddress");
			   		   			initialValues.putNull("Map");		   		
						   		initialValues.put("Title_html", m_TITLE );
						   		initialValues.put("Title", m_TITLE );						   		
						   		// A non-empty description gets "<br>" and the calendar name
						   		// appended, and an empty or null one becomes just the name.
						   		// Example: "Lunch" in calendar Work becomes "Lunch<br>Work".
						   		if(m_DESCRIPTION !=null && m_DESCRIPTION.length()>0)	
						   			m_DESCRIPTION = m_DESCRIPTION.concat("<br>"+CalName[i]);
						   		else if(m_DESCRIPTION != null)
						   			m_DESCRIPTION = m_DESCRIPTION.concat(CalName[i]);
						   		else
						   			m_DESCRIPTION = CalName[i]; 
						   		initialValues.put("Content", m_DESCRIPTION); 
						   		initialValues.put("ModifyTime",System.currentTimeMillis());
						   		initialValues.put("PGUID", CalName[i] );
						   		initialValues.put("SYNC_ID", m__SYNC_ID );
						   		initialValues.put("SYNC_TIME", m__SYNC_TIME );
						   		initialValues.put("SYNC_EDIT", 1 );		
						   		
								// A one-off event becomes a single row through insert, with no
								// GUIDKey set in these values.
								if(m_RRULE == null) 
								{
									calDtstart.setTimeInMillis(m_DTSTART);
				                    calDtend.setTimeInMillis(m_DTEND);
				                    
					                // All-day times are pinned to 23:59:59 of the start day.
					                // Example: a start at day D 00:00:00 and an end at day D+1
					                // 00:00:00 become day D 23:59:59 for both, because the end's
					                // hour is set to 0 and one second is subtracted.
					                if(m_ALL_DAY.equals("1"))
									{	
					                	calDtstart.set(Calendar.HOUR_OF_DAY, 23);
					                  	calDtstart.set(Calendar.MINUTE, 59);
					                  	calDtstart.set(Calendar.SECOND, 59);
					                  	calDtend.set(Calendar.HOUR_OF_DAY, 0);
					                  	calDtend.add(Calendar.SECOND, -1);		                  	
					                }
					                initialValues.put("StartDate", calDtstart.getTimeInMillis() );
				   		            initialValues.put("EndDate",calDtend.getTimeInMillis() );
				   		            Dbadapter.insert("Activity", null, initialValues);	 
								}else
								{	
									int interval = 1;
									
									calDtstart.setTimeInMillis(m_DTSTART);
									int nextSET;
									// Without a duration the stored dtend gives the end time. With
									// one, the end is computed from the start below.
									if(m_DURATION== null)
									{
										if(m_ALL_DAY.equals("1"))
										{
											calDtstart.setTimeInMillis(m_DTSTART);
											calDtend.setTimeInMillis(m_DTEND);
											calDtstart.set(Calendar.HOUR_OF_DAY, 23);
						                  	calDtstart.set(Calendar.MINUTE, 59);
						                  	calDtstart.set(Calendar.SECOND, 59);
						                  	calDtend.set(Calendar.HOUR_OF_DAY, 0);
						                  	calDtend.add(Calendar.SECOND, -1);
										}else
										{
											calDtstart.setTimeInMillis(m_DTSTART);
											calDtend.setTimeInMillis(m_DTEND);
										}	
									}else
									{	
					                       if(m_ALL_DAY.equals("1"))
											{	
					                    	   	calDtstart.setTimeInMillis(m_DTSTART);
						                  		calDtstart.set(Calendar.HOUR_OF_DAY, 23);
						                  		calDtstart.set(Calendar.MINUTE, 59);
						                  		calDtstart.set(Calendar.SECOND, 59);
					                       }else
					                       {	
					                    	   calDtstart.setTimeInMillis(m_DTSTART);
					                       }	
					                       //計算結束時間
					                       String str = m_DURATION;
					                       calDtend = (Calendar)calDtstart.clone();
					                       int findstrSET=0;
					                       //往前找出單位前的數字
					                       if(str.contains("W"))  //W
					                       {	 
				                    		   findstrSET=str.indexOf("W");
					                       	   if(findstrSET>0)
					                       	   {  
					                       		   // The empty loop only moves nextSET back over
					                       		   // digits. When it exits, the digits run from
					                       		   // findstrSET-nextSET+1 up to findstrSET.
					                       		   for(nextSET=1;nextSET<findstrSET&&str.charAt(findstrSET-nextSET)>='0'&&str.charAt(findstrSET-nextSET)<='9';nextSET++)
					                       		   {
					                       		   }
					                       		   str = str.substring(findstrSET-nextSET+1,findstrSET);   
					                       		   calDtend.add(Calendar.DATE,(Integer.parseInt(str)-1)*7);
					                       		   str = m_DURATION;
					                    	   }					                      
					                       }       
					                    
					                       if(str.contains("D"))  //D
					                       {		                    		   
					                    		   findstrSET=str.indexOf("D");
					                    		   if(findstrSET>0)
					                        	   {
					                    			   for(nextSET=1;nextSET<findstrSET&&str.charAt(findstrSET-nextSET)>='0'&&str.charAt(findstrSET-nextSET)<='9';nextSET++)
					                    			   {
					                    			   }
					                    			   str = str.substring(findstrSET-nextSET+1,findstrSET);	                        					
					                    			   calDtend.add(Calendar.DATE,Integer.parseInt(str)-1);
					                    			   str = m_DURATION;
					                        	   }	                    		   
					                       }                  
					                    
					                       if(str.contains("H")) 
					                       {
					                        	   findstrSET=str.indexOf("H");
					                        	   if(findstrSET>0)
					                        	   {
					                        		   for(nextSET=1;nextSET<findstrSET&&str.charAt(findstrSET-nextSET)>='0'&&str.charAt(findstrSET-nextSET)<='9';nextSET++)
					                        		   {
					                        		   }
					                        		   str = str.substring(findstrSET-nextSET+1,findstrSET);	                        					
					                        		   calDtend.add(Calendar.HOUR_OF_DAY,Integer.parseInt(str)-1);
					                        		   str = m_DURATION;
					                        	   }
					                       }    
					                    
						                   if(str.contains("M")) 
						                   {   
						                	   findstrSET=str.indexOf("M");
				                        	   if(findstrSET>0)
				                        	   {
				                        		   for(nextSET=1;nextSET<findstrSET&&str.charAt(findstrSET-nextSET)>='0'&&str.charAt(findstrSET-nextSET)<='9';nextSET++)
				                        		   {
				                        		   }
				                        		   str = str.substring(findstrSET-nextSET+1,findstrSET);	                        					
				                        		   calDtend.add(Calendar.MINUTE,Integer.parseInt(str)-1);
				                        		   str = m_DURATION;
				                        	   }
						                   } 
						                   
						                   if(str.contains("S")) 
						                   {
						                	   	findstrSET=str.indexOf("S");
						                	   	if(findstrSET>0)
						                        {
						                        		for(nextSET=1;nextSET<findstrSET&&str.charAt(findstrSET-nextSET)>='0'&&str.charAt(findstrSET-nextSET)<='9';nextSET++)
						                        		{
						                        		}
						                        		calDtend.add(Calendar.SECOND,Integer.parseInt(str.substring(findstrSET-nextSET+1,findstrSET))-1);
					                        	}
					                       }
									}	
									String m_RRULE_TMP = m_RRULE;
					                // RRULE parts are separated by ';' and each part is checked on
					                // its own.
					                String[] aStr = m_RRULE_TMP.split(";");
					                //interval
					                if(m_RRULE_TMP.contains("INTERVAL"))
					                {	
						                for(nextSET=0;nextSET<aStr.length ;nextSET++)
						                {
						                	if(aStr[nextSET].contains("INTERVAL="))
					                  		{				                  		
					                  			// "INTERVAL=" has 9 characters, so substring(9) is
					                  			// the number. Example: "INTERVAL=2" gives 2.
					                  			interval =  Integer.parseInt(aStr[nextSET].substring(9));
					                  			break;
					                  		}
						                }
					                }
					                
					                if(m_RRULE_TMP.contains("UNTIL") || m_RRULE_TMP.contains("COUNT") )
					                {
					                    //until
					                    if(m_RRULE_TMP.contains("UNTIL"))
					                    {   
					                    	repeatcnt = 0;
					                    	// The time of day comes from the computed end. The
					                    	// date is then read from "UNTIL=YYYYMMDD…" at fixed
					                    	// offsets 6–10, 10–12 and 12–14, and the month is made
					                    	// zero-based.
					                    	repeatendcal.setTimeInMillis(calDtend.getTimeInMillis());
						                    for(nextSET=0;nextSET<aStr.length ;nextSET++)
							                {
							                	if(aStr[nextSET].contains("UNTIL="))
						                  		{				                  		
						                  			repeatendcal.set(Calendar.YEAR,Integer.parseInt(aStr[nextSET].substring(6,10)));
						                  			repeatendcal.set(Calendar.MONTH,Integer.parseInt(aStr[nextSET].substring(10,12))-1);
						                  			repeatendcal.set(Calendar.DATE,Integer.parseInt(aStr[nextSET].substring(12,14)));

						                  			break;
						                  		}
							                }
					                    }else
					                    {	
					                    	for(nextSET=0;nextSET<aStr.length ;nextSET++)
							                {
							                	if(aStr[nextSET].contains("COUNT="))
						                  		{
						                  			// "COUNT=" has 6 characters, so substring(6) is the
						                  			// number of occurrences.
						                  			repeatcnt =  Integer.parseInt(aStr[nextSET].substring(6));
						                  			break;
						                  		}
							                }
					                    }
					                }else
					                {	
					                	// Without UNTIL or COUNT the series is expanded up to the
					                	// fixed end set below.
					                	repeatcnt = 0;
					                	repeatendcal.setTimeInMillis(calDtend.getTimeInMillis());
					                	repeatendcal.set(Calendar.YEAR, CalculUtils.MAX_CALENDAR_YEAR);
					                	repeatendcal.set(Calendar.MONTH,Calendar.DECEMBER);
					                	repeatendcal.set(Calendar.DATE,31);		
					                }
					                
									//case: 每天
									if(m_RRULE_TMP.contains("DAILY"))
									{
										// A do-while always writes at least one row and then moves
										// start and end by interval days. Example: COUNT=3 with
										// INTERVAL=2 gives days d, d+2 and d+4.
										int cnt = 0;
										do{
											initialValues.put("GUIDKey", UUID.randomUUID().toString());
											initialValues.put("StartDate",calDtstart.getTimeInMillis() );
											initialValues.put("EndDate",calDtend.getTimeInMillis() );
											Dbadapter.insert_fixGuid("Activity", null, initialValues);
											cnt++;
											calDtstart.add(Calendar.DATE,interval);
											calDtend.add(Calendar.DATE,interval);
										}while(repeatcnt==0?calDtstart.compareTo(repeatendcal)<=0:cnt<repeatcnt);
									}else if(m_RRULE_TMP.contains("WEEKLY"))
									{
										int cnt = 0;
										Calendar tempstartcal = (Calendar)calDtstart.clone();
										Calendar tempendcal = (Calendar)calDtend.clone();
										int m_repeat_dayofweek = 0;
										int DayofWeek_Cnt=0;
										int[] DayofWeek_Val;
										// The bits run from SU=64 down to SA=1, so table position
										// p maps to Calendar.DAY_OF_WEEK p+1 (SUNDAY=1 …
										// SATURDAY=7).
										int[] DAYS_OF_WEEK_IN_HEXA = {64,32,16,8,4,2,1};			
										for(nextSET=0;nextSET<aStr.length;nextSET++)
										{
											if(aStr[nextSET].contains("BYDAY="))
											{
												if(aStr[nextSET].contains("SU"))
													m_repeat_dayofweek=m_repeat_dayofweek|DAYS_OF_WEEK_IN_HEXA[0];
												if(aStr[nextSET].contains("MO"))
													m_repeat_dayofweek=m_repeat_dayofweek|DAYS_OF_WEEK_IN_HEXA[1];    //MO
												if(aStr[nextSET].contains("TU"))
													m_repeat_dayofweek=m_repeat_dayofweek|DAYS_OF_WEEK_IN_HEXA[2];		//TU
												if(aStr[nextSET].contains("WE"))
													m_repeat_dayofweek=m_repeat_dayofweek|DAYS_OF_WEEK_IN_HEXA[3];  //WE
												if(aStr[nextSET].contains("TH"))
													m_repeat_dayofweek=m_repeat_dayofweek|DAYS_OF_WEEK_IN_HEXA[4];  //TH
												if(aStr[nextSET].contains("FR"))
													m_repeat_dayofweek=m_repeat_dayofweek|DAYS_OF_WEEK_IN_HEXA[5];  //FR
												if(aStr[nextSET].contains("SA"))
													m_repeat_dayofweek=m_repeat_dayofweek|DAYS_OF_WEEK_IN_HEXA[6]; //SA						
												break;
											}
										}
										// Weekdays are gathered in table order. Example:
										// BYDAY=MO,WE sets 32|8=40 and gives DayofWeek_Val {2,4}.
										DayofWeek_Val = new int[7];
							    		//check beyoil
										for(nextSET=0;nextSET<DAYS_OF_WEEK_IN_HEXA.length;nextSET++)
							    		{
							    			if(DAYS_OF_WEEK_IN_HEXA[nextSET] == (DAYS_OF_WEEK_IN_HEXA[nextSET] & m_repeat_dayofweek) )
							    			{
							    				DayofWeek_Val[DayofWeek_Cnt]=nextSET+1;
							    				DayofWeek_Cnt++;
							    			}
							    		}
										// Without BYDAY the series repeats on the start's weekday.
										if(DayofWeek_Cnt == 0)
											DayofWeek_Val[DayofWeek_Cnt++] = calDtstart.get(Calendar.DAY_OF_WEEK);
										if(repeatcnt==0)
										{	
											// Each listed weekday is handled as its own chain. The
											// copy moves to that weekday in the start's week,
											// which can be earlier than the start, and then steps
											// interval*7 days. Dates before the start are not
											// inserted, so with a Wednesday start and BYDAY=MO the
											// first Monday row comes one interval later.
											for(nextSET=0;nextSET<DayofWeek_Cnt;nextSET++)
								    		{
												if(DayofWeek_Val[nextSET] != tempstartcal.get(Calendar.DAY_OF_WEEK) )
												{
													int nextweek = DayofWeek_Val[nextSET] - tempstartcal.get(Calendar.DAY_OF_WEEK);
													tempstartcal.add(Calendar.DATE,nextweek);
													tempendcal.add(Calendar.DATE,nextweek);
												}
												while(tempstartcal.compareTo(repeatendcal)<=0)
												{	
													//滿足比對
													if(tempstartcal.compareTo(calDtstart) >= 0 )
													{
														initialValues.put("GUIDKey", UUID.randomUUID().toString());
														initialValues.put("StartDate",tempstartcal.getTimeInMillis() );
														initialValues.put("EndDate",tempendcal.getTimeInMillis() );
														Dbadapter.insert_fixGuid("Activity", null, initialValues);
														cnt++;
													}											
													tempstartcal.add(Calendar.DATE,interval*7);
													tempendcal.add(Calendar.DATE,interval*7);
												}
												// Reset to the series start so the next weekday's
												// chain begins from the same week.
												tempstartcal = (Calendar)calDtstart.clone();
												tempendcal = (Calendar)calDtend.clone();
								    		}
										}else{
											// Counted series walk one day at a time from the start
											// and insert a row on each listed weekday until
											// repeatcnt rows exist.
											while(cnt < repeatcnt)
											{
												//滿足比對
												if(tempstartcal.compareTo(calDtstart) >= 0 )
												{
													for(nextSET=0;nextSET< DayofWeek_Cnt;nextSET++)
										    		{
														if(DayofWeek_Val[nextSET] == tempstartcal.get(Calendar.DAY_OF_WEEK))
														{	
															initialValues.put("GUIDKey", UUID.randomUUID().toString());
															initialValues.put("StartDate",tempstartcal.getTimeInMillis() );
															initialValues.put("EndDate",tempendcal.getTimeInMillis() );
															Dbadapter.insert_fixGuid("Activity", null, initialValues);
															cnt++;											
														}
										    		}
												}											
												tempstartcal.add(Calendar.DATE,1);
												tempendcal.add(Calendar.DATE,1);
											}	
										}
									//case: 每月
									}else if ( m_RRULE_TMP.contains("MONTHLY") || m_RRULE_TMP.contains("YEARLY"))
									{	
										int cnt = 0;
										// The start-to-end span is kept and added to each
										// occurrence's start to get its end.
										Long seTerm = Long.valueOf(calDtend.getTimeInMillis()-calDtstart.getTimeInMillis());
										Calendar startdatecal = Calendar.getInstance();
										startdatecal.clear();
										startdatecal.set(calDtstart.get(Calendar.YEAR), calDtstart.get(Calendar.MONTH), calDtstart.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
										Long sTerm =  Long.valueOf(calDtstart.getTimeInMillis()-startdatecal.getTimeInMillis());
										
										Calendar tempcal = (Calendar)calDtstart.clone();				
										int ssYear, ssMonth, ssDay;
										ssYear = tempcal.get(Calendar.YEAR);
										ssMonth = tempcal.get(Calendar.MONTH);
										ssDay = tempcal.get(Calendar.DAY_OF_MONTH);
										boolean m_isweekfixselect=false;
										
										// BYDAY turns the rule into "nth weekday of the month".
										// Without it the same day number, or the same LunarDate
										// fields, repeats.
										if(m_RRULE_TMP.contains("BYDAY"))
											m_isweekfixselect=true;
										
										//農曆起始日期
										int lsYear,lsMonth,lsDay;
										boolean lsisLeaf;
								        LunarDate lsDate= LunarDate.toLunarDate(calDtstart.getTime());
								        lsYear = lsDate.getYear();
										lsMonth = lsDate.getMonth();
										lsDay = lsDate.getDay();
										lsisLeaf = lsDate.isLeaf();	
										boolean isException = false;
										if(!m_isweekfixselect)
										{	
											while(true)
											{
												//農曆異動
												if(m_islunar == 1)
												{
													// If the constructor throws, lsDate keeps its last
													// value and isException blocks the insert for this
													// pass. The month or year still advances.
													try{		
														lsDate = new LunarDate(lsYear,lsMonth,lsDay,lsisLeaf);
														} catch (Exception e) {
															isException = true;
														}
													Date tmpDate = lsDate.toSolarDate();
										            if(repeatcnt==0? tmpDate.compareTo(repeatendcal.getTime()) > 0 : cnt>=repeatcnt)
										            	break;
										            //日期未偏移才新增
										            if(lsDate.getDay() == lsDay && isException == false && lsisLeaf == lsDate.isLeaf() ){
										            	tempcal.setTime(tmpDate);
														// The hour, minute, second and millisecond of the
														// original start are copied onto the converted date.
														tempcal.set(Calendar.HOUR_OF_DAY, calDtstart.get(Calendar.HOUR_OF_DAY));
														tempcal.set(Calendar.MINUTE, calDtstart.get(Calendar.MINUTE));
														tempcal.set(Calendar.SECOND, calDtstart.get(Calendar.SECOND));		
														tempcal.set(Calendar.MILLISECOND, calDtstart.get(Calendar.MILLISECOND));
														initialValues.put("GUIDKey", UUID.randomUUID().toString());
														initialValues.put("StartDate",tempcal.getTimeInMillis() );
														initialValues.put("EndDate",tempcal.getTimeInMillis()+seTerm.longValue() );
														Dbadapter.insert_fixGuid("Activity", null, initialValues);
														cnt++;
													}		                       		           
										            if(m_RRULE_TMP.contains("MONTHLY"))
										            	lsMonth = lsMonth + interval;
										            else
										            	lsYear= lsYear + interval; 
										            isException = false;
												}else
												{	
													// Calendar is lenient, so overflowing values roll
													// forward, and set(y,m,d) keeps the start's time of
													// day. Example: a monthly series on the 31st that
													// hits a 30-day month lands on the 1st of the next
													// month, fails the day check below and is skipped.
													tempcal.set(ssYear, ssMonth, ssDay);  
										            if(repeatcnt==0 ? tempcal.compareTo(repeatendcal) > 0 : cnt >= repeatcnt )
										            	break;
										            //日期未偏移才新增
										            if(tempcal.get(Calendar.DAY_OF_MONTH) == ssDay )
										            {		                                 
														initialValues.put("GUIDKey", UUID.randomUUID().toString());
														initialValues.put("StartDate",tempcal.getTimeInMillis() );
														initialValues.put("EndDate",tempcal.getTimeInMillis()+seTerm.longValue() );
														Dbadapter.insert_fixGuid("Activity", null, initialValues);
														cnt++;
													}		                       		           
										            if(m_RRULE_TMP.contains("MONTHLY"))
										            	ssMonth = ssMonth + interval;
										            else
										            	ssYear= ssYear + interval; 
												}	
											}	
										}else	
										{	
											//第幾個星期幾
											int index;
											// index is the week number of the start's day, found
											// as ceil(day/7). Example: day 15 gives 15/7+1 = 3,
											// the third such weekday.
											if((tempcal.get(Calendar.DATE)%7) > 0)
												index = ((tempcal.get(Calendar.DATE)/7)+1);	
											else
												index = (tempcal.get(Calendar.DATE)/7);
											int yoil=tempcal.get(Calendar.DAY_OF_WEEK);
											
											while(true)
											{
												// From the 1st of the target month, the code moves
												// forward to the first day with weekday yoil and
												// then adds (index-1) weeks.
												tempcal.set(ssYear,ssMonth,1);
												
												if(tempcal.get(Calendar.DAY_OF_WEEK) > yoil ) 
													tempcal.add(Calendar.DATE, (7-(tempcal.get(Calendar.DAY_OF_WEEK)-yoil)));
												else if (tempcal.get(Calendar.DAY_OF_WEEK)<yoil)
													tempcal.add(Calendar.DATE, (yoil-tempcal.get(Calendar.DAY_OF_WEEK) ));
												tempcal.add(Calendar.DATE, ((index-1)*7) );
												
												if(repeatcnt==0? tempcal.compareTo(repeatendcal) > 0 : cnt >= repeatcnt )
									            	 break;
									            // The week number is computed again for the result.
									            // A fifth weekday that does not exist rolls into the
									            // next month with a different index and is skipped.
									            if(((tempcal.get(Calendar.DATE)%7) > 0 && index == (tempcal.get(Calendar.DATE)/7)+1 ) || ((tempcal.get(Calendar.DATE)%7) <= 0 && index == (tempcal.get(Calendar.DATE)/7)))
									            {                 
													initialValues.put("GUIDKey", UUID.randomUUID().toString());
													initialValues.put("StartDate",tempcal.getTimeInMillis() );
													initialValues.put("EndDate",tempcal.getTimeInMillis()+seTerm.longValue() );
													Dbadapter.insert_fixGuid("Activity", null, initialValues);
													cnt++;
												}		                       		           
									            if(m_RRULE_TMP.contains("MONTHLY"))
									            	ssMonth = ssMonth + interval;
									            else
									            	ssYear= ssYear + interval;
											}		
										}
									}
								}
					   		}else
					   		{
					   			// The parent key is the text after the last '/' in the parent
					   			// reference, or the whole string if there is no '/'.
					   			String key = m_ORIGINAL_EVENT.substring(m_ORIGINAL_EVENT.lastIndexOf("/")+1);
					   			// The instance time is shifted and adjusted like the stored start dates.
					   			if(m_ORIGINAL_INSTANCE_TIME != null)
					   			{
					   				long m_instance = Long.parseLong(m_ORIGINAL_INSTANCE_TIME);
					   				if(m_EVENT_TIMEZONE != null)
					   					m_instance = m_instance -(TimeZone.getDefault().getRawOffset()-TimeZone.getTimeZone(m_EVENT_TIMEZONE).getRawOffset());
					   				// All-day instance times are moved to 23:59:59 to match the
					   				// StartDate values stored for all-day series rows. This lets
					   				// the equality below find them.
					   				if(m_ALL_DAY.equals("1"))
					   				{
					   					Calendar instcal = Calendar.getInstance();
					   					instcal.setTimeInMillis(m_instance);
					   					instcal.set(Calendar.HOUR_OF_DAY, 23);
					   					instcal.set(Calendar.MINUTE, 59);
					   					instcal.set(Calendar.SECOND, 59);
					   					m_instance = instcal.getTimeInMillis();
					   				}
					   				m_ORIGINAL_INSTANCE_TIME = String.valueOf(m_instance);
					   			}
					   			//eventStatus=1時更新該次事件
					   			if(m_STATUS.equals("1"))	
					   			{			
					   				initialValues.clear();		
					   				initialValues.put("Lunar", 0 );
						   			if(m_ALL_DAY.equals("0"))
						   				initialValues.put("SetTime", 1 );
						   			else
						   				initialValues.put("SetTime", 0 );
						   			initialValues.put("StartDate", m_DTSTART);		   		
						   			initialValues.put("EndDate", m_DTEND);	
						   			initialValues.put("Level", 100 );				
						   			initialValues.put("Status", 100 );
						   			initialValues.put("Alarm", 0 );
						   			initialValues.put("Category", 1 );
						   			initialValues.putNull("PhotoPath");
						   			initialValues.putNull("PhotoName"); 
				   		   			initialValues.putNull("Voicememo");		   		
				   		   			initialValues.putNull("MapAddress");
				   		   			initialValues.putNull("Map");		   		
							   		initialValues.put("Title_html", m_TITLE );
							   		initialValues.put("Title", m_TITLE );						   		
							   		if(m_DESCRIPTION !=null && m_DESCRIPTION.length()>0)	
							   			m_DESCRIPTION = m_DESCRIPTION.concat("<br>"+CalName[i]);
							   		else if(m_DESCRIPTION != null)
							   			m_DESCRIPTION = m_DESCRIPTION.concat(CalName[i]);
							   		else
							   			m_DESCRIPTION = CalName[i]; 
							   		initialValues.put("Content", m_DESCRIPTION); 
							   		initialValues.put("ModifyTime",System.currentTimeMillis());
							   		initialValues.put("PGUID", CalName[i] );
							   		initialValues.put("SYNC_ID", m__SYNC_ID );
							   		initialValues.put("SYNC_TIME", m__SYNC_TIME );
							   		initialValues.put("SYNC_EDIT", 1 );	
							   									   				   		
							   		// The LIKE pattern matches any SYNC_ID that contains the key,
							   		// together with an exact StartDate.
							   		whereclauseArgs[0] = "%"+key+"%";
				   		            whereclauseArgs[1] = m_ORIGINAL_INSTANCE_TIME;
				   		            Dbadapter.update("Activity", initialValues, "SYNC_ID LIKE ? and StartDate = ? ", whereclauseArgs);			   			
					   			}else if(m_STATUS.equals("2"))
					   			{
					   				//刪除取消的單次事件
					   				whereclauseArgs[0] = "%"+key+"%";
					   	            whereclauseArgs[1] = m_ORIGINAL_INSTANCE_TIME;
					   	            Dbadapter.delete("Activity", "SYNC_ID LIKE ? and StartDate = ? ",whereclauseArgs);
					   			}
					   		}
				   		        			   		
							managedCursor.moveToNext();
						}
					}
				}
			}	
			// Reached only when no exception was thrown, which lets endTransaction commit instead
			// of rolling back.
			Dbadapter.setTransactionSuccessful();
			copied = true;
		}catch(Exception e)
		{
		}
	        
		// endTransaction runs on both outcomes, and the cursor and adapter are closed before the
		// result is returned.
		Dbadapter.endTransaction();
		if(managedCursor!=null)
			managedCursor.close();
		Dbadapter.close();
		
		return copied;
	}
	
	/**
	 * mh_google_calendar_import_ok is sent when the copy was committed, and
	 * mh_google_calendar_import_error when it was rolled back.
	 */
	class threadcopy implements Runnable {
		public void run(){			
			// CalCheckitem is read when the thread starts running. The message is sent from this
			// worker thread, and the handler delivers it on its own looper.
			boolean copied = threadcopyCal(CalCheckitem);
			if(m_Handler !=null)
				m_Handler.sendEmptyMessage(copied ? G9Activity.mh_google_calendar_import_ok : G9Activity.mh_google_calendar_import_error);
		}
   }
}
