package com.AlvoVio.Register;
import android.content.ContentValues;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

/**
 * Screen for registering or editing one plan entry. m_startmode 0 inserts a new row, and any other
 * value updates the row keyed by m_Guid.
 */
public class RegisterActivity extends G9Activity {
	
	private final int[] m_AlarmInHexa;
	private Calendar startcal;
	private Calendar endcal;
	private Calendar realstartcal;
	private Calendar realendcal;
	private Calendar memoDiarycal;
	private boolean setrealstart;
	private boolean setrealend;
	private String m_Guid;
	private String m_GroupGUID;
    private String mMapImagePath;
    private String mMapImageName;
	private String[] m_VoicememoListStrs;
	private int m_startmode;
	private int m_alarm;
	private int m_level_index;
	private int m_status_index;
	private int m_type;
	private int m_Category;
	
	private boolean m_isRelation;
	private String mRelationGroupTitle;
	private boolean m_isMemoDiary;
	private boolean m_islunar;
	private EditText mRegister_option_title_edittext;    	// 제목
	private EditText mRegister_option_content_edittext;  	// 내용
	private EditText mRegister_option_map_edittext;          // Map 주소
	private FrameLayout mRegister_option_map_layout;
    private ImageView mRegister_option_map_img;              // Map Image
	private FrameLayout mRegister_option_status_layout;
	private FrameLayout mRegister_option_content_edittext_layout;
	private CheckBox mRegister_option_checkbox_settime;		// 일자 시간 제한
	private FrameLayout mRegister_option_level_layout;
	private LinearLayout mRegister_option_voicememo_layout;
	private TextView mRegister_option_voicememo_text;
	private Uri mVoicememoUri;								// 음성메모 uri
	private String mImagePhotoUriPath;
	private String mPhotoFileName;
	private String m_image_filename;
	private Html.ImageGetter m_ImageGetter;

	private CheckBox mAlarm_item_checkbox_on_time;			// 정시
	private CheckBox mAlarm_item_checkbox_15_min;			// 15분전
	private CheckBox mAlarm_item_checkbox_30_min;			// 30분전
	private CheckBox mAlarm_item_checkbox_1_hour;			// 1시간전
	private CheckBox mAlarm_item_checkbox_1_day;			// 1일전
	private CheckBox mAlarm_item_checkbox_1_week;			// 1주전
	private CheckBox mAlarm_item_checkbox_5_min;			// 5분전
	private CheckBox mAlarm_item_checkbox_2_day;			// 2일전
	
	/**
	 * Returns the file count of the voice or video memo directory. It returns 0 when the directory
	 * had to be created, and m_VoicememoListStrs stays as it was when the count is 0.
	 */
	private int getMemoList(boolean isVoiceMemo) {
		int cnt = 0;
		File voicememodir;
		if(isVoiceMemo) {
			voicememodir = new File( CalculUtils.VOICEMEMO_PATH );
		}
		else {
			voicememodir = new File( CalculUtils.VIDEOMEMO_PATH );
		}
		// directory doesn't exist
		if( !voicememodir.exists() )
			voicememodir.mkdirs();
		else {
			cnt = voicememodir.list().length;
			if(cnt != 0) {
				m_VoicememoListStrs = null;
				m_VoicememoListStrs = new String[cnt];
				m_VoicememoListStrs = voicememodir.list();
			}
		}
		return cnt;
	}

	/**
	 * Inserts a new ActivityGroup row with a random color and returns its GUIDKey.
	 */
	private String setPGuid() {
		UUID uuid = UUID.randomUUID();
		ContentValues GroupContentValues = new ContentValues();

		GroupContentValues.put("GUIDKey", uuid.toString());
		if(mRelationGroupTitle != null)
			GroupContentValues.put("Title", mRelationGroupTitle);
		else
			GroupContentValues.put("Title", "");
		// Math.random() is below 1.0, so each channel falls in 0..255.
		GroupContentValues.put( "PColor",  Color.rgb( (int) (Math.random() * 256.0),  (int) (Math.random() * 256.0),  (int) (Math.random() * 256.0) ));
		GroupContentValues.put("ModifyTime", System.currentTimeMillis());
				
		DBAdapter Dbadapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
		Dbadapter.open();

		Dbadapter.insert_fixGuid("ActivityGroup", null, GroupContentValues);

		Dbadapter.close();
		
		return uuid.toString();
	}
	
	/**
	 * The on-time box is index 0 and the 5-minute box is index 6, so the array order is not by
	 * duration. The result is 0 whenever the timed checkbox is off, whatever the alarm boxes show.
	 * This also overwrites m_alarm.
	 */
	private int getAlarmhexa() {
		m_alarm = 0;
		if( mRegister_option_checkbox_settime.isChecked() ) {
			if (mAlarm_item_checkbox_on_time.isChecked())
				m_alarm |= m_AlarmInHexa[0];
			if (mAlarm_item_checkbox_15_min.isChecked())
				m_alarm |= m_AlarmInHexa[1];
			if (mAlarm_item_checkbox_30_min.isChecked())
				m_alarm |= m_AlarmInHexa[2];
			if (mAlarm_item_checkbox_1_hour.isChecked())
				m_alarm |= m_AlarmInHexa[3];
			if (mAlarm_item_checkbox_1_day.isChecked())
				m_alarm |= m_AlarmInHexa[4];
			if (mAlarm_item_checkbox_1_week.isChecked())
				m_alarm |= m_AlarmInHexa[5];
			if (mAlarm_item_checkbox_5_min.isChecked())
				m_alarm |= m_AlarmInHexa[6];
			if (mAlarm_item_checkbox_2_day.isChecked())
				m_alarm |= m_AlarmInHexa[7];
		}
		return m_alarm;
	}

	private void setAlarmhexa() {
		// A box is checked only when every bit of its mask is set in m_alarm.
		mAlarm_item_checkbox_on_time.setChecked(m_AlarmInHexa[0] == (m_AlarmInHexa[0] & m_alarm));
		mAlarm_item_checkbox_15_min.setChecked(m_AlarmInHexa[1] == (m_AlarmInHexa[1] & m_alarm));
		mAlarm_item_checkbox_30_min.setChecked(m_AlarmInHexa[2] == (m_AlarmInHexa[2] & m_alarm));
		mAlarm_item_checkbox_1_hour.setChecked(m_AlarmInHexa[3] == (m_AlarmInHexa[3] & m_alarm));
		mAlarm_item_checkbox_1_day.setChecked(m_AlarmInHexa[4] == (m_AlarmInHexa[4] & m_alarm));
		mAlarm_item_checkbox_1_week.setChecked(m_AlarmInHexa[5] == (m_AlarmInHexa[5] & m_alarm));
		mAlarm_item_checkbox_5_min.setChecked(m_AlarmInHexa[6] == (m_AlarmInHexa[6] & m_alarm));
		mAlarm_item_checkbox_2_day.setChecked(m_AlarmInHexa[7] == (m_AlarmInHexa[7] & m_alarm));
	}
	
	/**
	 * Writes the form to the Activity table and then refreshes the widgets.
	 */
	private void Save() {

		DBAdapter Dbadapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
		Dbadapter.open();

		// A new entry with an empty title and an attached photo, voice memo or map gets a title
		// built from those labels, for example photo plus map gives "<photo>, <map>".
		if(m_startmode == 0 ) {
			if( mRegister_option_title_edittext.getText().toString().length() == 0 &&
					(	((mImagePhotoUriPath != null && mPhotoFileName != null) || mVoicememoUri != null) ||
							(mRegister_option_map_edittext.length() > 0 && mMapImagePath != null) ) ) {
				if((mImagePhotoUriPath != null && mPhotoFileName != null))
					mRegister_option_title_edittext.setText(getString(R.string.st_photo));
				if(mVoicememoUri != null) {
					mRegister_option_title_edittext.append(", "+ getString(R.string.voicememo));
				}
				if( (mRegister_option_map_edittext.length() > 0 && mMapImagePath != null) )
					mRegister_option_title_edittext.append(", "+ getString(R.string.st_map));
			}
		}

		ContentValues PlanContentValues = new ContentValues();

		// 반복명령 처리
		PlanContentValues.putNull("RepeatType");

		UUID uuid = UUID.randomUUID();

		PlanContentValues.put("Lunar", m_islunar?1:0);

		// Only types 1 and 2 store start and end dates.
		if(m_type == 1 || m_type == 2) {
			if( mRegister_option_checkbox_settime.isChecked() ) {
				PlanContentValues.put("SetTime", 1);
			}
			else {
				PlanContentValues.put("SetTime", 0);
				// Calendar fields 11-14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so an
				// untimed entry starts at 23:59:59.000 of its day.
				startcal.set(11, 23);
				startcal.set(12, 59);
				startcal.set(13, 59);
				startcal.set(14, 0);
				// Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; a one-day untimed entry ends
				// at exactly the same instant it starts.
				if(endcal.get(1) == startcal.get(1) 
						&&  endcal.get(2) == startcal.get(2)  
						&&  endcal.get(5) == startcal.get(5) ) {
					// Cloned so that endcal never shares an object with startcal.
					endcal = (Calendar) startcal.clone();
				}
				else {
					endcal.set(11, 23);
					endcal.set(12, 59);
					endcal.set(13, 59);
					endcal.set(14, 0);
				}
			}
			
			PlanContentValues.put("StartDate", startcal.getTimeInMillis());
			PlanContentValues.put("EndDate", endcal.getTimeInMillis());
			if(setrealstart) {
				PlanContentValues.put("RStartDate", realstartcal.getTimeInMillis());
			}
			if(setrealend) {
				PlanContentValues.put("REndDate", realendcal.getTimeInMillis());
			}
		}
		else {
			if(m_isMemoDiary)
				PlanContentValues.put("StartDate", memoDiarycal.getTimeInMillis());
			else {
				PlanContentValues.put("StartDate", 0);
				PlanContentValues.put("EndDate", 0);
			}
			PlanContentValues.put("SetTime", 0);
		}

		// 중요도와 상태 적용
		if(mRegister_option_level_layout.getVisibility() != View.VISIBLE)
			m_level_index = 100;
		if(mRegister_option_status_layout.getVisibility() != View.VISIBLE)
			m_status_index = 100;
		PlanContentValues.put("Level", m_level_index );
		PlanContentValues.put("Status", m_status_index );
		// ContentValues.put replaces any earlier value for a key, so the status decides the real
		// dates last. Status 2 keeps only RStartDate, status 3 sets REndDate and keeps any
		// RStartDate put above, and every other status clears both.
		if(m_status_index == 2) {
			PlanContentValues.put("RStartDate", realstartcal.getTimeInMillis());
			PlanContentValues.putNull("REndDate");
		}
		else if(m_status_index == 3) {
			PlanContentValues.put("REndDate", realendcal.getTimeInMillis());
		}
		else {
			PlanContentValues.putNull("RStartDate");
			PlanContentValues.putNull("REndDate");
		}

		PlanContentValues.put("Alarm", getAlarmhexa());
			
		if(m_type == 1 || m_type == 2)
			PlanContentValues.put("Category", m_Category);
		else  {
			if(m_isMemoDiary)  // Memo Diary -> category
				PlanContentValues.put("Category", 2);
			else
				PlanContentValues.put("Category", 0);
		}

		// VoiceMemo of week and daily list
		if(mRegister_option_voicememo_layout.getVisibility() == View.VISIBLE) {
			// A visible voice memo section with no uri, or a hidden one with a uri, puts no
			// Voicememo key, so an update leaves that column as it was.
			if(mVoicememoUri!= null)
				PlanContentValues.put("Voicememo", mRegister_option_voicememo_text.getText().toString());
		}
		else {
			if(mVoicememoUri== null)
				PlanContentValues.putNull("Voicememo");
		}
		
		// map
		PlanContentValues.putNull("MapAddress");
		// Both map columns stay null unless the map section is visible.
		PlanContentValues.putNull("Map");
		if( mRegister_option_map_layout.getVisibility() == View.VISIBLE ) {
			if(mRegister_option_map_edittext.length() > 0)
				PlanContentValues.put("MapAddress", mRegister_option_map_edittext.getText().toString());
            // The image name is stored only when an image is shown and its file still exists.
            if ( (mRegister_option_map_img.getDrawable() != null) && (mMapImagePath != null) ) {
                File MapImages = new File(mMapImagePath);

                if (MapImages.exists()) {
                    PlanContentValues.put("Map", mMapImageName);
                }
            }
		}

		// store the title as HTML, then rebuild it through the image getter
        Spanned htm = mRegister_option_title_edittext.getText();
        String htmlText = Html.toHtml(htm);
        // Cleared before the title is rebuilt; if it is still null afterward, PhotoPath and
        // PhotoName are stored as null.
        m_image_filename = null;
        mRegister_option_title_edittext.setText(Html.fromHtml(htmlText, m_ImageGetter, null));

		PlanContentValues.put("Title_html", htmlText);
        String title = mRegister_option_title_edittext.getText().toString();
        PlanContentValues.put("Title", title);

        // Contents
        if( mRegister_option_content_edittext_layout.getVisibility() == View.VISIBLE )
            PlanContentValues.put("Content", mRegister_option_content_edittext.getText().toString());
        else 
            PlanContentValues.putNull("Content");
        
        PlanContentValues.put("ModifyTime", System.currentTimeMillis());

		// insert photo image file
        if ( m_image_filename != null ) {
            PlanContentValues.put("PhotoPath", CalculUtils.IMAGE_PATH);
            PlanContentValues.put("PhotoName", m_image_filename);
        }
        else {
        	PlanContentValues.putNull("PhotoPath");
        	PlanContentValues.putNull("PhotoName");
        }
        
        // A group row is created once; later saves reuse m_GroupGUID.
        if(m_isRelation && m_GroupGUID == null) {
			m_GroupGUID = setPGuid();
		}
		PlanContentValues.put("PGUID", m_GroupGUID);
		
		// The uuid made above is used only for a new entry.
		if(m_startmode == 0) {
			m_Guid = uuid.toString();
			PlanContentValues.put("GUIDKey", m_Guid);
			
			Dbadapter.insert_fixGuid("Activity", null, PlanContentValues);
		}
		else {
			// In edit mode with a relation, the edited values are inserted as a new row, and the
			// row keyed by m_Guid only has its PGUID changed.
			if( m_isRelation ) {
				Dbadapter.insert("Activity", null, PlanContentValues);
				PlanContentValues.clear();
		
				PlanContentValues.put("PGUID", m_GroupGUID);
				Dbadapter.update("Activity", PlanContentValues, "GUIDKey= ? ", m_Guid);
			}				
			else {
				Dbadapter.update("Activity", PlanContentValues, "GUIDKey= ? ", m_Guid);
			}
		}
		PlanContentValues.clear();	
		
		FunctionUtils func = new FunctionUtils(this, null);
		Dbadapter.close();
		
		//화면 위젯의 업데이트
		func.WidgetUpdate();
	}
}
