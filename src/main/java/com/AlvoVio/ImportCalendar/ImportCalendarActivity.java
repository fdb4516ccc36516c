/*
 * Lets the user import chosen device calendars at once through GoogleCalendarDB, and turn on
 * automatic import at up to four daily times. The state lives in the ON/OFF setting, m_Times and
 * the saved calendar names. Every change to the toggle or a time goes through saveAutoImport,
 * which writes the settings, cancels the alarms with request codes 1105 to 1108, and restarts
 * ImportCalendarService while auto import is on. An import shows a spinner that cannot be
 * cancelled, handed to GoogleCalendarDB, and its outcome returns to mHandler as an ok or error
 * message.
 */
package com.AlvoVio.ImportCalendar;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvoVio.CustomPicker.CustomTimePickerDialog;
import com.AlvoVio.DBAdapter.GoogleCalendarDB;
import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Imports the device's calendars chosen by the user now, and sets up to four daily times at which
 * ImportCalendarService has them imported again. The chosen names are kept in the setting
 * ImportCalendar, the times as epoch millis in ImportCalendarAutoSetTime..Time4. The service arms
 * as many slots as there are set times, counted from the first, so set times are kept in the
 * first slots: deleting one moves the later ones up.
 */
public class ImportCalendarActivity extends G9Activity
{
	/**
	 * Index i of these four arrays describes slot i: its setting key and its views. initView and
	 * showAutoImport never read entry 0 of LAYOUT_ID, ADD_ID and DELETE_ID, because the first time
	 * has no row, add or delete button of its own.
	 */
	private static final String[] AUTO_TIME = { CalculUtils.SETTING_FILE_IMPORT_CALENDAR_AUTOSET_TIME,
			CalculUtils.SETTING_FILE_IMPORT_CALENDAR_AUTOSET_TIME2, CalculUtils.SETTING_FILE_IMPORT_CALENDAR_AUTOSET_TIME3,
			CalculUtils.SETTING_FILE_IMPORT_CALENDAR_AUTOSET_TIME4 };
	private static final int[] TIME_ID = { R.id.autoimport_time1, R.id.autoimport_time2, R.id.autoimport_time3,
			R.id.autoimport_time4 };
	private static final int[] LAYOUT_ID = { 0, R.id.autoimport_time2_layout, R.id.autoimport_time3_layout,
			R.id.autoimport_time4_layout };
	private static final int[] ADD_ID = { 0, R.id.autoimport_time2_add, R.id.autoimport_time3_add,
			R.id.autoimport_time4_add };
	private static final int[] DELETE_ID = { 0, R.id.autoimport_time2_delete, R.id.autoimport_time3_delete,
			R.id.autoimport_time4_delete };

	private ImageView m_autoimport_set_btn;
	private ProgressDialog m_ProgressDialog;
	private GoogleCalendarDB m_GoogleCalendarDB;

	/**
	 * Mirrors the ON/OFF auto-import setting; onCreate reads it and the toggle flips it.
	 */
	private boolean m_IsAuto = false;
	// Epoch millis per slot, "" when the slot is not set.
	private String[] m_Times = new String[4];

	/**
	 * Bound to the main looper, so the dismiss and the toasts run on the UI thread whichever
	 * thread sends the result.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == mh_google_calendar_import_ok)
			{
				m_ProgressDialog.dismiss();
				Toast.makeText(ImportCalendarActivity.this, R.string.st_toast_complete_import, Toast.LENGTH_SHORT).show();
				// Widgets are refreshed after a successful import only.
				new FunctionUtils(ImportCalendarActivity.this, null).WidgetUpdate();
			}
			else if(msg.what == mh_google_calendar_import_error)
			{
				m_ProgressDialog.dismiss();
				Toast.makeText(ImportCalendarActivity.this, R.string.st_toast_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.importcalendar_activity);

		m_ProgressDialog = new ProgressDialog(this);
		m_ProgressDialog.setMessage(getString(R.string.st_setting_importcalendar));
		m_ProgressDialog.setIndeterminate(true);
		m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_ProgressDialog.setCancelable(false);

		m_GoogleCalendarDB = new GoogleCalendarDB(this, mHandler);
		m_GoogleCalendarDB.setDialogProgress(m_ProgressDialog);

		m_IsAuto = "ON".equals(G9_FileManager.getSettingFile(CalculUtils.SETTING_FILE_IMPORT_CALENDAR_AUTOSET));
		for(int i = 0; i < 4; i++)
		{
			String time = G9_FileManager.getSettingFile(AUTO_TIME[i]);
			// A missing setting or the text "null" counts as unset, so every slot holds a non-null
			// string and the length checks need no null test.
			m_Times[i] = time == null || time.equals("null") ? "" : time;
		}

		initView();
		showAutoImport();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	private void initView()
	{
		((TextView)findViewById(R.id.top_title_text)).setText(R.string.st_setting_importcalendar);
		((FrameLayout)findViewById(R.id.top_right_btn)).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.top_left_btn_img)).setBackgroundResource(R.drawable.button_prev);

		m_autoimport_set_btn = (ImageView)findViewById(R.id.autoimport_set_btn);

		findViewById(R.id.top_left_btn).setOnClickListener(btnClickListener);
		findViewById(R.id.import_btn).setOnClickListener(btnClickListener);
		m_autoimport_set_btn.setOnClickListener(btnClickListener);
		for(int i = 0; i < 4; i++)
		{
			// Each time label opens the picker for its slot; slot 0 has only its label.
			findViewById(TIME_ID[i]).setOnClickListener(btnClickListener);
			if(i > 0)
			{
				findViewById(ADD_ID[i]).setOnClickListener(btnClickListener);
				findViewById(DELETE_ID[i]).setOnClickListener(btnClickListener);
			}
		}
	}

	/** Slot i>0 shows only when the slot before it is set: as a time with delete, or as add. */
	private void showAutoImport()
	{
		m_autoimport_set_btn.setImageResource(m_IsAuto ? R.drawable.toggle_btn_bg_on : R.drawable.toggle_btn_bg_off);
		for(int i = 0; i < 4; i++)
		{
			// A set slot shows its time. An unset slot 0 shows the Set label, and an unset later
			// slot shows empty text beside its add button.
			boolean set = m_Times[i].length() > 0;
			TextView time = (TextView)findViewById(TIME_ID[i]);
			time.setText(set ? DateFormat.getTimeFormat(this).format(Long.parseLong(m_Times[i]))
					: i == 0 ? getString(R.string.st_setting_dialog_set) : "");
			if(i == 0)
			{
				// The first time shows whenever auto import is on, even when unset, so the user
				// can pick one.
				time.setVisibility(m_IsAuto ? View.VISIBLE : View.GONE);
				continue;
			}
			// With auto on and times {A, B, "", ""}, slot 1 shows B with delete, slot 2 shows add,
			// and slot 3 stays hidden because slot 2 is unset.
			findViewById(LAYOUT_ID[i]).setVisibility(m_IsAuto && m_Times[i - 1].length() > 0 ? View.VISIBLE : View.GONE);
			findViewById(ADD_ID[i]).setVisibility(set ? View.GONE : View.VISIBLE);
			findViewById(DELETE_ID[i]).setVisibility(set ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Saves the setting and times, then cancels the four alarms and, with auto-import on, has
	 * ImportCalendarService arm the set ones again (it never cancels a slot itself).
	 */
	private void saveAutoImport()
	{
		G9_FileManager.setSettingFile(CalculUtils.SETTING_FILE_IMPORT_CALENDAR_AUTOSET, m_IsAuto ? "ON" : "OFF");
		// Unset slots are written as empty strings, so a deleted or moved-up time does not stay
		// behind under its old key.
		for(int i = 0; i < 4; i++)
			G9_FileManager.setSettingFile(AUTO_TIME[i], m_Times[i]);

		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Built with the same receiver class and request codes 1105 to 1108, so cancel finds each
		// slot's alarm whether or not the slot is set.
		for(int i = 0; i < 4; i++)
			alarmManager.cancel(PendingIntent.getBroadcast(this, 1105 + i,
					new Intent(this, ImportCalendarService_Service.class), PendingIntent.FLAG_UPDATE_CURRENT));
		// With auto import off, every alarm stays cancelled.
		if(m_IsAuto)
			startService(new Intent(this, ImportCalendarService.class));
		showAutoImport();
	}

	private void setTime(final int slot)
	{
		final Calendar cal = Calendar.getInstance();
		// The picker starts at the slot's stored time, or at now for an unset slot.
		if(m_Times[slot].length() > 0)
			cal.setTimeInMillis(Long.parseLong(m_Times[slot]));
		final CustomTimePickerDialog.Builder picker = new CustomTimePickerDialog.Builder(this);
		picker.setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
			.setPositiveButton(getString(R.string.st_setting_dialog_set), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Only hour and minute change: the date stays that of the stored time, or
					// today, and seconds are cleared.
					cal.set(Calendar.HOUR_OF_DAY, picker.getCalendar().get(Calendar.HOUR_OF_DAY));
					cal.set(Calendar.MINUTE, picker.getCalendar().get(Calendar.MINUTE));
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					m_Times[slot] = String.valueOf(cal.getTimeInMillis());
					// Saving at once re-arms the alarms with the new time.
					saveAutoImport();
				}
			})
			.setNegativeButton(getString(R.string.st_setting_dialog_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		picker.create().show();
	}

	/** Lists the calendars, checking those saved before, and imports the checked ones. */
	private void importCalendar()
	{
		final String[] names = m_GoogleCalendarDB.getCalendarName();
		if(names == null || names.length == 0)
		{
			Toast.makeText(this, R.string.st_notexist_GoogleID, Toast.LENGTH_SHORT).show();
			return;
		}
		final boolean[] checked = new boolean[names.length];
		String saved = G9_FileManager.getSettingFile(CalculUtils.SETTING_FILE_IMPORT_CALENDAR);
		// Calendars whose names appear in the ;-separated saved list start checked, ignoring case:
		// saved "Work;home" with names {Home, Personal} checks only Home.
		for(int i = 0; saved != null && i < names.length; i++)
			for(String name : saved.split(";"))
				checked[i] |= names[i].equalsIgnoreCase(name);

		new AlertDialog.Builder(this)
			.setTitle(R.string.st_setting_importcalendar)
			.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// The array is changed in place, so the OK button reads the final choices.
					checked[which] = isChecked;
				}
			})
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ArrayList<String> chosen = new ArrayList<String>();
					for(int i = 0; i < names.length; i++)
						if(checked[i])
							chosen.add(names[i]);
					// The names are saved before importing, so the next import pre-checks the same
					// calendars.
					G9_FileManager.setSettingFile(CalculUtils.SETTING_FILE_IMPORT_CALENDAR, TextUtils.join(";", chosen));
					// The flags follow the order of names as getCalendarName returned them.
					m_GoogleCalendarDB.copyGoogleCalendar(checked);
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch(id)
			{
			case R.id.top_left_btn:
				finish();
				return;
			case R.id.import_btn:
				importCalendar();
				return;
			case R.id.autoimport_set_btn:
				m_IsAuto = !m_IsAuto;
				// The toggle is saved before any time exists, so turning on with no times starts
				// the service with no slot to arm until the picker for slot 0 is confirmed.
				saveAutoImport();
				if(m_IsAuto && m_Times[0].length() == 0)
					setTime(0);
				return;
			}
			for(int i = 0; i < 4; i++)
			{
				// A slot's time label or add button picks that slot's time.
				if(id == TIME_ID[i] || id == ADD_ID[i])
					setTime(i);
				else if(id == DELETE_ID[i])
				{
					// The later times move up one slot.
					for(int j = i; j < 3; j++)
						m_Times[j] = m_Times[j + 1];
					// The last slot is always emptied after the shift: deleting slot 1 of {A, B,
					// C, D} leaves {A, C, D, ""}.
					m_Times[3] = "";
					saveAutoImport();
				}
			}
		}
	};
}
