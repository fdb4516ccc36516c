/*
 * Handles broadcasts for the 5x2 widget in the same way as the 5x1 provider, but it refreshes
 * through UpdateWidget_5x2, and each paging step is eight entries. onReceive either launches an
 * activity or changes the shared adddate day offset and the recorded button action, then calls
 * onUpdate. onUpdate derives START_INDEX from the recorded action and start index, adds ADDDATE,
 * and starts the update service. After the offset is passed to the register or main screens, it is
 * reset to 0 and the widget is refreshed to today.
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

public class MySimpleWidget_5x2 extends AppWidgetProvider {
	
    /**
     * Paging step for this layout: each up or down press moves the start index by eight entries.
     */
    final private int MAX_CONENT_CNT = 8;
    
    /**
     * Records which paging or day button triggered the current onReceive, so the onUpdate call in
     * the same branch can pick the START_INDEX value.
     */
    private String m_button_action;
    /**
     * Start index taken from the up or down broadcast; it defaults to 0 when the extra is absent.
     */
    private int m_start_index = 0;
    /**
     * Day offset from today, shared through the static field by every instance of this class in
     * the process; negative values are past days.
     */
    public static int adddate = 0;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) { //acquire info from intent
                
                // Any system update resets the view to today.
                adddate = 0;
                
                Bundle extras = intent.getExtras();

                if(extras!=null) {
                        int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

                        // A null or empty id array skips the refresh entirely.
                        if(appWidgetIds != null && appWidgetIds.length > 0) {
                                this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                        }
                }
        } else if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) { //called when user remove widget from homescreen
                adddate = 0;
                
                Bundle extras = intent.getExtras();

                if(extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                        int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

                        // Only the one id from EXTRA_APPWIDGET_ID is forwarded, wrapped in an
                        // array.
                        this.onDeleted(context, new int[]{appWidgetId});
                }
        } else if(AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) { //a first time widget is first created
                adddate = 0;
                
                this.onEnabled(context);
        } else if(AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) { //user remove last widget
                adddate = 0;
                
                this.onDisabled(context);
        }
        else if("intent.action.widget.buttonSetting".equals(action))
        {
        	Intent buttonIntent = new Intent(context, SettingWidget.class);
    		// Required when starting an activity from a receiver context.
    		buttonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	buttonIntent.putExtra("WIDGET_TYPE", CalculUtils.WIDGET_TYPE_5X2);
    		context.startActivity(buttonIntent);
        }
        else if("intent.action.widget.buttonRegister".equals(action))
        {
	        // Shown day is today shifted by adddate days; for adddate -1 the register screen opens
	        // on yesterday.
	        Calendar tempCal = Calendar.getInstance();
	        tempCal.add(Calendar.DATE, adddate);
	        
        	Intent buttonIntent = new Intent(context, RegisterActivity.class);
    		buttonIntent.putExtra("STARTMODE", 0);
    		buttonIntent.putExtra("TYPE", 1);
			buttonIntent.putExtra("YEAR",tempCal.get(Calendar.YEAR));
			// Zero-based month value, as Calendar.MONTH returns it.
			buttonIntent.putExtra("MONTH",tempCal.get(Calendar.MONTH));
			buttonIntent.putExtra("DATE",tempCal.get(Calendar.DATE));
			buttonIntent.putExtra("TITLE",context.getString(R.string.plan));
    		buttonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		context.startActivity(buttonIntent);
    		
    		// Clears the offset once the date has been passed on, then refreshes so the widget
    		// shows today again.
    		adddate = 0;
    		this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
        else if("intent.action.widget.5x2.buttonUp".equals(action))
        {
        	m_button_action = action;
        	
        	// Paging uses whatever start index the broadcast carries, so the list position travels
        	// with each button press.
        	m_start_index = intent.getIntExtra("BUTTON_EVENT_START_INDEX", 0); // default value 0
        	this.onUpdate(context, AppWidgetManager.getInstance(context), null);

        }
        else if("intent.action.widget.5x2.buttonDown".equals(action))
        {
        	m_button_action = action;
        	
        	m_start_index = intent.getIntExtra("BUTTON_EVENT_START_INDEX", 0); // default value 0
            this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
        else if("intent.action.widget.start.app.daily.list".equals(action)) // 일간 리스트 화면으로 전환 시
        {
    		Intent buttonIntent = new Intent(context, MainMenuActivity.class);
    		buttonIntent.putExtra("WIDGETTYPE", 0);
    		buttonIntent.putExtra("VIEWMODE", 0);
    		// Sent before the reset below, so the app opens on the day the widget displayed.
    		buttonIntent.putExtra("ADDDATE", adddate);
    		buttonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		context.startActivity(buttonIntent);
    		
    		adddate = 0;
    		this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
        else if("intent.action.widget.start.app.daily.table".equals(action)) // 일간 테이블 화면으로 전환 시
        {
    		Intent buttonIntent = new Intent(context, MainMenuActivity.class);
    		buttonIntent.putExtra("WIDGETTYPE", 0);
    		buttonIntent.putExtra("VIEWMODE", 1);
    		buttonIntent.putExtra("ADDDATE", adddate);
    		buttonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		context.startActivity(buttonIntent);
    		
    		adddate = 0;
    		this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
        else if("intent.action.widget.5x2.buttonBefore".equals(action))
        {
        	adddate--;
        	
        	m_button_action = action;
        	
        	this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
        else if("intent.action.widget.5x2.buttonNext".equals(action))
        {
        	// Moves the shown day forward by one with no upper limit.
        	adddate++;
        	
        	m_button_action = action;
        	
        	this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
	}

	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            Intent intent = new Intent(context, UpdateWidget_5x2.class);
            
            // Example: a down press carrying start index 8 sends 8 + 8 = 16, and an up press
            // carrying 16 sends 8; an up press from 0 sends -8.
            if("intent.action.widget.5x2.buttonUp".equals(m_button_action))
            	intent.putExtra("START_INDEX", m_start_index - MAX_CONENT_CNT);
            else if("intent.action.widget.5x2.buttonDown".equals(m_button_action))
            	intent.putExtra("START_INDEX", m_start_index + MAX_CONENT_CNT);
            else if("intent.action.widget.5x2.buttonBefore".equals(m_button_action))
            	intent.putExtra("START_INDEX", 0);
            else if("intent.action.widget.5x2.buttonNext".equals(m_button_action))
            	intent.putExtra("START_INDEX", 0);
            
            // Always included, so every refresh names the day to show relative to today.
            intent.putExtra("ADDDATE", adddate);
            
            // Widget ids are not forwarded; the service gets only the extras above.
            context.startService(intent);
            
            super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
