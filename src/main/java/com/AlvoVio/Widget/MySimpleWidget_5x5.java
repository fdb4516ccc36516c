/*
 * Handles broadcasts for the 5x5 monthly widget, which has no list paging, only month navigation.
 * onReceive launches the settings, register or main screens, or moves the static adddate month
 * offset. It then calls onUpdate, which starts the UpdateWidget_5x5 service with ADDDATE and,
 * after a month change, START_INDEX 0. Launch branches pass the current offset along, then reset
 * it to 0, so the widget returns to the current month.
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

public class MySimpleWidget_5x5 extends AppWidgetProvider {
	
    /**
     * Holds the before or next action of the current onReceive so onUpdate knows to send
     * START_INDEX 0.
     */
    private String m_button_action;
    /**
     * Offset in months from the current month, shared by every instance of this class in the
     * process through the static field; reset to 0 by the lifecycle and launch branches.
     */
    public static int adddate = 0;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) { //acquire info from intent
                
                // A system update always brings the widget back to the current month.
                adddate = 0;
                
                Bundle extras = intent.getExtras();

                if(extras!=null) {
                        int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

                        // The refresh runs only when at least one widget id is named.
                        if(appWidgetIds != null && appWidgetIds.length > 0) {
                                this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                        }
                }
        } else if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) { //called when user remove widget from homescreen
                adddate = 0;
                
                Bundle extras = intent.getExtras();

                if(extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                        int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

                        // The single deleted id is wrapped in an array for onDeleted.
                        this.onDeleted(context, new int[]{appWidgetId});
                }
        } else if(AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) { //a first time widget is first created
                adddate = 0;
                
                this.onEnabled(context);
        } else if(AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) { //user remove last widget
                adddate = 0;
                
                this.onDisabled(context);
        }
        else if("intent.action.widget.buttonSetting".equals(action)) // 5x5 달력 전용 설정
        {
        	Intent buttonIntent = new Intent(context, SettingWidget.class);
    		// NEW_TASK is needed to start an activity from a receiver context.
    		buttonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	buttonIntent.putExtra("WIDGET_TYPE", CalculUtils.WIDGET_TYPE_5X5);
    		context.startActivity(buttonIntent);
        }
        else if("intent.action.widget.buttonRegister".equals(action))
        {
	        Calendar tempCal = Calendar.getInstance();
	        // Here the offset counts months, not days: with adddate 1, the date is the same day
	        // next month, and Calendar.add clamps an end-of-month day that does not exist in that
	        // month, so the 31st becomes the last day of a 30-day month.
	        tempCal.add(Calendar.MONTH, adddate);
	        
        	Intent buttonIntent = new Intent(context, RegisterActivity.class);
    		buttonIntent.putExtra("STARTMODE", 0);
    		buttonIntent.putExtra("TYPE", 1);
			buttonIntent.putExtra("YEAR",tempCal.get(Calendar.YEAR));
			// Calendar.MONTH is zero-based.
			buttonIntent.putExtra("MONTH",tempCal.get(Calendar.MONTH));
			buttonIntent.putExtra("DATE",tempCal.get(Calendar.DATE));
			buttonIntent.putExtra("TITLE",context.getString(R.string.plan));
    		buttonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		context.startActivity(buttonIntent);
    		
    		// The offset is cleared after being used, and the widget is refreshed to the current
    		// month.
    		adddate = 0;
    		this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
        else if("intent.action.widget.start.app.monthly.list".equals(action)) // 월간 리스트 화면으로 전환 시
        {
    		Intent buttonIntent = new Intent(context, MainMenuActivity.class);
    		buttonIntent.putExtra("WIDGETTYPE", 2);
    		buttonIntent.putExtra("VIEWMODE", 0);
    		// The month offset is passed before it is reset, so the main screen opens on the month
    		// being shown.
    		buttonIntent.putExtra("ADDDATE", adddate);
    		buttonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		context.startActivity(buttonIntent);
    		
    		adddate = 0;
    		this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
        else if("intent.action.widget.start.app.monthly.table".equals(action)) // 월간 테이블 화면으로 전환 시
        {
    		Intent buttonIntent = new Intent(context, MainMenuActivity.class);
    		buttonIntent.putExtra("WIDGETTYPE", 2);
    		buttonIntent.putExtra("VIEWMODE", 1);
    		buttonIntent.putExtra("ADDDATE", adddate);
    		buttonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		context.startActivity(buttonIntent);
    		
    		adddate = 0;
    		this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
        else if("intent.action.widget.5x5.buttonBefore".equals(action))
        {
        	// Moves the shown month back by one; negative values reach into past months without
        	// limit.
        	adddate--;
        	
        	m_button_action = action;
        	
        	this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
        else if("intent.action.widget.5x5.buttonNext".equals(action))
        {
        	adddate++;
        	
        	m_button_action = action;
        	
        	this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
	}

	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            Intent intent = new Intent(context, UpdateWidget_5x5.class);
            
            // Both month buttons send START_INDEX 0; on other refreshes no START_INDEX extra is
            // put.
            if("intent.action.widget.5x5.buttonBefore".equals(m_button_action))
            	intent.putExtra("START_INDEX", 0);
            else if("intent.action.widget.5x5.buttonNext".equals(m_button_action))
            	intent.putExtra("START_INDEX", 0);
            
            // Sent on every refresh so the service knows which month to draw.
            intent.putExtra("ADDDATE", adddate);
            
            context.startService(intent);
            
            super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
