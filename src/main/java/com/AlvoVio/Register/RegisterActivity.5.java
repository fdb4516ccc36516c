package com.AlvoVio.Register;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.AnniversaryInfo;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * @Class Name : RegisterActivity.java
 * @Description : 일정 추가/수정 
 *
 */
public class RegisterActivity extends G9Activity {
	
	private ArrayList<AnniversaryInfo> mAnniversaryArrayList;
	private LinearLayout mRegister_option_alarm_btn;
	private LinearLayout mRegister_option_alarm_layout;
	private LinearLayout mRegister_option_btn_layout;
	private CheckBox mRegister_option_checkbox_lunar;
	private CheckBox mRegister_option_checkbox_settime;
	private LinearLayout mRegister_option_content_btn;
	private EditText mRegister_option_content_edittext;
	private FrameLayout mRegister_option_content_edittext_layout;
	private LinearLayout mRegister_option_conversion_btn;
	private LinearLayout mRegister_option_date_btn;
	private FrameLayout mRegister_option_date_layout;
	private Button mRegister_option_endtime_btn;
	private LinearLayout mRegister_option_level_btn;
	private FrameLayout mRegister_option_level_layout;
	private TextView mRegister_option_level_text;
	private LinearLayout mRegister_option_map_btn;
	private EditText mRegister_option_map_edittext;
	private FrameLayout mRegister_option_map_layout;
	private TextView mRegister_option_memo_diary_date;
	private LinearLayout mRegister_option_memo_diary_date_layout;
	private LinearLayout mRegister_option_photo_btn;
	private FrameLayout mRegister_option_realdate_layout;
	private LinearLayout mRegister_option_repeat_btn;
	private FrameLayout mRegister_option_repeat_layout;
	private Button mRegister_option_starttime_btn;
	private LinearLayout mRegister_option_status_btn;
	private FrameLayout mRegister_option_status_layout;
	private TextView mRegister_option_status_text;
	private EditText mRegister_option_title_edittext;
	private LinearLayout mRegister_option_voicememo_btn;
	private LinearLayout mRegister_option_voicememo_layout;
	private TextView mRegister_option_voicememo_text;
	private RadioGroup m_RG_planType;
	private TextView m_top_title_text;
	private String m_Guid;
	private String m_GroupGUID;
	
	private Calendar startcal, endcal, memoDiarycal;
	private Calendar realstartcal, realendcal;
	private boolean setrealstart, setrealend;
	
	private int m_startmode;
	private boolean m_islunar;
	private int m_alarm;
	private int m_level_index;
	private int m_status_index;
	private int m_type;
	private boolean m_isRelation;
	private String mRelationGroupTitle;
	private boolean m_isMemoDiary;					// 메모 다이어리 여부
	private String m_Title;
	private Html.ImageGetter m_ImageGetter;
	private String m_previous_title;
	private String mMapImagePath;
	private String mMapImageName;
	private Uri mVoicememoUri;
	
	private String[] m_LevelSelectionStrs;
	private String[] m_StatusSelectionStrs;
	
	private boolean m_ConversionMode;				// 메모 다이어리에서 일정으로 변환 옵션 선택 여부
	private boolean m_ChangeMemoCategory;
	private int m_Category;

	private void initData() {
		Intent intent = getIntent();
		
		m_top_title_text.setText(m_Title);

		// 상태, 우선순위 문자열 설정
		m_StatusSelectionStrs = getResources().getStringArray(R.array.status);
		// Index 1 matches the default m_status_index set below.
		mRegister_option_status_text.setText(m_StatusSelectionStrs[1]);
		
		m_LevelSelectionStrs = getResources().getStringArray(R.array.register_level);
		// Index 4 matches the default m_level_index set below.
		mRegister_option_level_text.setText(m_LevelSelectionStrs[4]);
		
		// 타입 1, 2 인 경우 설정에 따라 일정 항목 표시, 그 외에는 일정 항목 비활성화
		if (m_type == 1 || m_type==2) 
		{
			mRegister_option_date_layout.setVisibility(View.VISIBLE);
			mRegister_option_date_btn.setVisibility(View.GONE);
			
			// 설정파일참조 alarm 설정되있으면 알람 레이아웃 추가한다.
			String Resister_Item_Alarm = G9_FileManager.getSettingFile("Resister_Item_Alarm");		
			// Alarm, repeat and content are shown only when the setting exists and is not
			// "item_off". Otherwise the add button is shown instead.
			if (Resister_Item_Alarm != null && !Resister_Item_Alarm.equals("item_off"))
			{
				mRegister_option_alarm_layout.setVisibility(View.VISIBLE);
				mRegister_option_alarm_btn.setVisibility(View.GONE);
			}
			else
			{
				mRegister_option_alarm_layout.setVisibility(View.GONE);
				mRegister_option_alarm_btn.setVisibility(View.VISIBLE);
			}
			// 설정파일참조 repeat 설정되있으면 반복 레이아웃 추가한다.
			String Resister_Item_Repeat =  G9_FileManager.getSettingFile("Resister_Item_Repeat");			
			if (Resister_Item_Repeat != null && !Resister_Item_Repeat.equals("item_off"))
			{
				mRegister_option_repeat_layout.setVisibility(View.VISIBLE);
				mRegister_option_repeat_btn.setVisibility(View.GONE);					
			}
			else
			{
				mRegister_option_repeat_layout.setVisibility(View.GONE);
				mRegister_option_repeat_btn.setVisibility(View.VISIBLE);
			}
			// 설정파일참조 status 가 꺼져있지 않으면 상태 레이아웃 추가한다.
			String Resister_Item_Status =  G9_FileManager.getSettingFile("Resister_Item_Status");			
			// Status and level use the opposite null rule from alarm, repeat and content. When the
			// setting is missing they are shown, and only an explicit "item_off" hides them.
			if (Resister_Item_Status == null || !Resister_Item_Status.equals("item_off"))
			{
				mRegister_option_status_layout.setVisibility(View.VISIBLE);
				mRegister_option_status_btn.setVisibility(View.GONE);

				m_status_index = 1;
			}
			else
			{
				mRegister_option_status_layout.setVisibility(View.GONE);
				mRegister_option_status_btn.setVisibility(View.VISIBLE);	
				
				// 100 is outside the 1..99 range that the row read below accepts, so it marks the
				// item as unset.
				m_status_index = 100;
			}
			// 설정파일참조 level 이 꺼져있지 않으면 우선순위 레이아웃 추가한다.
			String Resister_Item_Level =  G9_FileManager.getSettingFile("Resister_Item_Level");			
			if (Resister_Item_Level == null || !Resister_Item_Level.equals("item_off"))
			{
				mRegister_option_level_layout.setVisibility(View.VISIBLE);
				mRegister_option_level_btn.setVisibility(View.GONE);	
				
				m_level_index = 4;
			}
			else
			{
				mRegister_option_level_layout.setVisibility(View.GONE);
				mRegister_option_level_btn.setVisibility(View.VISIBLE);	
				
				m_level_index = 100;
			}
			// 설정파일참조 content 설정되있으면 내용 레이아웃 추가한다.
			String Resister_Item_Content =  G9_FileManager.getSettingFile("Resister_Item_Content");			
			if (Resister_Item_Content != null && !Resister_Item_Content.equals("item_off"))
			{
				mRegister_option_content_edittext_layout.setVisibility(View.VISIBLE);
				mRegister_option_content_btn.setVisibility(View.GONE);
			}
			else
			{
				mRegister_option_content_edittext_layout.setVisibility(View.GONE);
				mRegister_option_content_btn.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// For other types both the layout and the button are hidden, so these items cannot be
			// added at all.
			mRegister_option_alarm_layout.setVisibility(View.GONE);
			mRegister_option_alarm_btn.setVisibility(View.GONE);
			mRegister_option_repeat_layout.setVisibility(View.GONE);
			mRegister_option_repeat_btn.setVisibility(View.GONE);
			mRegister_option_date_layout.setVisibility(View.GONE);
			mRegister_option_date_btn.setVisibility(View.GONE);
			mRegister_option_content_edittext_layout.setVisibility(View.GONE);
			mRegister_option_content_btn.setVisibility(View.GONE);
			
			// 메모 다이어리 인 경우 상태, 우선순위 항목 비활성화
			if (m_isMemoDiary)
			{
				mRegister_option_status_layout.setVisibility(View.GONE);
				mRegister_option_status_btn.setVisibility(View.GONE);
				mRegister_option_level_layout.setVisibility(View.GONE);
				mRegister_option_level_btn.setVisibility(View.GONE);
			}
			else
			{
				// 설정파일참조 status 설정되있으면 상태 레이아웃 추가한다.
				String Resister_Item_Menu_Status =  G9_FileManager.getSettingFile("Resister_Item_Menu_Status");			
				// Here a missing setting hides status and level, unlike the rule for types 1 and
				// 2.
				if (Resister_Item_Menu_Status != null && !Resister_Item_Menu_Status.equals("item_off"))
				{
					mRegister_option_status_layout.setVisibility(View.VISIBLE);
					mRegister_option_status_btn.setVisibility(View.GONE);

					m_status_index = 1;
				}
				else
				{
					mRegister_option_status_layout.setVisibility(View.GONE);
					mRegister_option_status_btn.setVisibility(View.VISIBLE);	
					
					m_status_index = 100;
				}
				// 설정파일참조 level 설정되있으면 우선순위 레이아웃 추가한다.
				String Resister_Item_Menu_Level =  G9_FileManager.getSettingFile("Resister_Item_Menu_Level");			
				if (Resister_Item_Menu_Level != null && !Resister_Item_Menu_Level.equals("item_off"))
				{
					mRegister_option_level_layout.setVisibility(View.VISIBLE);
					mRegister_option_level_btn.setVisibility(View.GONE);	
					
					m_level_index = 4;
				}
				else
				{
					mRegister_option_level_layout.setVisibility(View.GONE);
					mRegister_option_level_btn.setVisibility(View.VISIBLE);	
					
					m_level_index = 100;
				}
			}
		}
		
		// 설정파일참조 voicememo 설정되있으면 음성메모 레이아웃 추가한다.
		String Resister_Item_Voicememo =  G9_FileManager.getSettingFile("Resister_Item_Voicememo");			
		if (Resister_Item_Voicememo != null && !Resister_Item_Voicememo.equals("item_off"))
		{
			mRegister_option_voicememo_layout.setVisibility(View.VISIBLE);
			mRegister_option_voicememo_btn.setVisibility(View.GONE);
		}
		else
		{
			mRegister_option_voicememo_layout.setVisibility(View.GONE);
			mRegister_option_voicememo_btn.setVisibility(View.VISIBLE);
		}
		// 설정파일참조 map 설정되있으면 지도 레이아웃 추가한다.
		String Resister_Item_Map =  G9_FileManager.getSettingFile("Resister_Item_Map");			
		if (Resister_Item_Map != null && !Resister_Item_Map.equals("item_off"))
		{
			mRegister_option_map_layout.setVisibility(View.VISIBLE);
			mRegister_option_map_btn.setVisibility(View.GONE);
		}
		else
		{
			mRegister_option_map_layout.setVisibility(View.GONE);
			mRegister_option_map_btn.setVisibility(View.VISIBLE);
		}
		
		// 일정추가 버튼으로 등록작업 으로 설정시.
		if (m_startmode == 0) {
			
			startcal.setTimeInMillis(System.currentTimeMillis());
			// Seconds and millis are zeroed so start and end land on whole minutes.
			startcal.set(Calendar.SECOND, 0);
			startcal.set(Calendar.MILLISECOND, 0);
			
			// 초기 설정날자가 있다면 그것으로 설정.
			if (intent.getIntExtra("YEAR", 0) != 0)
				startcal.set(intent.getIntExtra("YEAR", 0), intent.getIntExtra("MONTH", 0), intent.getIntExtra("DATE", 0));

			// -1 is the "no hour" sentinel because 0 is a valid HOUR_OF_DAY.
			if (intent.getIntExtra("TIME", -1) != -1) {
				startcal.set(Calendar.HOUR_OF_DAY, intent.getIntExtra("TIME", 0));
				startcal.set(Calendar.MINUTE, 0);
			} else {
				// 현재시간이 30분을 넘어가면 다음 시간으로 기본설정 30분 이하면 30분으로 수정
				int Minute = startcal.get(Calendar.MINUTE);
				// 10:45 becomes 11:00, and 10:20 and exactly 10:30 both become 10:30. At 23:45,
				// add() carries into the next day, giving 00:00.
				if (Minute > 30) {
					startcal.add(Calendar.HOUR, 1);
					startcal.set(Calendar.MINUTE, 0);
				} else {
					startcal.set(Calendar.MINUTE, 30);
				}
			}
			// Must follow the rounding above. End is always start plus one hour, e.g. 11:00 to
			// 12:00.
			endcal.setTimeInMillis(startcal.getTimeInMillis());
			endcal.add(Calendar.HOUR, 1);

			// 설정의 시간설정에 체크해놨다면 시작시 연동해서 선택되도록 수정
			if ((G9_FileManager.getSettingFile("Resister_Item_Set_Time") != null)
					&& (G9_FileManager.getSettingFile("Resister_Item_Set_Time")
							.equalsIgnoreCase("item_on"))) {
				mRegister_option_checkbox_settime.setChecked(true);

				// 시간설정이 되있다면 레이아웃 수정해야함.
				mRegister_option_starttime_btn.setVisibility(View.VISIBLE);
				mRegister_option_endtime_btn.setVisibility(View.VISIBLE);
			}
			
			// 타입에 따라 카테고리 설정
			if (m_type == 1 || m_type==2)
			{
				m_Category = 1;
			}
			else
			{
				// 메모 다이어리 인 경우
				if (m_isMemoDiary)
				{
					mRegister_option_memo_diary_date_layout.setVisibility(View.VISIBLE);
					String MemoDiary_Date = CalculUtils.getDateString(this, System.currentTimeMillis(), false, true, true, true, true, false);
					mRegister_option_memo_diary_date.setText(MemoDiary_Date);	
					
					m_Category = 2;
				}
				else m_Category = 0;
			}
		} 
		else
		{
			DBAdapter Dbadapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
			Dbadapter.open();

			Cursor cursor = Dbadapter.selectActivity(m_Guid);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
					
						m_Category = cursor.getInt(cursor.getColumnIndex("Category"));
						
						// Category 3 selects the anniversary button, 4 to 6 the holiday button,
						// and anything else the plan button.
						switch (m_Category) {
						case 3:
							m_RG_planType.check(R.id.rb_anniversary);
							break;

						case 4:
						case 5:
						case 6:
							m_RG_planType.check(R.id.rb_holiday);
							break;

						default:
							m_RG_planType.check(R.id.rb_plan);
							break;
						}

						// 제목 설정
						m_previous_title = cursor.getString(cursor.getColumnIndex("Title_html"));
						// Image paths in the stored HTML are rewritten to IMAGE_PATH before
						// m_ImageGetter renders them.
						m_previous_title = FunctionUtils.changeImagePath(m_previous_title, CalculUtils.IMAGE_PATH);
						
						mRegister_option_title_edittext.setText(Html.fromHtml(m_previous_title, m_ImageGetter, null));
						// Puts the cursor at the end of the loaded title.
						mRegister_option_title_edittext.setSelection(mRegister_option_title_edittext.length());
						
						// 관련 일정 그룹명 추출
						if (m_isRelation)
						{
							Spanned editableText = mRegister_option_title_edittext.getText();
							String htmlRep = Html.toHtml(editableText);						
							// Html.toHtml wraps the title in tags, and this pattern strips every
							// tag, with or without attributes. Then fromHtml turns entities back
							// into characters. For example, <p dir="ltr">Trip &amp; plan</p>
							// becomes "Trip & plan", so the group title is plain text.
							htmlRep = htmlRep.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
							mRelationGroupTitle = Html.fromHtml(htmlRep).toString();
							
							// 그룹명 글자길이 제한
							if (mRelationGroupTitle.length() > 100) mRelationGroupTitle = mRelationGroupTitle.substring(0, 100);
						}

						// 우선순위 설정
						if ((cursor.getInt(cursor.getColumnIndex("Level")) > 0) && (cursor.getInt(cursor.getColumnIndex("Level")) < 100)) {
							m_level_index = cursor.getInt(cursor.getColumnIndex("Level"));
							mRegister_option_level_layout.setVisibility(View.VISIBLE);
							mRegister_option_level_btn.setVisibility(View.GONE);
							mRegister_option_level_text.setText(m_LevelSelectionStrs[m_level_index]);
						}

						// 상태 설정
						if ((cursor.getInt(cursor.getColumnIndex("Status")) > 0) && (cursor.getInt(cursor.getColumnIndex("Status")) < 100)) {
							m_status_index = cursor.getInt(cursor.getColumnIndex("Status"));
							mRegister_option_status_text.setText(m_StatusSelectionStrs[m_status_index]);
							mRegister_option_status_layout.setVisibility(View.VISIBLE);
							mRegister_option_status_btn.setVisibility(View.GONE);
						}				

						// 타입에 맞는 컨텐츠 만들기
						if (m_type == 1 || m_type==2) {
							if ((cursor.getString(cursor.getColumnIndex("Content")) != null) && (cursor.getString(cursor.getColumnIndex("Content")).length() > 0)) {
								mRegister_option_content_edittext.setText(cursor.getString(cursor.getColumnIndex("Content")));
								mRegister_option_content_edittext_layout.setVisibility(View.VISIBLE);
								mRegister_option_content_btn.setVisibility(View.GONE);
							}
							
							// 날자 수정
							if ((cursor.getLong(cursor.getColumnIndex("StartDate")) != 0) && (cursor.getLong(cursor.getColumnIndex("EndDate")) != 0)) {
								startcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
								endcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("EndDate")));
								
								
								if (cursor.getInt(cursor.getColumnIndex("Lunar")) == 0) {
									m_islunar = false;
									mRegister_option_checkbox_lunar.setChecked(false);
								} else {
									m_islunar = true;
									mRegister_option_checkbox_lunar.setChecked(true);
									
									// 음력이면 음력 체크박스가 보이도록 처리
									mRegister_option_checkbox_lunar.setVisibility(View.VISIBLE);
								}
	
								mRegister_option_date_layout.setVisibility(View.VISIBLE);
								mRegister_option_date_btn.setVisibility(View.GONE);
	
	
								// 시간이 설정되어 있으면 시간 버튼 표시.
								if (cursor.getInt(cursor.getColumnIndex("SetTime")) == 1) {
									mRegister_option_checkbox_settime.setChecked(true);
									mRegister_option_starttime_btn.setVisibility(View.VISIBLE);
									mRegister_option_endtime_btn.setVisibility(View.VISIBLE);									
	
								}
	
								// 알람설정
								if (cursor.getInt(cursor.getColumnIndex("Alarm")) > 0) {
									m_alarm = cursor.getInt(cursor.getColumnIndex("Alarm"));
									setAlarmhexa();
									mRegister_option_alarm_btn.setVisibility(View.GONE);
									mRegister_option_alarm_layout.setVisibility(View.VISIBLE);					
								}									
							}
							
							// 실제 시간 설정
							if (cursor.getLong(cursor.getColumnIndex("RStartDate")) != 0)
							{
								setrealstart = true;
								realstartcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("RStartDate")));
							}
							if (cursor.getLong(cursor.getColumnIndex("REndDate")) != 0)
							{
								setrealend = true;
								realendcal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("REndDate")));
							}
							
							// A missing Action_Time setting counts as ON. This must run after
							// Status is read, because the real start/end layout depends on
							// m_status_index being 2 or 3.
							if (G9_FileManager.getSettingFile("Action_Time") == null || G9_FileManager.getSettingFile("Action_Time").equals("ON"))
							{
								// 실제시작/종료 시간 설정 항목 표시
								if (m_status_index == 2 || m_status_index ==3) mRegister_option_realdate_layout.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							// 메모 다이어리 인 경우
							if (m_isMemoDiary)
							{
								mRegister_option_memo_diary_date_layout.setVisibility(View.VISIBLE);
								String MemoDiary_Date = CalculUtils.getDateString(this, cursor.getLong(cursor.getColumnIndex("StartDate")), false, true, true, true, true, false );
								// memoDiarycal is kept in step with the displayed StartDate.
								memoDiarycal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
								mRegister_option_memo_diary_date.setText(MemoDiary_Date);								
							}
						}
						
						
						// 음성메모 
						if (cursor.getString(cursor.getColumnIndex("Voicememo")) != null) {
							String Voicememo_FileName = cursor.getString(cursor.getColumnIndex("Voicememo"));
							
							if (Voicememo_FileName.length() > 0) {
								mRegister_option_voicememo_text.setText(Voicememo_FileName);
								
								// A name containing ".3gp" anywhere is looked up in the voice memo
								// folder. Any other name is looked up in the video memo folder.
								if(Voicememo_FileName.contains(".3gp"))
									mVoicememoUri = Uri.parse("file:///" + CalculUtils.VOICEMEMO_PATH + Voicememo_FileName);
								else
									mVoicememoUri = Uri.parse("file:///" + CalculUtils.VIDEOMEMO_PATH + Voicememo_FileName);

								mRegister_option_voicememo_layout.setVisibility(View.VISIBLE);
								mRegister_option_voicememo_btn.setVisibility(View.GONE);								
							}
						}
						
						// 지도추가
						if ((cursor.getString(cursor.getColumnIndex("MapAddress")) != null) || (cursor.getString(cursor.getColumnIndex("Map")) != null)) {
							mRegister_option_map_layout.setVisibility(View.VISIBLE);
							mRegister_option_map_btn.setVisibility(View.GONE);
							
							String MapAddress = cursor.getString(cursor.getColumnIndex("MapAddress"));
							if (MapAddress != null && MapAddress.length() > 0)
							{
								mRegister_option_map_edittext.setText(MapAddress);
								mRegister_option_map_edittext.setSelection(MapAddress.length());
							}
							mMapImageName = cursor.getString(cursor.getColumnIndex("Map"));
							
							// 지도 이미지를 표시한다.
							if (mMapImageName != null && mMapImageName.length() > 0)
							{
								mMapImagePath = CalculUtils.IMAGE_PATH + mMapImageName;
					        	drawImage(mMapImagePath);								
							}

						}					
						
						// Group GUID
						m_GroupGUID = cursor.getString(cursor.getColumnIndex("PGUID"));
					}

					cursor.close();
				} 
				else 
				{
					cursor.close();
					Dbadapter.close();
					
					Toast.makeText(this, getString(R.string.st_toast_error), Toast.LENGTH_SHORT).show();
					// finish() does not return from this method, so the steps below still run with
					// the default values.
					finish();
				}
				Dbadapter.close();
			} 
			else 
			{
				Dbadapter.close();
				
				Toast.makeText(this, getString(R.string.st_toast_error), Toast.LENGTH_SHORT).show();
				finish();
			}
		}		
		
		// 등록날자, 시간설정
		settime();
		
		// 옵션버튼 모두 비활성화 시 옵션 레이아웃 비활성화
		if(mRegister_option_content_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_alarm_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_date_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_repeat_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_status_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_level_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_voicememo_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_photo_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_map_btn.getVisibility() != View.VISIBLE &&
				mRegister_option_conversion_btn.getVisibility() != View.VISIBLE)
			mRegister_option_btn_layout.setVisibility(View.GONE);
		
		// 전환 옵션 버튼을 Visualize 한다.
		if (m_type == 0 && m_isMemoDiary == false) mRegister_option_conversion_btn.setVisibility(View.VISIBLE);
		
		// 메모 다이어리에서 일정 추가 모드로 전환
		if (intent.getBooleanExtra("CONVERSION_TO_PLAN", false))
		{
			mRegister_option_conversion_btn.setVisibility(View.GONE);
			// The type switch happens after all type-based layout above was done, and m_type and
			// m_Title are set before setItemByCategory() is called.
			m_type = 1;
			m_ConversionMode = true;
			m_ChangeMemoCategory = false;
			
			// 타이틀 명 변경
			m_Title = getResources().getString(R.string.plan);
			
			setItemByCategory();
		}
		
		// 기념일 설정
		FunctionUtils func = new FunctionUtils(this, null);
		// Must come last because it uses the year of the final startcal. ArrayList.clone() gives
		// this activity its own list object, but the AnniversaryInfo elements are shared.
		mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(startcal.get(Calendar.YEAR)).clone();
		
	}// end initData()
}
