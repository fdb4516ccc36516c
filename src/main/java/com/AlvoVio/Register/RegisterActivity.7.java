package com.AlvoVio.Register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.AlvoVio.CustomDialog.CustomDialog;
import com.AlvoVio.CustomPicker.CustomDatePickerDialog;
import com.AlvoVio.CustomPicker.CustomTimePickerDialog;
import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RegisterActivity extends G9Activity {
	private CheckBox mRegister_option_checkbox_lunar;
	private FrameLayout mRegister_option_level_layout;
	private LinearLayout mRegister_option_level_btn;
	private TextView mRegister_option_level_text;
	private String[] m_LevelSelectionStrs;
	private FrameLayout mRegister_option_status_layout;
	private LinearLayout mRegister_option_status_btn;
	private TextView mRegister_option_status_text;
	private String[] m_StatusSelectionStrs;
	private int m_status_index;
	private FrameLayout mRegister_option_realdate_layout;
	private LinearLayout mRegister_option_voicememo_layout;
	private LinearLayout mRegister_option_voicememo_btn;
	private TextView mRegister_option_voicememo_text;
	private TextView mRegister_option_memo_diary_date;
	private String[] m_VoicememoSelectionStrs;
	private String[] m_VoicememoListStrs;
	private int m_voicememo_index;

	private Calendar startcal, endcal, memoDiarycal, realstartcal, realendcal;

	private int m_repeat, m_startmode;
	private long m_repeat_month;
	private String m_Title, m_GroupGUID;
	private boolean m_isRelation, m_ChangeMemoCategory, setrealstart,
			setrealend;
	private int m_type, m_level_index, m_memotype;
	private boolean m_islunar;
	private int m_memo_focus_position;
	private String mPhotoFileName, mMapImageName, mMapImagePath;
	private Uri mImageCaptureUri;
	private String AttachFileSavePath;

	private Uri mVoicememoUri;
	private String[][] memoGroupList;
	private boolean m_ConversionMode;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlgMsg = null;
		switch (id) {

		// memoGroupList is a column table: row 0 holds the names, row 1 the group GUIDs and row 2
		// the memo type as a decimal string. All three rows share the same position index.
		case 3: // category
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.st_memo_category_select));
			ab.setItems(memoGroupList[0], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					m_Title = memoGroupList[0][position];
					m_GroupGUID = memoGroupList[1][position];
					m_type = 0;
					m_ChangeMemoCategory = true;
					// The focus position is one-based, so list position 0 becomes 1.
					m_memo_focus_position = position + 1;
					// Throws NumberFormatException if row 2 holds anything but an integer string.
					m_memotype = Integer.parseInt(memoGroupList[2][position]);
					m_isRelation = false;
					setItemByCategory();
					setVisibleOptionButtonArrow();
				}
			});
			// A new category is created in RegisterSimple in MODE 3. Its result comes back under
			// request code 16.
			ab.setPositiveButton(getString(R.string.category_new),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_isRelation = false;
							Intent intent = new Intent(RegisterActivity.this,
									RegisterSimple.class);
							intent.putExtra("MODE", 3);
							startActivityForResult(intent, 16);
						}
					});
			dlgMsg = ab.create();
			break;

		case 1: // level
			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.level));
			ab.setCancelable(true);
			// The list opens with m_level_index preselected, so the index must be a valid position
			// in m_LevelSelectionStrs.
			ab.setSingleChoiceItems(m_LevelSelectionStrs, m_level_index,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							m_level_index = item;
							if (item > 0) {
								mRegister_option_level_layout
										.setVisibility(View.VISIBLE);
								mRegister_option_level_layout.requestFocus();
								mRegister_option_level_btn
										.setVisibility(View.GONE);
								// The text is updated only for indices 1 to 4. Any other positive
								// index shows the layout with its previous text.
								if(m_level_index>0&&m_level_index<5)
									mRegister_option_level_text
											.setText(m_LevelSelectionStrs[m_level_index]);

							} else {
								// Index 0 means no level: the option layout is hidden and the
								// plain button comes back.
								mRegister_option_level_layout
										.setVisibility(View.GONE);
								mRegister_option_level_btn
										.setVisibility(View.VISIBLE);
							}
							setVisibleOptionButtonArrow();
						}
					});
			dlgMsg = ab.create();
			break;

		case 2: // status
			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.status));
			ab.setCancelable(true);
			// The status index decides which real dates are stamped. Each stamp is set to the
			// current time, then settime() refreshes the display.
			ab.setSingleChoiceItems(m_StatusSelectionStrs, m_status_index,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							m_status_index = item;
							if (item > 0) {
								mRegister_option_status_layout
										.setVisibility(View.VISIBLE);
								mRegister_option_status_layout.requestFocus();
								mRegister_option_status_btn
										.setVisibility(View.GONE);
								if(m_status_index>=0&&m_status_index<5)
									mRegister_option_status_text
										.setText(m_StatusSelectionStrs[m_status_index]);

								// Status 2 starts the real period now and clears any real end.
								if (m_status_index == 2) {
									setrealstart = true;
									setrealend = false;
									realstartcal.setTimeInMillis(System
											.currentTimeMillis());
									settime();
								} else if (m_status_index == 3) {
									// Status 3 stamps the real end with the current time but
									// leaves setrealstart as it was.
									setrealend = true;
									realendcal.setTimeInMillis(System
											.currentTimeMillis());
									settime();
								} else {
									// Any other positive status clears both real stamps.
									// realstartcal and realendcal keep their values.
									setrealstart = false;
									setrealend = false;
									settime();
								}
							} else {
								// Status 0 also hides the real-date layout, so no real dates are
								// left on screen.
								mRegister_option_status_layout
										.setVisibility(View.GONE);
								mRegister_option_status_btn
										.setVisibility(View.VISIBLE);
								mRegister_option_realdate_layout
										.setVisibility(View.GONE);
							}
							setVisibleOptionButtonArrow();
						}
					});
			dlgMsg = ab.create();
			break;

		case 4: // photo source
			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.st_photo));
			ab.setCancelable(true);
			ab.setItems(getResources().getStringArray(R.array.select_photo),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							Intent intent;
							if (item == 0) { // Camera
								// Locale.US keeps the digits ASCII. Dots in the time part keep
								// colons out of the file name.
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH.mm.ss",
										Locale.US);
								mPhotoFileName = "AlvoVio_"
										+ dateFormat.format(new Date(System
												.currentTimeMillis()))
										+ ".jpg";
								// AttachFileSavePath is joined to the name with no separator, so
								// it must end with one. It is relative to external storage.
								mImageCaptureUri = Uri.fromFile(new File(
										Environment
												.getExternalStorageDirectory(),
										AttachFileSavePath
												+ mPhotoFileName));
								intent = FunctionUtils
										.doTakePhotoAction(mImageCaptureUri);
								// mImageCaptureUri must survive until the result for request 14
								// arrives. The camera writes to that file, while the album returns
								// under request 13.
								startActivityForResult(intent, 14);
							} else if (item == 1) { // Album
								intent = FunctionUtils.doTakeAlbumAction();
								startActivityForResult(intent, 13);
							}
						}
					});
			dlgMsg = ab.create();
			break;
			
		case 15: // voice or video memo
			// Both menus below take three entries when a memo is already attached, so the third
			// entry can play it. With nothing attached they take only the first two entries of the
			// resource array.
			String[] items = { getString(R.string.voicememo),
					getString(R.string.videomemo) };

			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.voice_video_memo));
			ab.setCancelable(true);
			ab.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						m_VoicememoSelectionStrs = null;
						if (mRegister_option_voicememo_text.length() > 0) {
							m_VoicememoSelectionStrs = new String[3];
							for (int i = 0; i < 3; i++) {
								m_VoicememoSelectionStrs[i] = new String();
								m_VoicememoSelectionStrs[i] = getResources()
										.getStringArray(R.array.voicememo)[i];
							}
						} else {
							m_VoicememoSelectionStrs = new String[2];
							for (int i = 0; i < 2; i++) {
								m_VoicememoSelectionStrs[i] = new String();
								m_VoicememoSelectionStrs[i] = getResources()
										.getStringArray(R.array.voicememo)[i];
							}
						}
						// m_VoicememoSelectionStrs is filled before showDialog, because dialog 5
						// takes its items from that field when it is built.
						showDialog(5);
						break;

					case 1:
						m_VoicememoSelectionStrs = null;
						if (mRegister_option_voicememo_text.length() > 0) {
							m_VoicememoSelectionStrs = new String[3];
							for (int i = 0; i < 3; i++) {
								m_VoicememoSelectionStrs[i] = new String();
								m_VoicememoSelectionStrs[i] = getResources()
										.getStringArray(R.array.videomemo)[i];
							}
						} else {
							m_VoicememoSelectionStrs = new String[2];
							for (int i = 0; i < 2; i++) {
								m_VoicememoSelectionStrs[i] = new String();
								m_VoicememoSelectionStrs[i] = getResources()
										.getStringArray(R.array.videomemo)[i];
							}
						}
						showDialog(16);
						break;
					}
				}
			});
			dlgMsg = ab.create();
			break;

		case 5: // voice memo menu
			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.voicememo));
			ab.setCancelable(true);
			// Item 0 records a new memo (request 26), item 1 picks an existing one, and item 2
			// plays mVoicememoUri. Item 2 exists only when the menu was built with three entries.
			ab.setItems(m_VoicememoSelectionStrs,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							m_voicememo_index = item;
							if (m_voicememo_index == 0) {
								Intent intent = new Intent(
										RegisterActivity.this,
										RegisterVoicememo.class);
								startActivityForResult(intent, 26);
							} else if (m_voicememo_index == 1) {
								// A count of zero shows a toast instead of an empty list dialog.
								if (getMemoList(true) == 0) {
									Toast.makeText(
											RegisterActivity.this,
											getString(R.string.st_toast_voicememo_noitem),
											Toast.LENGTH_SHORT).show();
								} else {
									showDialog(6);
								}
							} else {
								startActivity(FunctionUtils.playMediaFile(mVoicememoUri,
										"audio/*"));
							}
						}
					});
			dlgMsg = ab.create();
			break;

		case 6: // voice memo list
			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.voicememo));
			ab.setCancelable(true);
			ab.setItems(m_VoicememoListStrs,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							mRegister_option_voicememo_layout
									.setVisibility(View.VISIBLE);
							mRegister_option_voicememo_layout.requestFocus();
							mRegister_option_voicememo_btn
									.setVisibility(View.GONE);
							mRegister_option_voicememo_text
									.setText(m_VoicememoListStrs[item]);
							// The URI is built from the path constant plus the chosen name. It is
							// the same value that item 2 of the menu plays later.
							mVoicememoUri = Uri
									.parse("file:///"
											+ CalculUtils.VOICEMEMO_PATH
											+ m_VoicememoListStrs[item]);
							setVisibleOptionButtonArrow();
						}
					});
			dlgMsg = ab.create();
			break;

		case 16: // video memo menu
			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.videomemo));
			ab.setCancelable(true);
			ab.setItems(m_VoicememoSelectionStrs,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							m_voicememo_index = item;
							if (m_voicememo_index == 0) {
								Intent intent = new Intent(
										RegisterActivity.this,
										RegisterVideomemo.class);
								startActivityForResult(intent, 25);
							} else if (m_voicememo_index == 1) {
								// Same flow as the voice menu, using the video list and request
								// 25.
								if (getMemoList(false) == 0) {
									Toast.makeText(
											RegisterActivity.this,
											getString(R.string.st_toast_videomemo_noitem),
											Toast.LENGTH_SHORT).show();
								} else {
									showDialog(17);
								}
							} else {
								startActivity(FunctionUtils.playMediaFile(
										mVoicememoUri, "video/*"));
							}

						}
					});
			dlgMsg = ab.create();
			break;

		case 17: // video memo list
			ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.videomemo));
			ab.setCancelable(true);
			ab.setItems(m_VoicememoListStrs,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							mRegister_option_voicememo_layout
									.setVisibility(View.VISIBLE);
							mRegister_option_voicememo_layout.requestFocus();
							mRegister_option_voicememo_btn
									.setVisibility(View.GONE);
							mRegister_option_voicememo_text
									.setText(m_VoicememoListStrs[item]);
							// Video files are looked up under VIDEOMEMO_PATH, not the voice path.
							mVoicememoUri = Uri
									.parse("file:///"
											+ CalculUtils.VIDEOMEMO_PATH
											+ m_VoicememoListStrs[item]);
							setVisibleOptionButtonArrow();
						}
					});
			dlgMsg = ab.create();
			break;

		case 8: // saving progress
			ProgressDialog progressDialog = new ProgressDialog(this);
			dlgMsg = progressDialog;
			progressDialog.setMessage(getString(R.string.st_toast_save));
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so Back cannot dismiss the spinner while a save is running.
			progressDialog.setCancelable(false);
			break;

		case 9: // cancel confirmation
			String message;
			// m_startmode 0 is a new registration, and any other value is an edit. The wording and
			// the map-file handling below follow this.
			if (m_startmode == 0)
				message = getString(R.string.st_dialog_register_cancel);
			else
				message = getString(R.string.st_dialog_edit_cancel);
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder
					.setTitle(getString(R.string.cancel))
					.setIcon(R.drawable.icon_warning)
					.setTitleBgColor(0xffdfbc00)
					.setMessage(message)
					.setPositiveButton(getString(R.string.st_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									if (mMapImagePath != null) {
										// The map image file is deleted only for a new
										// registration. In edit mode the file stays and only the
										// references are cleared.
										if (m_startmode == 0) {
											File file = new File(mMapImagePath);
											if (file.exists()) {
												file.delete();
												// After the delete, a media-mounted broadcast for
												// external storage prompts a media rescan.
												Intent intent = new Intent(
														Intent.ACTION_MEDIA_MOUNTED,
														Uri.parse("file://"
																+ Environment
																		.getExternalStorageDirectory()));
												sendBroadcast(intent);
											}
										}
										mMapImagePath = null;
										mMapImageName = null;
									}
									// The conversion flag is cleared before the activity finishes
									// with RESULT_CANCELED.
									m_ConversionMode = false;
									setResult(RESULT_CANCELED);
									finish();

								}
							})
					.setNegativeButton(getString(R.string.st_no),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customBuilder.create();
			break;

		case 10: // start date
			final CustomDatePickerDialog.Builder customDatePickerDialog = new CustomDatePickerDialog.Builder(
					this);
			customDatePickerDialog
					.setDate(startcal.get(Calendar.YEAR),
							startcal.get(Calendar.MONTH),
							startcal.get(Calendar.DAY_OF_MONTH),
							startcal.get(Calendar.HOUR_OF_DAY),
							startcal.get(Calendar.MINUTE),
							startcal.get(Calendar.SECOND))
					.setType(m_islunar)
					.setPositiveButton(getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									m_islunar = customDatePickerDialog.getislunar();
									mRegister_option_checkbox_lunar.setChecked(m_islunar);

									// The picker's date takes startcal's time of day, down to the
									// millisecond. After that the difference from startcal is a
									// whole number of days.
									Calendar datePickerCal = (Calendar) customDatePickerDialog
											.getCalendar().clone();
									datePickerCal.set(
											Calendar.HOUR_OF_DAY,
											startcal.get(Calendar.HOUR_OF_DAY));
									datePickerCal.set(Calendar.MINUTE,
											startcal.get(Calendar.MINUTE));
									datePickerCal.set(Calendar.SECOND,
											startcal.get(Calendar.SECOND));
									datePickerCal.set(Calendar.MILLISECOND,
											startcal.get(Calendar.MILLISECOND));
									
									// shift start and end by the same number of days
									final int date_gap=(int)Math.ceil((datePickerCal.getTimeInMillis()-startcal.getTimeInMillis())/ DateUtils.DAY_IN_MILLIS);
									// Start and end move by the same day count, so the event keeps
									// its length. For example, picking a date 3 days later gives
									// 259,200,000 / 86,400,000 = 3, and both calendars move 3
									// days.
									startcal.add(Calendar.DATE, date_gap);
									endcal.add(Calendar.DATE,date_gap);
									// If start passes end, end collapses onto start.
									if (startcal.compareTo(endcal) > 0)
										endcal = (Calendar) startcal.clone();
									
									settime();
									// When m_repeat is 3, m_repeat_month follows the new start
									// month. It is stored as a zero-based Calendar.MONTH.
									if (m_repeat == 3) {
										m_repeat_month = startcal
												.get(Calendar.MONTH);
									}
									setrepeattext();
								}
							})
					.setNegativeButton(getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customDatePickerDialog.create();
			break;

		case 11: // end date
			final CustomDatePickerDialog.Builder customDatePickerDialog1 = new CustomDatePickerDialog.Builder(
					this);
			customDatePickerDialog1
					.setDate(endcal.get(Calendar.YEAR),
							endcal.get(Calendar.MONTH),
							endcal.get(Calendar.DAY_OF_MONTH),
							endcal.get(Calendar.HOUR_OF_DAY),
							endcal.get(Calendar.MINUTE),
							endcal.get(Calendar.SECOND))
					.setType(m_islunar)
					.setPositiveButton(getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									m_islunar = customDatePickerDialog1.getislunar();
									mRegister_option_checkbox_lunar.setChecked(m_islunar);

									// Only the date comes from the picker. The time of day stays
									// as endcal had it.
									Calendar datePickerCal = (Calendar) customDatePickerDialog1
											.getCalendar().clone();
									datePickerCal.set(Calendar.HOUR_OF_DAY,
											endcal.get(Calendar.HOUR_OF_DAY));
									datePickerCal.set(Calendar.MINUTE,
											endcal.get(Calendar.MINUTE));
									datePickerCal.set(Calendar.SECOND,
											endcal.get(Calendar.SECOND));
									datePickerCal.set(Calendar.MILLISECOND,
											endcal.get(Calendar.MILLISECOND));
									
									endcal = (Calendar) datePickerCal.clone();
									
									// If the new end falls before start, it is clamped to start.
									// Start is never moved here.
									if (startcal.compareTo(endcal) > 0)
										endcal = (Calendar) startcal.clone();									
									
									settime();
								}
							})
					.setNegativeButton(getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customDatePickerDialog1.create();
			break;
			
		case 12: // memo diary date
			final CustomDatePickerDialog.Builder memoDiaryDatePickerDialog = new CustomDatePickerDialog.Builder(
					this);
			memoDiaryDatePickerDialog
					.setDate(memoDiarycal.get(Calendar.YEAR),
							memoDiarycal.get(Calendar.MONTH),
							memoDiarycal.get(Calendar.DAY_OF_MONTH),
							memoDiarycal.get(Calendar.HOUR_OF_DAY),
							memoDiarycal.get(Calendar.MINUTE),
							memoDiarycal.get(Calendar.SECOND))
					.setType(false)
					.setPositiveButton(getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									// Only year, month and day are taken. memoDiarycal keeps its
									// time of day.
									memoDiarycal.set(memoDiaryDatePickerDialog
											.getCalendar().get(Calendar.YEAR),
											memoDiaryDatePickerDialog.getCalendar().get(Calendar.MONTH),
											memoDiaryDatePickerDialog.getCalendar().get(Calendar.DAY_OF_MONTH));
									
									String memoDiaryDate = CalculUtils
											.getDateString(RegisterActivity.this,
													memoDiarycal.getTimeInMillis(), false, true, true, true, true, false);
									mRegister_option_memo_diary_date.setText(memoDiaryDate);
								}
							})
					.setNegativeButton(getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = memoDiaryDatePickerDialog.create();

			break;
			
		case 18: // real start date
			final CustomDatePickerDialog.Builder customDatePickerDialog3 = new CustomDatePickerDialog.Builder(
					this);
			customDatePickerDialog3
					.setDate(realstartcal.get(Calendar.YEAR),
							realstartcal.get(Calendar.MONTH),
							realstartcal.get(Calendar.DAY_OF_MONTH),
							realstartcal.get(Calendar.HOUR_OF_DAY),
							realstartcal.get(Calendar.MINUTE),
							realstartcal.get(Calendar.SECOND))
					.setType(false)
					.setPositiveButton(getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									setrealstart = true;
									
									// As for the planned start, the picked date takes
									// realstartcal's time so the gap is whole days.
									Calendar datePickerCal = (Calendar) customDatePickerDialog3
											.getCalendar().clone();
									datePickerCal.set(
											Calendar.HOUR_OF_DAY,
											realstartcal.get(Calendar.HOUR_OF_DAY));
									datePickerCal.set(Calendar.MINUTE,
											realstartcal.get(Calendar.MINUTE));
							
									datePickerCal.set(Calendar.SECOND,
											realstartcal.get(Calendar.SECOND));
									datePickerCal.set(Calendar.MILLISECOND,
											realstartcal.get(Calendar.MILLISECOND));

									

									final int date_gap=(int)Math.ceil((datePickerCal.getTimeInMillis()-realstartcal.getTimeInMillis())/ DateUtils.DAY_IN_MILLIS);			
									// Real start and real end move together by the gap, keeping
									// the real duration. No clamp is applied here.
									realstartcal.add(Calendar.DATE, date_gap);
									realendcal.add(Calendar.DATE,date_gap);									
									settime();
								}
							})
					.setNegativeButton(getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customDatePickerDialog3.create();
			break;

		case 19: // real end date
			final CustomDatePickerDialog.Builder customDatePickerDialog2 = new CustomDatePickerDialog.Builder(
					this);
			customDatePickerDialog2
					.setDate(realendcal.get(Calendar.YEAR),
							realendcal.get(Calendar.MONTH),
							realendcal.get(Calendar.DAY_OF_MONTH),
							realendcal.get(Calendar.HOUR_OF_DAY),
							realendcal.get(Calendar.MINUTE),
							realendcal.get(Calendar.SECOND))
					.setType(false)
					.setPositiveButton(getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									setrealend = true;
									// Picking a real end date also marks the real end as set.
									Calendar datePickerCal = (Calendar) customDatePickerDialog2
											.getCalendar().clone();
									datePickerCal.set(
											Calendar.HOUR_OF_DAY,
											realendcal.get(Calendar.HOUR_OF_DAY));
									datePickerCal.set(Calendar.MINUTE,
											realendcal.get(Calendar.MINUTE));
							
									datePickerCal.set(Calendar.SECOND,
											realendcal.get(Calendar.SECOND));
									datePickerCal.set(Calendar.MILLISECOND,
											realendcal.get(Calendar.MILLISECOND));

									
									realendcal = (Calendar) datePickerCal.clone();
									
									// A real end before the real start is clamped to the real
									// start.
									if (realstartcal.compareTo(realendcal) > 0)
										realendcal = (Calendar) realstartcal.clone();

									settime();
								}
							})
					.setNegativeButton(getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customDatePickerDialog2.create();
			break;

					case 20: // real start time
			final CustomTimePickerDialog.Builder customTimePickerDialog3 = new CustomTimePickerDialog.Builder(
					this);
			customTimePickerDialog3
					.setTime(realstartcal.get(Calendar.HOUR_OF_DAY),
							realstartcal.get(Calendar.MINUTE))
					.setPositiveButton(
							getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									setrealstart = true;
									// Only hour and minute change. Seconds and milliseconds keep
									// their old values.
									realstartcal.set(Calendar.HOUR_OF_DAY,
											customTimePickerDialog3.getCalendar()
													.get(Calendar.HOUR_OF_DAY));
									realstartcal.set(Calendar.MINUTE,
											customTimePickerDialog3.getCalendar()
													.get(Calendar.MINUTE));

									settime();

								}
							})
					.setNegativeButton(
							getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customTimePickerDialog3.create();
			break;

		case 21: // real end time
			final CustomTimePickerDialog.Builder customTimePickerDialog4 = new CustomTimePickerDialog.Builder(
					this);
			customTimePickerDialog4
					.setTime(realendcal.get(Calendar.HOUR_OF_DAY),
							realendcal.get(Calendar.MINUTE))
					.setPositiveButton(
							getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									setrealend = true;
									realendcal.set(Calendar.HOUR_OF_DAY,
											customTimePickerDialog4.getCalendar()
													.get(Calendar.HOUR_OF_DAY));
									realendcal.set(Calendar.MINUTE,
											customTimePickerDialog4.getCalendar()
													.get(Calendar.MINUTE));

									// If the new real end time falls before the real start, the
									// real end collapses onto the real start.
									if (realstartcal.compareTo(realendcal) > 0)
										realendcal = (Calendar) realstartcal
												.clone();
									settime();
								}
							})
					.setNegativeButton(
							getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customTimePickerDialog4.create();
			break;
			
		case 13: // start time
			final CustomTimePickerDialog.Builder customTimePickerDialog = new CustomTimePickerDialog.Builder(
					this);
			customTimePickerDialog
					.setTime(startcal.get(Calendar.HOUR_OF_DAY),
							startcal.get(Calendar.MINUTE))
					.setPositiveButton(
							getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									startcal.set(Calendar.HOUR_OF_DAY,
											customTimePickerDialog.getCalendar()
													.get(Calendar.HOUR_OF_DAY));
									startcal.set(Calendar.MINUTE,
											customTimePickerDialog.getCalendar()
													.get(Calendar.MINUTE));

									// A later start time pushes end forward to match.
									if (startcal.compareTo(endcal) > 0)
										endcal = (Calendar) startcal.clone();

									settime();

								}
							})
					.setNegativeButton(
							getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customTimePickerDialog.create();
			break;

		case 14: // end time
			final CustomTimePickerDialog.Builder customTimePickerDialog2 = new CustomTimePickerDialog.Builder(
					this);
			customTimePickerDialog2
					.setTime(endcal.get(Calendar.HOUR_OF_DAY),
							endcal.get(Calendar.MINUTE))
					.setPositiveButton(
							getString(R.string.st_setting_dialog_set),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									endcal.set(Calendar.HOUR_OF_DAY,
											customTimePickerDialog2
													.getCalendar().get(
															Calendar.HOUR_OF_DAY));
									endcal.set(Calendar.MINUTE,
											customTimePickerDialog2
													.getCalendar().get(
															Calendar.MINUTE));

									// An earlier end time moves start back to end, the reverse of
									// the start-time case. Both calendars then hold the same
									// instant.
									if (startcal.compareTo(endcal) > 0)
										startcal = (Calendar) endcal.clone();
									settime();
								}
							})
					.setNegativeButton(
							getString(R.string.st_setting_dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
			dlgMsg = customTimePickerDialog2.create();
			break;

		default:
			// Any id not handled here is passed to the superclass.
			dlgMsg = super.onCreateDialog(id);
			break;
		}
		return dlgMsg;
	}

}
