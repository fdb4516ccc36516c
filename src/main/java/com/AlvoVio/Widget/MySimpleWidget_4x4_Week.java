/*
 * Serves the four-by-four weekly widget: lifecycle broadcasts, week navigation, and taps that open
 * the settings, register or main screen. The static adddate counts weeks from the current one; the
 * before and next buttons step it by one and then call onUpdate. onUpdate forwards the offset to
 * the UpdateWidget_4x4_Week service, adding a START_INDEX of 0 after a week change. Launching the
 * register or main screen hands over the offset, resets it, and redraws the widget for the current
 * week.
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

public class MySimpleWidget_4x4_Week extends AppWidgetProvider {
	/**
	 * Remembers the last week-navigation action, which onUpdate reads in the same call to decide
	 * whether to add START_INDEX.
	 */
	private String m_button_action; 
	
	/**
	 * Offset in whole weeks, shared across instances; it returns to 0 on lifecycle broadcasts and
	 * after any screen launch.
	 */
	public static int adddate = 0; 
	
	public MySimpleWidget_4x4_Week() { 
		super(); 
	}

	/**
	 * onReceive replaces the base dispatch, so each lifecycle callback is invoked in its own
	 * branch below.
	 */
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			adddate = 0; 
			
			Bundle extras = intent.getExtras();
			
			if (extras != null) {
				int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				
				// Skips the refresh when the update broadcast carries no ids.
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
				// The single deleted id is wrapped in an array for onDeleted.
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
			
			// NEW_TASK is needed to start an activity from this non-activity context.
			intented.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intented.putExtra("WIDGET_TYPE", CalculUtils.WIDGET_TYPE_4X4_WEEK);
			context.startActivity(intented);
		}
		else if ("intent.action.widget.buttonRegister".equals(action)) { 
			// 간이 등록 창 선택된 날짜 포함한 현재 날짜 전달 
			Calendar tempCal = Calendar.getInstance();
			
			// The week count is converted to days: adddate -2 moves today back 14 days, giving the
			// same weekday two weeks earlier.
			tempCal.add(Calendar.DATE, adddate * 7);
			
			Intent receivedIntent = new Intent(context, RegisterActivity.class);
			receivedIntent.putExtra("STARTMODE", 0);
			receivedIntent.putExtra("TYPE", 1);
			receivedIntent.putExtra("YEAR", tempCal.get(Calendar.YEAR));
			receivedIntent.putExtra("MONTH", tempCal.get(Calendar.MONTH));
			receivedIntent.putExtra("DATE", tempCal.get(Calendar.DATE));
			receivedIntent.putExtra("TITLE", context.getString(R.string.plan));
			receivedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			context.startActivity(receivedIntent);	
			
			adddate = 0;
			
			// Refresh after the reset so the widget shows the current week again.
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
		else if ("intent.action.widget.start.app.weekly.list".equals(action)) { 
			// widget type 1: weekly, view mode 0: list
			Intent receivedIntent = new Intent(context, MainMenuActivity.class);
			receivedIntent.putExtra("WIDGETTYPE", 1);
			receivedIntent.putExtra("VIEWMODE", 0);
			// The raw week count is passed, not days, and it is read before the reset.
			receivedIntent.putExtra("ADDDATE", adddate);
			receivedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(receivedIntent); 
			
			adddate = 0; 
			
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
		else if ("intent.action.widget.start.app.weekly.table".equals(action)) { 
			// widget type 1: weekly, view mode 1: table
			Intent receivedIntent = new Intent(context, MainMenuActivity.class);
			receivedIntent.putExtra("WIDGETTYPE", 1);
			receivedIntent.putExtra("VIEWMODE", 1);
			// Identical to the list branch except for view mode 1.
			receivedIntent.putExtra("ADDDATE", adddate);
			receivedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(receivedIntent); 
			
			adddate = 0; 
			
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
		else if ("intent.action.widget.4x4.week.buttonBefore".equals(action)) {
			// Recording the action makes onUpdate send START_INDEX 0 with the new week.
			adddate -= 1;
			
			m_button_action = action; 
			
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
		else if ("intent.action.widget.4x4.week.buttonNext".equals(action)) {
			adddate += 1;
			
			m_button_action = action;
			
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
	}
 
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context, UpdateWidget_4x4_Week.class);
		
		// Both week buttons map to START_INDEX 0; any other recorded action, or none, leaves the
		// extra unset.
		if ("intent.action.widget.4x4.week.buttonBefore".equals(m_button_action)) {
			intent.putExtra("START_INDEX", 0); 
		} 
		else if ("intent.action.widget.4x4.week.buttonNext".equals(m_button_action)) {
			intent.putExtra("START_INDEX", 0); 
		}
	 
		intent.putExtra("ADDDATE", adddate);
		// The service gets the current week offset on every refresh.
		context.startService(intent); 
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
}
