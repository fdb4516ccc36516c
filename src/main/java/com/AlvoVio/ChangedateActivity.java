/*
 * Lets the user pick a new start date and shifts one or more planner items in the "Activity" table
 * by the same number of days. In folder mode it loads every item under a parent GUID and works out
 * their overall start and end; otherwise the GUIDs and dates come from the intent. The custom date
 * picker updates mStartCal, and mEndCal follows it so the span is kept. OK shows a spinner and
 * runs threadsave() on a worker thread, which updates the rows in one transaction. It then posts
 * to ResultHandler, which finishes the activity with RESULT_OK on the UI thread.
 */
package com.AlvoVio;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvoVio.CustomPicker.CustomDatePicker;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ChangedateActivity  extends G9Activity{

	/**
	 * GUIDKey values of the rows to move, taken from the intent or collected by getDataInFolder();
	 * threadsave() skips null entries.
	 */
	private String[] mGuid;
	
	private LinearLayout m_changedate_title_layout;
	private TextView m_changedate_text;
	private float mDensity;
	
	private CustomDatePicker m_changedate_startpicker;
	private TextView m_changedate_startdate_text;
	private TextView m_changedate_enddate_text;
	private ImageView m_changedate_swung_dash_img;
	
	private TextView m_changedate_ok;
	private TextView m_changedate_cancel;
	
	/**
	 * mStartCal tracks the picked start, mEndCal follows it by mDateGap, and mTempCal is scratch
	 * space; the clones start out equal and are overwritten in initview().
	 */
	private Calendar mStartCal = Calendar.getInstance();
    private Calendar mEndCal = (Calendar) mStartCal.clone();
	private Calendar mTempCal = (Calendar) mStartCal.clone();
	/**
	 * End minus start in milliseconds; stays zero when the item has no end date.
	 */
	private long mDateGap = 0;
	/**
	 * Original start as whole days since the epoch, the baseline that threadsave() subtracts from
	 * the newly picked day.
	 */
	private long mStartDate = 0;
	
	private String m_isFolderGuid = null;
	private boolean m_isFolder = false;
	/**
	 * Earliest StartDate and latest EndDate across the folder's rows, filled by getDataInFolder().
	 */
	private long m_Startdate = 0;
	private long m_Enddate = 0;
	
	private ProgressDialog mPdProgress;
	
	/**
	 * Built while the activity is constructed on the UI thread, so the messages sent from the save
	 * thread are handled there.
	 */
	ResultHandler resultHandler = new ResultHandler(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		FunctionUtils.setBackgroundDim(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changedate_activity);	
		
		mDensity = getResources().getDisplayMetrics().density;
		
		initview();
		initProgressDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initview(){
		Intent intent = getIntent();
		m_isFolder = intent.getBooleanExtra("ISFOLDER", false);
		if(m_isFolder){
			m_isFolderGuid = intent.getStringExtra("FOLDERGUID");
			// If the folder has no rows this calls finish(), but initview() still runs to the end.
			getDataInFolder(intent.getLongExtra("AFTERPLAN", 0));
			mStartCal.setTimeInMillis(m_Startdate);
			mEndCal.setTimeInMillis(m_Enddate);
		}
		else{
			mGuid = intent.getStringArrayExtra("GUID");
			mStartCal.setTimeInMillis(intent.getLongExtra("STARTDATE", 0));
			mEndCal.setTimeInMillis(intent.getLongExtra("ENDDATE", 0));
		}
		
		// Integer division turns milliseconds into a UTC day count, e.g. 1,641,600,000,000 ms
		// becomes day 19000.
		mStartDate = mStartCal.getTimeInMillis()/1000/60/60/24;
		
		m_changedate_title_layout = (LinearLayout) findViewById(R.id.changedate_title_layout);
		Display screen = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		LinearLayout.LayoutParams changetitlelp = new LinearLayout.LayoutParams(screen.getWidth() , (int)(45 * mDensity));
		m_changedate_title_layout.setLayoutParams(changetitlelp);
		
		m_changedate_text = (TextView) findViewById(R.id.changedate_text);
		m_changedate_startpicker = (CustomDatePicker) findViewById(R.id.changedate_startpicker);
		m_changedate_startdate_text = (TextView) findViewById(R.id.changedate_startdate_text);
		m_changedate_enddate_text = (TextView) findViewById(R.id.changedate_enddate_text);
		m_changedate_swung_dash_img = (ImageView) findViewById(R.id.changedate_swung_dash_img);
		
		m_changedate_ok = (TextView) findViewById(R.id.changedate_ok);
		m_changedate_cancel = (TextView) findViewById(R.id.changedate_cancel);
		
		m_changedate_ok.setOnTouchListener(TouchListener);
		m_changedate_cancel.setOnTouchListener(TouchListener);
		
		String dialogStartDate;
		// An end time of zero means the item has no end date, so the end label and the dash are
		// hidden and the title gets the memo-date label.
		if(mEndCal.getTimeInMillis() == 0)
		{
			m_changedate_enddate_text.setVisibility(View.GONE);
			m_changedate_swung_dash_img.setVisibility(View.GONE);

			dialogStartDate = getString(R.string.memodate) 
					+ "("+CalculUtils.getDateStr(this,mStartCal.getTimeInMillis() ,mEndCal.getTimeInMillis(), 0, false)+")";
		}
		else
		{
			// If the start and end fall on the same calendar day, the end label is hidden, but
			// mDateGap is still recorded below so the end time keeps moving with the start.
			if(mStartCal.get(Calendar.YEAR) == mEndCal.get(Calendar.YEAR)
					&& mStartCal.get(Calendar.DAY_OF_YEAR) == mEndCal.get(Calendar.DAY_OF_YEAR)){
				m_changedate_enddate_text.setVisibility(View.GONE);
				m_changedate_swung_dash_img.setVisibility(View.GONE);
			}
			dialogStartDate 
			= "("+CalculUtils.getDateStr(this,mStartCal.getTimeInMillis() ,mEndCal.getTimeInMillis(), 0, false)+")";
			mDateGap = mEndCal.getTimeInMillis() - mStartCal.getTimeInMillis();
		}
		m_changedate_text.setText(dialogStartDate);
		m_changedate_startdate_text.setText(CalculUtils.getDateString(this, mStartCal.getTimeInMillis(), false, true, true,
				true, true, false));
		m_changedate_enddate_text.setText(CalculUtils.getDateString(this, mEndCal.getTimeInMillis(), false, true, true,
				true, true, false));
		
		// The picker gets a copy, so mStartCal changes only through onStartDateChangedListener.
		m_changedate_startpicker.init((Calendar) mStartCal.clone(),onStartDateChangedListener);
	}
	
	private void initProgressDialog() {
        mPdProgress = new ProgressDialog(this);
        mPdProgress.setMessage(this.getString(R.string.st_dialog_editing));
        mPdProgress.setIndeterminate(true);
        mPdProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPdProgress.setCancelable(false);
	}

	/**
	 * Sets the new day and keeps the time of day. When there is an end date, the end is moved by
	 * the same gap: a start of the 1st at 10:00 and an end of the 3rd at 10:00, moved to the 5th,
	 * gives an end of the 7th at 10:00.
	 */
	private CustomDatePicker.OnDateChangeListener onStartDateChangedListener = new CustomDatePicker.OnDateChangeListener() {
        @Override
        public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
        	mStartCal.set(year, monthOfYear, dayOfMonth);
        	if(mEndCal.getTimeInMillis() != 0)
        	{
        		mTempCal.setTimeInMillis(mStartCal.getTimeInMillis() + mDateGap);
        		mEndCal.setTimeInMillis(mTempCal.getTimeInMillis());
        		
        		m_changedate_startdate_text.setText(CalculUtils.getDateString(ChangedateActivity.this, mStartCal.getTimeInMillis(), false, true, true,
        				true, true, false));
        		m_changedate_enddate_text.setText(CalculUtils.getDateString(ChangedateActivity.this, mEndCal.getTimeInMillis(), false, true, true,
        				true, true, false));
        	}
        }
    };
    
	/**
	 * Consumes every event and draws the pressed look by hand; OK and Cancel act on ACTION_UP.
	 */
	private View.OnTouchListener TouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.button_common_select_bg);
				((TextView) v).setTextColor(Color.WHITE);
				break;
			case MotionEvent.ACTION_UP:
				v.playSoundEffect(SoundEffectConstants.CLICK);
					v.setBackgroundResource(R.drawable.button_common_bg);
					((TextView) v).setTextColor(Color.BLACK);
					switch (v.getId()) {
						case R.id.changedate_ok:
							// The spinner cannot be cancelled, so it blocks input while the worker
							// thread writes; it is dismissed in handleMessage().
							mPdProgress.show();
							Thread thread = new Thread(
									new Runnable() {
				      					public void run() {
				      						threadsave();
				      					}
				         			} );
				       			thread.start();
							break;
						case R.id.changedate_cancel:
							setResult(RESULT_CANCELED);
							finish();
							break;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.button_common_bg);
					((TextView) v).setTextColor(Color.BLACK);
					break;
			}
			return true;
		}
	};

	/**
	 * Queries the folder's rows in ascending StartDate order, storing each GUIDKey and widening
	 * m_Startdate and m_Enddate to cover all of them.
	 */
	private void getDataInFolder(long afterplan) {
		String[] selectionArgs;
		DBAdapter tmpAdapter = new DBAdapter(ChangedateActivity.this, DBAdapter.m_PlannerDB);
		tmpAdapter.open();
		Cursor cursor = null;

		// A positive afterplan limits the query to rows whose StartDate is at or after that value.
		if(afterplan > 0){
			selectionArgs = new String[] { m_isFolderGuid , String.valueOf(afterplan)};

			cursor = tmpAdapter.selectAll("Activity", "PGUID= ? and StartDate>= ?", selectionArgs,
					null, null, "StartDate ASC ");
		}
		else{
			cursor = tmpAdapter.selectAllSimple("Activity", "PGUID= ? ", m_isFolderGuid,
				null, null, "StartDate ASC ");
			}

		if (cursor != null) {
			int cnt = cursor.getCount();
			if (cnt > 0) 
			{
				mGuid = new String[cnt];
				cursor.moveToFirst();
				for (int i = 0; i < cnt; i++) {
					mGuid[i] = cursor
							.getString(cursor.getColumnIndex("GUIDKey"));
					// Both fields start at zero, so the first row's values seed the minimum and
					// the maximum.
					if(m_Startdate == 0){
						m_Startdate = cursor.getLong(cursor.getColumnIndex("StartDate"));
					}
					if(m_Enddate == 0){
						m_Enddate = cursor.getLong(cursor.getColumnIndex("EndDate"));
					}
					
					if(m_Startdate > cursor
							.getLong(cursor.getColumnIndex("StartDate"))){
						m_Startdate = cursor
								.getLong(cursor.getColumnIndex("StartDate"));
					}
					if(m_Enddate < cursor
							.getLong(cursor.getColumnIndex("EndDate"))){
						m_Enddate = cursor
								.getLong(cursor.getColumnIndex("EndDate"));
					}
					cursor.moveToNext();
				}
				cursor.close();

				if (tmpAdapter != null) {
					tmpAdapter.close();
					tmpAdapter = null;
				}
			}
			else
			{
				// An empty folder leaves nothing to move: the user is told, the database is closed
				// and the activity finishes.
				Toast.makeText(ChangedateActivity.this, getString(R.string.st_toast_noitem),
						Toast.LENGTH_SHORT).show();
				cursor.close();

				if (tmpAdapter != null) {
					tmpAdapter.close();
					tmpAdapter = null;
				}
				finish();
			}
		}

	}

	// Moves every selected item by the number of days the start date was shifted
	private void threadsave(){
		
		// Every row is shifted by the same whole-day difference, whatever its own dates are.
		FunctionUtils func = new FunctionUtils(ChangedateActivity.this,null);
		DBAdapter tmpAdapter = new DBAdapter(ChangedateActivity.this, DBAdapter.m_PlannerDB);
		tmpAdapter.open();
		ContentValues contentValues = new ContentValues();
		Calendar scal 
		= Calendar.getInstance();
		Calendar ecal = (Calendar)scal.clone();
		tmpAdapter.beginTransaction();
		try{
		for(int i = 0; i < mGuid.length; ++i){
			if(mGuid[i] != null){
				contentValues.clear();
				Cursor cursor = tmpAdapter.selectActivity(mGuid[i]);
				
				if(cursor != null) {
					if(cursor.moveToFirst()) {
						scal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
						// The offset is the picked start's day count minus mStartDate: moving the
						// start from day 19000 to day 19003 adds 3 calendar days to every row's
						// StartDate.
						scal.add(Calendar.DATE, (int)((mStartCal.getTimeInMillis()/1000/60/60/24) - mStartDate));
						contentValues.put("StartDate", scal.getTimeInMillis());
						// An EndDate of zero means no end date, so it is left unwritten.
						if(cursor.getLong(cursor.getColumnIndex("EndDate")) != 0)
						{
							ecal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
							ecal.add(Calendar.DATE, (int)((mStartCal.getTimeInMillis()/1000/60/60/24) - mStartDate));
							contentValues.put("EndDate", ecal.getTimeInMillis());
						}
						contentValues.put("ModifyTime", System.currentTimeMillis());
						tmpAdapter.update("Activity", contentValues, "GUIDKey= ? ", mGuid[i]);
					}
					
					if(cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
			}
		}
		// Reached only if the loop completes without an exception; endTransaction() runs in either
		// case.
		tmpAdapter.setTransactionSuccessful();
		}catch(Exception e)
		{}
		tmpAdapter.endTransaction();
		
		if (contentValues != null) {
			contentValues.clear();
			contentValues = null;
		}
		if (tmpAdapter != null) {
			tmpAdapter.close();
			tmpAdapter = null;
		}
		
		// The widget is refreshed only after the database is closed, and then message 13 wakes the
		// UI thread.
		func.WidgetUpdate();
		resultHandler.sendEmptyMessage(13);
	}
	
	/**
	 * Holds the activity weakly, so a pending message does not keep a finished activity alive; if
	 * it is already gone, the message is dropped.
	 */
	static class ResultHandler extends Handler {
        private final WeakReference<ChangedateActivity> mActivity; 

        ResultHandler(ChangedateActivity activity) {
        	mActivity = new WeakReference<ChangedateActivity>(activity);
        }

        @Override 
        public void handleMessage(Message msg) {	
        	ChangedateActivity activity = mActivity.get();
            if (activity != null) {
            	activity.handleMessage(msg);
            }
        }
	}
	
	/**
	 * Ignores msg.what: any message dismisses the spinner and returns RESULT_OK.
	 */
	private void handleMessage(Message msg){
		mPdProgress.dismiss();
		// RESULT_OK tells the caller the dates were saved. Cancel returns RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}
}
