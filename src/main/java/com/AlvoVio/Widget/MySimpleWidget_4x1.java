/*
 * Handles every broadcast for the four-by-one daily widget: system lifecycle actions, buttons that
 * page the entry list or move the shown day, and taps that open the settings, register or main
 * screen. Each branch that changes what is shown ends in onUpdate, which packs the day offset and,
 * after a paging or day button, a start index into an intent for the UpdateWidget_4x1 service that
 * does the drawing. The day offset is the static adddate, shared by every instance of this
 * provider in the process. The paging fields belong to the instance and are read by onUpdate
 * within the same onReceive call that set them.
 */
package com.AlvoVio.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.AlvoVio.MainMenuActivity;
import com.AlvoVio.R;
import com.AlvoVio.Register.RegisterActivity;
import com.AlvoVio.Utils.CalculUtils;

import java.util.Calendar;

public class MySimpleWidget_4x1  extends AppWidgetProvider {
	/**
	 * How far one paging tap moves the list; onUpdate adds it to, or subtracts it from, the index
	 * the tapped button reported.
	 */
	private final int MAX_CONENT_CNT = 4;
	private int m_start_index = 0;
	/**
	 * Last custom action seen by this instance; onUpdate matches it against the paging and day
	 * actions to choose which START_INDEX, if any, to send.
	 */
	private String m_button_action; 
	
	/**
	 * Signed offset in days from today that the widget shows, for example -2 after two
	 * buttonBefore taps; every lifecycle broadcast resets it to 0, as does opening the register or
	 * main screen.
	 */
	public static int adddate = 0; 
	
	public MySimpleWidget_4x1() {
		super();
	}
 
	/**
	 * super.onReceive is never called, so the lifecycle callbacks are dispatched by hand below; an
	 * unmatched or null action does nothing.
	 */
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			adddate = 0; 
			
			Bundle extras = intent.getExtras();
			
			if (extras != null) {
				int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				
				// A missing or empty id array skips the refresh.
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
				}
			}
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			adddate = 0;
			
			Bundle extras = intent.getExtras();
			
			if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
				int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				// Only the single id under EXTRA_APPWIDGET_ID is forwarded, wrapped in a
				// one-element array.
				this.onDeleted(context, new int[] { appWidgetId });
			}
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			adddate = 0;
			
			this.onEnabled(context);
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			adddate = 0;
			
			this.onDisabled(context);
		}
		else if ("intent.action.widget.buttonSetting".equals(action)) {
			Intent intented = new Intent(context, SettingWidget.class);
			
			// NEW_TASK is required because the activity is started from a receiver context rather
			// than from an activity.
			intented.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intented.putExtra("WIDGET_TYPE", CalculUtils.WIDGET_TYPE_4X1);
			context.startActivity(intented);
		}
		else if ("intent.action.widget.buttonRegister".equals(action)) { 
			// 간이 등록 창 선택된 날짜 포함한 현재 날짜 전달 
			Calendar tempCal = Calendar.getInstance();
			
			// Shifts today by the day offset, so with adddate -1 the register screen gets
			// yesterday's year, zero-based month and day.
			tempCal.add(Calendar.DATE, adddate);
			
			Intent receivedIntent = new Intent(context, RegisterActivity.class);
			receivedIntent.putExtra("STARTMODE", 0);
			receivedIntent.putExtra("TYPE", 1);
			receivedIntent.putExtra("YEAR", tempCal.get(Calendar.YEAR));
			receivedIntent.putExtra("MONTH", tempCal.get(Calendar.MONTH));
			receivedIntent.putExtra("DATE",tempCal.get(Calendar.DATE));
			receivedIntent.putExtra("TITLE", context.getString(R.string.plan));
			receivedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			context.startActivity(receivedIntent);	
			
			adddate = 0;
			
			// Refreshes after the reset so the widget returns to today; null ids are passed and
			// onUpdate here does not read them.
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
		else if ("intent.action.widget.4x1.buttonUp".equals(action)) {
			m_button_action = action;
			// The button reports the index it was showing, and onUpdate moves it by one page: 8
			// becomes 4 for Up and 12 for Down, and 0 on Up gives -4 because nothing clamps it.
			m_start_index = intent.getIntExtra("BUTTON_EVENT_START_INDEX", 0);

			onUpdate(context, AppWidgetManager.getInstance(context), null);
		} 
		else if ("intent.action.widget.4x1.buttonDown".equals(action)) {
			m_button_action = action;
			m_start_index = intent.getIntExtra("BUTTON_EVENT_START_INDEX", 0);
			
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
		else if ("intent.action.widget.start.app.daily.list".equals(action)) { 
			// widget type 0: daily, view mode 0: list
			Intent receivedIntent = new Intent(context, MainMenuActivity.class);
			receivedIntent.putExtra("WIDGETTYPE", 0);
			receivedIntent.putExtra("VIEWMODE", 0);
			// Read before the reset below, so the main screen opens on the day the widget was
			// showing.
			receivedIntent.putExtra("ADDDATE", adddate);
			receivedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(receivedIntent); 
			
			adddate = 0;
			
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
		else if ("intent.action.widget.start.app.daily.table".equals(action)) { 
			// widget type 0: daily, view mode 1: table
			Intent receivedIntent = new Intent(context, MainMenuActivity.class);
			receivedIntent.putExtra("WIDGETTYPE", 0);
			receivedIntent.putExtra("VIEWMODE", 1);
			receivedIntent.putExtra("ADDDATE", adddate);
			receivedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(receivedIntent); 
			
			adddate = 0;
			
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
		else if ("intent.action.widget.4x1.buttonBefore".equals(action)) {
			// The action is recorded as well, so that onUpdate restarts the list at index 0 for
			// the new day.
			adddate -= 1;
			
			m_button_action = action; 
			
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
		else if ("intent.action.widget.4x1.buttonNext".equals(action)) {
			adddate += 1;
			
			m_button_action = action;
			
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
	}
 
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context, UpdateWidget_4x1.class);
		
		// START_INDEX is added only when m_button_action equals one of these four actions;
		// otherwise, for instance while it is still null, the intent has no START_INDEX extra.
		if ("intent.action.widget.4x1.buttonUp".equals(m_button_action)) {
			intent.putExtra("START_INDEX", m_start_index - MAX_CONENT_CNT);
		}
		else if ("intent.action.widget.4x1.buttonDown".equals(m_button_action)) {
			intent.putExtra("START_INDEX", m_start_index + MAX_CONENT_CNT);
		}
		else if ("intent.action.widget.4x1.buttonBefore".equals(m_button_action)) {
			intent.putExtra("START_INDEX", 0); 
		} 
		else if ("intent.action.widget.4x1.buttonNext".equals(m_button_action)) {
			intent.putExtra("START_INDEX", 0); 
		}
	 
		intent.putExtra("ADDDATE", adddate);
		// The service gets the offset on every call, including lifecycle updates, where it has
		// just been reset to 0.
		context.startService(intent); 
		super.onUpdate(context, appWidgetManager, appWidgetIds); 
	}	
	
}
