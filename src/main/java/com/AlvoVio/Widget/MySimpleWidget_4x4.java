/*
 * Receives broadcasts for the four-by-four monthly widget and either launches a screen or asks the
 * UpdateWidget_4x4 service to redraw. Here the static adddate counts months from the current one,
 * and the before and next buttons step it by one. The register tap turns the offset into a
 * concrete date; the list and table taps hand the raw offset to the main screen. Every refresh
 * goes through onUpdate, which sends the offset and, after a month change, a START_INDEX of 0.
 * There is no list paging, so no page size or start index field is kept.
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

public class MySimpleWidget_4x4  extends AppWidgetProvider {
	/**
	 * Set only by the month buttons, and read by onUpdate within the same call to decide whether
	 * to add START_INDEX.
	 */
	private String m_button_action; 
	
	/**
	 * Month offset from the current month, shared by all instances in the process; any lifecycle
	 * broadcast or screen launch resets it to 0.
	 */
	public static int adddate = 0; 
	
	public MySimpleWidget_4x4() {
		super();
	}
 
	/**
	 * Lifecycle callbacks are called by hand because super.onReceive is skipped.
	 */
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			adddate = 0; 
			
			Bundle extras = intent.getExtras();
			
			if (extras != null) {
				int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				
				// With no ids supplied, the update broadcast does nothing.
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
				// Passes the single deleted id on as a one-element array.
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
			
			// NEW_TASK lets the settings screen start from outside an activity.
			intented.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intented.putExtra("WIDGET_TYPE", CalculUtils.WIDGET_TYPE_4X4);
			context.startActivity(intented);
		}
		else if ("intent.action.widget.buttonRegister".equals(action)) { 
			// 간이 등록 창 선택된 날짜 포함한 현재 날짜 전달 
			Calendar tempCal = Calendar.getInstance();
			
			// Calendar.add clamps the day to the target month's length, so adding 1 month to
			// January 31 gives the last day of February.
			tempCal.add(Calendar.MONTH, adddate);
			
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
			
			// Refresh after the reset so the widget returns to the current month.
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
		else if ("intent.action.widget.start.app.monthly.list".equals(action)) { 
			// widget type 2: monthly, view mode 0: list
			Intent receivedIntent = new Intent(context, MainMenuActivity.class);
			receivedIntent.putExtra("WIDGETTYPE", 2);
			receivedIntent.putExtra("VIEWMODE", 0);
			// Here ADDDATE is a month count rather than days; it is sent before the reset.
			receivedIntent.putExtra("ADDDATE", adddate);
			receivedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(receivedIntent); 
			
			adddate = 0; 
			
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
		else if ("intent.action.widget.start.app.monthly.table".equals(action)) { 
			// widget type 2: monthly, view mode 1: table
			Intent receivedIntent = new Intent(context, MainMenuActivity.class);
			receivedIntent.putExtra("WIDGETTYPE", 2);
			receivedIntent.putExtra("VIEWMODE", 1);
			// Same handoff as the list branch, with view mode 1 for the table.
			receivedIntent.putExtra("ADDDATE", adddate);
			receivedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(receivedIntent); 
			
			adddate = 0; 
			
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
		else if ("intent.action.widget.4x4.buttonBefore".equals(action)) {
			// A month change is recorded so that onUpdate sends START_INDEX 0 with the new offset.
			adddate -= 1;
			
			m_button_action = action; 
			
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
		else if ("intent.action.widget.4x4.buttonNext".equals(action)) {
			adddate += 1;
			
			m_button_action = action;
			
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
	}
 
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context, UpdateWidget_4x4.class);
		
		// Both month buttons send the same START_INDEX of 0; for any other action the intent has
		// no START_INDEX extra.
		if ("intent.action.widget.4x4.buttonBefore".equals(m_button_action)) {
			intent.putExtra("START_INDEX", 0); 
		} 
		else if ("intent.action.widget.4x4.buttonNext".equals(m_button_action)) {
			intent.putExtra("START_INDEX", 0); 
		}
	 
		intent.putExtra("ADDDATE", adddate);
		// Every call, lifecycle updates included, carries the current month offset to the service.
		context.startService(intent); 
		super.onUpdate(context, appWidgetManager, appWidgetIds); 
	}
	
}
