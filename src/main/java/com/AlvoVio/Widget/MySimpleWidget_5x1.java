/*
 * Handles broadcasts for the 5x1 widget, turning each into an activity launch or a refresh request
 * to the UpdateWidget_5x1 service. onReceive matches the action string, then changes the static
 * adddate day offset or records a paging action before calling onUpdate. onUpdate turns that state
 * into START_INDEX and ADDDATE extras and starts the service. The register and app-launch branches
 * first hand the current offset on, then reset it to 0, so the widget goes back to today.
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

public class MySimpleWidget_5x1 extends AppWidgetProvider {
	
    /**
     * Step added to or taken from the received start index on each up or down press, so one press
     * moves the list by four entries.
     */
    final private int MAX_CONENT_CNT = 4;
    
    /**
     * Set by the up, down, before and next branches of onReceive and read by the onUpdate call
     * made in that same branch to choose which START_INDEX to send.
     */
    private String m_button_action;
    /**
     * Start index carried by the up or down broadcast; onUpdate offsets it by MAX_CONENT_CNT.
     */
    private int m_start_index = 0;
    /**
     * Offset in days from today for the day the widget shows; static, so it is shared by every
     * instance of this class in the process. The lifecycle broadcasts and the register and launch
     * branches set it back to 0.
     */
    public static int adddate = 0;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) { //acquire info from intent
                // A system update always returns the widget to today before refreshing.
                adddate = 0;
                
                Bundle extras = intent.getExtras();

                if(extras!=null) {
                        int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

                        // onUpdate runs only when the broadcast names at least one widget id; a
                        // missing or empty array leaves the widget unchanged.
                        if(appWidgetIds != null && appWidgetIds.length > 0) {
                                this.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                        }
                }
        } else if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) { //called when user remove widget from homescreen
                adddate = 0;
                
                Bundle extras = intent.getExtras();

                if(extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                        int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

                        // The single id from the extra is wrapped in an array to fit the onDeleted
                        // signature.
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
    		// NEW_TASK is needed because the activity is started from a receiver context rather
    		// than from an activity.
    		buttonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	buttonIntent.putExtra("WIDGET_TYPE", CalculUtils.WIDGET_TYPE_5X1);
    		context.startActivity(buttonIntent);
        }
        else if("intent.action.widget.buttonRegister".equals(action))
        {
	        // Builds the date the widget is showing: with adddate 2, the result is today plus two
	        // days.
	        Calendar tempCal = Calendar.getInstance();
	        tempCal.add(Calendar.DATE, adddate);
	        
        	Intent buttonIntent = new Intent(context, RegisterActivity.class);
    		buttonIntent.putExtra("STARTMODE", 0);
    		buttonIntent.putExtra("TYPE", 1);
			buttonIntent.putExtra("YEAR",tempCal.get(Calendar.YEAR));
			// Calendar.MONTH is zero-based, so January is sent as 0.
			buttonIntent.putExtra("MONTH",tempCal.get(Calendar.MONTH));
			buttonIntent.putExtra("DATE",tempCal.get(Calendar.DATE));
			buttonIntent.putExtra("TITLE",context.getString(R.string.plan));
    		buttonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		context.startActivity(buttonIntent);
    		
    		// After the chosen date is handed to the register screen, the offset is cleared and
    		// the widget is refreshed back to today; the null id array is passed to the superclass
    		// as is.
    		adddate = 0;
    		this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
        else if("intent.action.widget.5x1.buttonUp".equals(action))
        {
        	m_button_action = action;
        	m_start_index = intent.getIntExtra("BUTTON_EVENT_START_INDEX", 0); // default value 0
        	
        	this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
        else if("intent.action.widget.5x1.buttonDown".equals(action))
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
    		// The offset is sent before the reset below, so the main screen opens on the day the
    		// widget was showing.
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
        else if("intent.action.widget.5x1.buttonBefore".equals(action))
        {
        	// Moves the shown day back by one; adddate may go below zero with no lower limit.
        	adddate--;
        	
        	m_button_action = action;
        	
        	this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
        else if("intent.action.widget.5x1.buttonNext".equals(action))
        {
        	adddate++;
        	
        	m_button_action = action;
        	
        	this.onUpdate(context, AppWidgetManager.getInstance(context), null);
        }
	}
	
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            Intent intent = new Intent(context, UpdateWidget_5x1.class);
            
            // Example: an up press carrying start index 8 sends 8 - 4 = 4, and a down press
            // carrying 4 sends 8; an up press from 0 sends -4. If no paging or day action was
            // recorded, no START_INDEX extra is put.
            if("intent.action.widget.5x1.buttonUp".equals(m_button_action))
            	intent.putExtra("START_INDEX", m_start_index - MAX_CONENT_CNT);
            else if("intent.action.widget.5x1.buttonDown".equals(m_button_action))
            	intent.putExtra("START_INDEX", m_start_index + MAX_CONENT_CNT);
            else if("intent.action.widget.5x1.buttonBefore".equals(m_button_action))
            	intent.putExtra("START_INDEX", 0);
            else if("intent.action.widget.5x1.buttonNext".equals(m_button_action))
            	intent.putExtra("START_INDEX", 0);
            
            // ADDDATE is sent on every refresh, so the service always learns which day relative to
            // today to show.
            intent.putExtra("ADDDATE", adddate);
            
            // The service gets only these extras; the widget ids are not put on the intent.
            context.startService(intent);
            
            super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
