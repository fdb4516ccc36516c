package com.AlvoVio.Register;

import android.content.ContentValues;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.AlvoVio.Calendar.LunarDate;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.Utils.AnniversaryInfo;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class RegisterActivity extends G9Activity {

	private Calendar		realstartcal,realendcal;
	private boolean			m_islunar;
	private boolean			m_isholidayexclude;
	private ArrayList<AnniversaryInfo>	mAnniversaryArrayList;
	private FrameLayout 	mRegister_option_map_layout;
	private int 			m_Category;
	private String			m_GroupGUID;
	private int				m_status_index;
	private CheckBox 		mRegister_option_checkbox_settime;
	private EditText		mRegister_option_content_edittext;
	private ImageView 		mRegister_option_map_img;
	
	ResultHandler mHandler;
	
	private FrameLayout 	mRegister_option_content_edittext_layout;
	private EditText 		mRegister_option_title_edittext;
	private EditText 		mRegister_option_map_edittext;

	private FrameLayout 	mRegister_option_level_layout, mRegister_option_status_layout;
	private LinearLayout	mRegister_option_voicememo_layout;
	private TextView		mRegister_option_voicememo_text;
	private String 			m_image_filename;
	private Uri				mVoicememoUri;
	private String 			mMapImagePath, mMapImageName;
	private int 			m_level_index;
	
	private String 	m_Guid;
	private boolean m_isRelation;
	private Calendar	startcal, endcal;

	// 반복설정을 위한 자료구조
	private int			m_repeat;
	private int			m_repeat_time;
	private int			m_repeat_dayofweek;
	private long		m_repeat_enddate;
	private int			m_isweekfixselect;
	private String 		m_repeat_text;
	
	private void SaveRepeat(String gguid) {
		DBAdapter Dbadapter = new DBAdapter(RegisterActivity.this,DBAdapter.m_PlannerDB);
		Dbadapter.open();
		Calendar cal = Calendar.getInstance();
		Calendar changecal = (Calendar)cal.clone();

		ContentValues cv = new ContentValues();
		cv.clear();

		FunctionUtils func = new FunctionUtils(RegisterActivity.this, null);
		
		cv.put("RepeatType",m_repeat_text);
		cv.put("Alarm",getAlarmhexa());
		cv.put("Level", m_level_index);
		cv.put("Status", m_status_index);
		if (m_status_index == 2) {
			cv.put("RStartDate", realstartcal.getTimeInMillis());
			cv.putNull("REndDate");
		}
		else if (m_status_index == 3) {
			cv.put("REndDate", realendcal.getTimeInMillis());
		}
		else {
			cv.putNull("RStartDate");
			cv.putNull("REndDate");
		}
		// Title저장
		String tempStr = Html.toHtml(mRegister_option_title_edittext.getText());
		cv.put("Title_html", tempStr);
		String temptitle = mRegister_option_title_edittext.getText().toString();
		cv.put("Title", temptitle);
		
		if (mRegister_option_content_edittext_layout.getVisibility() == View.VISIBLE) {
			cv.put("Content", mRegister_option_content_edittext.getText().toString());
		}
		else {
			cv.putNull("Content");
		}
		Log.d("devuser","m_Category = " +m_Category);
		cv.put("Category", m_Category);
		cv.put("PGUID", gguid);
		if (m_image_filename != null) {
			cv.put("PhotoPath", CalculUtils.IMAGE_PATH);
			cv.put("PhotoName", m_image_filename);
		}
		else {
			cv.putNull("PhotoPath");
			cv.putNull("PhotoName");
		}
		if (mRegister_option_voicememo_layout.getVisibility() == View.VISIBLE) {
			if (mVoicememoUri != null) {
				cv.put("Voicememo", mRegister_option_voicememo_text.getText().toString());
			}
		}
		else {
			if (mVoicememoUri == null)
				cv.putNull("Voicememo");
		}
		cv.putNull("MapAddress");
		cv.putNull("Map");
		if (mRegister_option_map_layout.getVisibility() == View.VISIBLE) {
			if (mRegister_option_map_edittext.length() > 0) {
				cv.put("MapAddress", mRegister_option_map_edittext.getText().toString());				
			}
			if (mRegister_option_map_img.getDrawable() != null) {
				if (mMapImagePath != null) {
					if (new File(mMapImagePath).exists())	cv.put("Map", mMapImageName);
				}
			}
		}
		if (mRegister_option_checkbox_settime.isChecked()) {
			cv.put("SetTime", 1);
		}
		else {
			cv.put("SetTime", 0);
			startcal.set(Calendar.HOUR_OF_DAY, 23);
			startcal.set(Calendar.MINUTE, 59);
			startcal.set(Calendar.SECOND, 59);
			startcal.set(Calendar.MILLISECOND, 0);
			if ((endcal.get(Calendar.YEAR) == startcal.get(Calendar.YEAR))
					&& (endcal.get(Calendar.MONTH) == startcal.get(Calendar.MONTH))
					&& (endcal.get(Calendar.DAY_OF_MONTH) == startcal.get(Calendar.DAY_OF_MONTH))) {
				endcal = (Calendar)startcal.clone();
			}
			else {
				endcal.set(Calendar.HOUR_OF_DAY, 23);
				endcal.set(Calendar.MINUTE, 59);
				endcal.set(Calendar.SECOND, 59);
				endcal.set(Calendar.MILLISECOND, 0);
			}
		}
		if (m_islunar) {
			cv.put("Lunar", 1);
		}
		else {
			cv.put("Lunar", 0);
		}
		if (mRegister_option_level_layout.getVisibility() != View.VISIBLE) {
			m_level_index = 100;
		}
		if (mRegister_option_status_layout.getVisibility() != View.VISIBLE) {
			m_status_index = 100;
		}
		switch (m_repeat) {
		case 0: {
			cal.setTimeInMillis(System.currentTimeMillis());
			Calendar enddatecal = (Calendar)cal.clone();
			enddatecal.setTimeInMillis(m_repeat_enddate);
			cv.put("ModifyTime", cal.getTimeInMillis());
			Calendar holidaycheckcal = (Calendar)startcal.clone();
			
			Dbadapter.beginTransaction();
			try {
				while (true) {
					/* 공휴일 체크 기능 */
					boolean isholiday = false;
					if (m_isholidayexclude) {
						// 연도 변경시 해당연도 공휴일 재계산
						if (holidaycheckcal.get(Calendar.YEAR) != startcal.get(Calendar.YEAR)) {
							// ArrayList Anniversary계산하기
							mAnniversaryArrayList.clear();
							mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(startcal.get(Calendar.YEAR), Dbadapter).clone();
						}
						holidaycheckcal = (Calendar)startcal.clone();
						isholiday = checkHoliday(startcal);
					}
					if (!isholiday) {
						cv.put("GUIDKey", UUID.randomUUID().toString());
						cv.put("StartDate", startcal.getTimeInMillis());
						cv.put("EndDate", endcal.getTimeInMillis());
						Dbadapter.insert_fixGuid("Activity", null, cv);
					}
					startcal.add(Calendar.DAY_OF_MONTH, m_repeat_time);
					endcal.add(Calendar.DAY_OF_MONTH, m_repeat_time);

					if (startcal.compareTo(enddatecal) > 0) {
						break;
					}

				}
				Dbadapter.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d("AlvoVio", e.getMessage());
			}
			Dbadapter.endTransaction();
			break;
		}
		case 1: {
				Calendar tempstartcal = (Calendar)startcal.clone();
				Calendar tempendcal = (Calendar)endcal.clone();
				cal.setTimeInMillis(System.currentTimeMillis());
				Calendar enddatecal = (Calendar)cal.clone();
				enddatecal.setTimeInMillis(m_repeat_enddate);
				cv.put("ModifyTime",cal.getTimeInMillis());
						int DayofWeek_Cnt = 0;
						int[] DayofWeek_Val = new int[7];
						int[] m_DaysOfWeekInHexa = new int[7];
						m_DaysOfWeekInHexa[0] = 64;
						m_DaysOfWeekInHexa[1] = 32;
						m_DaysOfWeekInHexa[2] = 16;
						m_DaysOfWeekInHexa[3] = 8;
						m_DaysOfWeekInHexa[4] = 4;
						m_DaysOfWeekInHexa[5] = 2;
						m_DaysOfWeekInHexa[6] = 1;
						for (int i=0; i<m_DaysOfWeekInHexa.length; i++) {
							if (m_DaysOfWeekInHexa[i] == (m_DaysOfWeekInHexa[i] & m_repeat_dayofweek)) {
								DayofWeek_Val[DayofWeek_Cnt] = i+1;
								DayofWeek_Cnt ++;
							}
						}
						Calendar holidaycheckcal = null;
						Dbadapter.beginTransaction();
						try {
							for (int i = 0; i < DayofWeek_Cnt; i++) {
								holidaycheckcal = (Calendar)startcal.clone();
								if (DayofWeek_Val[i] != tempstartcal.get(Calendar.DAY_OF_WEEK)) {
									int nextweek = DayofWeek_Val[i] - tempstartcal.get(Calendar.DAY_OF_WEEK);
									tempstartcal.add(Calendar.DAY_OF_MONTH, nextweek);
									tempendcal.add(Calendar.DAY_OF_MONTH, nextweek);
								}
								while (true) {
									/* 공휴일 체크 기능 */
									boolean isholiday = false;
									if (m_isholidayexclude) {
										// 연도 변경시 해당연도 공휴일 재계산
										if (holidaycheckcal.get(Calendar.YEAR) != tempstartcal.get(Calendar.YEAR)) {
											// ArrayList Anniversary계산하기
											mAnniversaryArrayList.clear();
											mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(tempstartcal.get(Calendar.YEAR), Dbadapter).clone();
										}
										holidaycheckcal = (Calendar)tempstartcal.clone();
										isholiday = checkHoliday(tempstartcal);
									}
						    		if (tempstartcal.compareTo(enddatecal) > 0) {
						    			tempstartcal = (Calendar)startcal.clone();
						    			tempendcal = (Calendar)endcal.clone();
						    			break;
						    		}
						    		if (tempstartcal.compareTo(startcal) >= 0) {
										if (!isholiday) {
											cv.put("GUIDKey", UUID.randomUUID().toString());
											cv.put("StartDate", tempstartcal.getTimeInMillis());
											cv.put("EndDate", tempendcal.getTimeInMillis());
											Dbadapter.insert_fixGuid("Activity", null, cv);
										}
									}
									
									tempstartcal.add(Calendar.DAY_OF_MONTH, m_repeat_time*7);
									tempendcal.add(Calendar.DAY_OF_MONTH, m_repeat_time*7);
								}
							}
							Dbadapter.setTransactionSuccessful();
						} catch (Exception e) {
							Log.d("AlvoVio", e.getMessage());
						}
						Dbadapter.endTransaction();			
			break;
		}
		case 2:
		case 3: {
			Calendar enddatecal = Calendar.getInstance();
			enddatecal.setTimeInMillis(m_repeat_enddate);
			cv.put("ModifyTime",System.currentTimeMillis());

			LunarDate lsDate = LunarDate.toLunarDate(startcal.getTime());
			int lsYear = lsDate.getYear();
			int lsMonth = lsDate.getMonth();
	        int lsDay = lsDate.getDay();
	        boolean lsisLeaf = lsDate.isLeaf();

	        Long seTerm = endcal.getTimeInMillis() - startcal.getTimeInMillis();
	        // sTerm 날짜와 시작날짜는 무조건 일치해야하기때문에... 00:00:00을 기준으로한 sTerm구하기
			Calendar startdatecal = Calendar.getInstance();
			startdatecal.clear();
			startdatecal.set(startcal.get(Calendar.YEAR), startcal.get(Calendar.MONTH), startcal.get(Calendar.DAY_OF_MONTH),0,0,0);
	        Long sTerm =  startcal.getTimeInMillis() - startdatecal.getTimeInMillis();
	        
			Calendar calTemp = (Calendar)startcal.clone();
			int ssYear = calTemp.get(Calendar.YEAR);
			int ssMonth = calTemp.get(Calendar.MONTH);
			int ssDay = calTemp.get(Calendar.DAY_OF_MONTH);
			boolean isException = false;
			Calendar holidaycheckcal = (Calendar)calTemp.clone();

			if (m_isweekfixselect == 0) {
				Dbadapter.beginTransaction();
				try {
					while (true) {
						if (m_islunar) {
							if (lsMonth > 12) {
								lsYear = lsYear + 1;
								lsMonth = 1;
							}
							try {
								lsDate = new LunarDate(lsYear, lsMonth,lsDay, lsisLeaf);
							} catch(Exception e) {
								// 존재하지 않는 음력 날짜는 등록하지 않는다
								isException = true;
							}

							// 날짜가 종료날짜보다 작다면 등록한다.
							Date tmpDate = lsDate.toSolarDate();
							if (tmpDate.compareTo(enddatecal.getTime()) > 0) break;

							// 같은 음력 일자이고 윤달 여부가 같을 때만 등록
							if (lsDate.getDay() == lsDay) {
								if (!isException && lsisLeaf == lsDate.isLeaf()) {
									calTemp.setTime(tmpDate);
									/* 공휴일 체크 기능 */
									boolean isholiday = false;
									if (m_isholidayexclude) {
										// 연도 변경시 해당연도 공휴일 재계산
										if (holidaycheckcal.get(Calendar.YEAR) != calTemp.get(Calendar.YEAR)) {
											// ArrayList Anniversary계산하기
											mAnniversaryArrayList.clear();
											mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(calTemp.get(Calendar.YEAR), Dbadapter).clone();
										}
										holidaycheckcal = (Calendar)calTemp.clone();
										isholiday = checkHoliday(calTemp);
									}
									if (!isholiday) {
										cv.put("GUIDKey", UUID.randomUUID().toString());
										cv.put("StartDate", calTemp.getTimeInMillis()+sTerm);
										cv.put("EndDate", calTemp.getTimeInMillis()+sTerm+seTerm);
										Dbadapter.insert_fixGuid("Activity", null, cv);
									}

								}
							}
							if (m_repeat == 3) lsYear = lsYear + m_repeat_time;
							else lsMonth = lsMonth + m_repeat_time;
							isException = false;
						}
						else {
							calTemp.set(ssYear, ssMonth, ssDay);
							// 날짜가 종료날짜보다 작다면 등록한다.
							if (calTemp.compareTo(enddatecal) > 0) break;
							/* 공휴일 체크 기능 */
							boolean isholiday = false;
							if (m_isholidayexclude) {
								// 연도 변경시 해당연도 공휴일 재계산
								if (holidaycheckcal.get(Calendar.YEAR) != calTemp.get(Calendar.YEAR)) {
									// ArrayList Anniversary계산하기
									mAnniversaryArrayList.clear();
									mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(calTemp.get(Calendar.YEAR), Dbadapter).clone();
								}
								holidaycheckcal = (Calendar)calTemp.clone();
								isholiday = checkHoliday(calTemp);
							}
							if (calTemp.get(Calendar.DAY_OF_MONTH) == ssDay) {
								if (!isholiday) {
									cv.put("GUIDKey", UUID.randomUUID().toString());
									cv.put("StartDate", calTemp.getTimeInMillis());
									cv.put("EndDate", calTemp.getTimeInMillis()+seTerm);
									Dbadapter.insert_fixGuid("Activity", null, cv);
								}
							}
							if (m_repeat == 3) ssYear = ssYear + m_repeat_time;
							else ssMonth = ssMonth + m_repeat_time;
						}
					}
					Dbadapter.setTransactionSuccessful();
				} catch (Exception e) {
					Log.d("AlvoVio", e.getMessage());
				}
				Dbadapter.endTransaction();
			}
			else if (m_isweekfixselect == 1) {
				int index, yoil;
				if (calTemp.get(Calendar.DAY_OF_MONTH)%7 > 0)
					index = calTemp.get(Calendar.DAY_OF_MONTH)/7 + 1;
				else index = calTemp.get(Calendar.DAY_OF_MONTH)/7;
				yoil = calTemp.get(Calendar.DAY_OF_WEEK);

				Dbadapter.beginTransaction();
				try {
					while (true) {
						calTemp.set(ssYear, ssMonth, 1);
						if (calTemp.get(Calendar.DAY_OF_WEEK) > yoil)
							calTemp.add(Calendar.DAY_OF_MONTH, 7-(calTemp.get(Calendar.DAY_OF_WEEK)-yoil));
						else if (calTemp.get(Calendar.DAY_OF_WEEK) < yoil)
							calTemp.add(Calendar.DAY_OF_MONTH, yoil-calTemp.get(Calendar.DAY_OF_WEEK));
						calTemp.add(Calendar.DAY_OF_MONTH, (index-1)*7);

						if (calTemp.compareTo(enddatecal) > 0) break;
						if ((calTemp.get(Calendar.DAY_OF_MONTH)%7 > 0
								&& index == calTemp.get(Calendar.DAY_OF_MONTH)/7 + 1)
								|| (calTemp.get(Calendar.DAY_OF_MONTH)%7 <= 0
										&& index == calTemp.get(Calendar.DAY_OF_MONTH)/7)) {
							/* 공휴일 체크 기능 */
							boolean isholiday = false;
							if (m_isholidayexclude) {
								// 연도 변경시 해당연도 공휴일 재계산
								if (holidaycheckcal.get(Calendar.YEAR) != calTemp.get(Calendar.YEAR)) {
									// ArrayList Anniversary계산하기
									mAnniversaryArrayList.clear();
									mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(calTemp.get(Calendar.YEAR), Dbadapter).clone();
								}
								holidaycheckcal = (Calendar)calTemp.clone();
								isholiday = checkHoliday(calTemp);
							}
							if (!isholiday) {
								cv.put("GUIDKey", UUID.randomUUID().toString());
								cv.put("StartDate", calTemp.getTimeInMillis());
								cv.put("EndDate", calTemp.getTimeInMillis()+seTerm);
								Dbadapter.insert_fixGuid("Activity", null, cv);
							}
						}
						if (m_repeat == 3) ssYear = ssYear + m_repeat_time;
						else ssMonth = ssMonth + m_repeat_time;
					}
					Dbadapter.setTransactionSuccessful();
				} catch (Exception e) {
					Log.d("AlvoVio", e.getMessage());
				}
				Dbadapter.endTransaction();

			}
			// 매월(매년) 마지막 날에 등록
			else {
				Calendar firstdaycal = (Calendar)calTemp.clone();
				firstdaycal.set(Calendar.DAY_OF_MONTH, 1);
				firstdaycal.add(Calendar.MONTH, 1);
				Calendar lastdaycal = (Calendar)firstdaycal.clone();
				lastdaycal.add(Calendar.DAY_OF_MONTH, -1);
				Dbadapter.beginTransaction();
				try {
					while (true) {
						if (lastdaycal.compareTo(enddatecal) > 0) break;
						/* 공휴일 체크 기능 */
						boolean isholiday = false;
						if (m_isholidayexclude) {
							// 연도 변경시 해당연도 공휴일 재계산
							if (holidaycheckcal.get(Calendar.YEAR) != lastdaycal.get(Calendar.YEAR)) {
								// ArrayList Anniversary계산하기
								mAnniversaryArrayList.clear();
								mAnniversaryArrayList = (ArrayList<AnniversaryInfo>) func.setAnniversaryArrayList(lastdaycal.get(Calendar.YEAR), Dbadapter).clone();
							}
							holidaycheckcal = (Calendar) lastdaycal.clone();
							isholiday = checkHoliday(lastdaycal);
						}
						if (!isholiday) {
							cv.put("GUIDKey", UUID.randomUUID().toString());
							cv.put("StartDate", lastdaycal.getTimeInMillis());
							cv.put("EndDate", lastdaycal.getTimeInMillis()+seTerm);
							Dbadapter.insert_fixGuid("Activity", null, cv);
						}
						if (m_repeat == 3) firstdaycal.add(Calendar.YEAR, m_repeat_time);
						else firstdaycal.add(Calendar.MONTH, m_repeat_time);
						lastdaycal = (Calendar)firstdaycal.clone();
						lastdaycal.add(Calendar.DAY_OF_MONTH, -1);
					}
					Dbadapter.setTransactionSuccessful();
				} catch (Exception e) {
					Log.d("AlvoVio", e.getMessage());
				}
				Dbadapter.endTransaction();
			}
			break;
		}
		default: break;
		}
		
		if (m_isRelation) {
			cv.clear();
			cv.put("PGUID", m_GroupGUID);
			Dbadapter.update("Activity", cv, "GUIDKey= ? ", m_Guid);
		}
		Dbadapter.close();
		
		mHandler.sendEmptyMessage(13);
		func.WidgetUpdate();
	}
	
	private boolean checkHoliday(Calendar cal) {
		/*
		1. 일요일이면 true
		2. 공휴일이면 true
		3. 일요일이 아니고 공휴일이 아니면 false */
		if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
			return true;
		}
		else {
			FunctionUtils func = new FunctionUtils(RegisterActivity.this, null);
			return func.checkAnniversary(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), mAnniversaryArrayList);
		}
	}
	
	
}
