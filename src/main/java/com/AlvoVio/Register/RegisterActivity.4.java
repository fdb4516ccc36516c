package com.AlvoVio.Register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

/**
 * This screen registers a plan, memo or memo diary entry. Its title field holds rich text with
 * inline images built from HTML.
 */
public class RegisterActivity extends G9Activity {
	private boolean m_ChangeMemoCategory	= false;
	
	/**
	 * This holds 0 for a memo, 1 for a plan and 2 for a memo diary, as set in setItemByCategory.
	 */
	private int	m_Category;
	private String m_Title;
	private String m_GroupGUID		= null;
	private boolean	m_isMemoDiary		= false;
	private int	m_type;
	private String m_image_filename	= null;
	
	/**
	 * This is reset to 0 whenever the memo layout is chosen.
	 */
	private int m_alarm				= 0;

	private boolean m_isholidayexclude = false;

	// repeat settings
	private int m_repeat;
	private String m_repeat_text	= null;
	private int m_repeat_time;
	private int m_repeat_dayofweek	= 0;
	private long m_repeat_enddate	= 0;
	private long m_repeat_month;
	private int m_isweekfixselect			=0;
	private boolean m_islunar		= false;

	private boolean m_isdefaultenddate = false;
	private int m_status_index      = 0;
	
	// map image
	private String mMapImagePath;
	private String mMapImageName	= null;

	private FrameLayout m_left_btn;
	private FrameLayout m_right_btn;
	private TextView m_top_title_text;

	private float mDensity;

	private EditText mRegister_option_title_edittext;
	private RadioGroup m_RG_planType;

	private TextView mRegister_option_memo_diary_date;
	private LinearLayout mRegister_option_memo_diary_date_layout;
	
	// voice memo
	private LinearLayout mRegister_option_voicememo_layout;
	private LinearLayout mRegister_option_voicememo_btn;
	private Button mRegister_option_voicememo_delete_btn;
	private TextView mRegister_option_voicememo_text;	
	private Uri mVoicememoUri;

	// map
	private LinearLayout mRegister_option_map_btn;
	private EditText mRegister_option_map_edittext;
	private Button mRegister_option_map_search_btn;
	private ImageView mRegister_option_map_delete_btn;
	private Button mRegister_option_map_layout_delete_btn;

	// content
	private LinearLayout mRegister_option_content_btn;
	private Button mRegister_option_content_delete_btn;
	private FrameLayout mRegister_option_content_edittext_layout;
	private LinearLayout mRegister_option_conversion_btn;
	private LinearLayout mRegister_option_photo_btn;

	// date
	private LinearLayout mRegister_option_activity_category_date_layout;
	private LinearLayout mRegister_option_date_btn;
	private Button mRegister_option_date_delete_btn;
	private FrameLayout mRegister_option_date_layout;
	private Button mRegister_option_startdate_btn;
	private Button mRegister_option_starttime_btn;
	private Button mRegister_option_enddate_btn;
	private Button mRegister_option_endtime_btn;
	private CheckBox mRegister_option_checkbox_lunar;
	private CheckBox mRegister_option_checkbox_settime;

	// real date
	private FrameLayout mRegister_option_realdate_layout;
	private Button mRegister_option_realstartdate_btn;
	private Button mRegister_option_realstarttime_btn;
	private Button mRegister_option_realenddate_btn;
	private Button mRegister_option_realendtime_btn;
	private Button mRegister_option_realstarttime_current_btn;
	private Button mRegister_option_realendtime_current_btn;

	// alarm
	private LinearLayout mRegister_option_alarm_btn;
	private Button mRegister_option_alarm_delete_btn;
	private LinearLayout mRegister_option_alarm_layout;

	// repeat
	private LinearLayout mRegister_option_repeat_btn;
	private Button mRegister_option_repeat_delete_btn;
	private FrameLayout mRegister_option_repeat_layout;
	private TextView mRegister_option_repeat_text;

	// status
	private LinearLayout mRegister_option_status_btn;
	private Button mRegister_option_status_delete_btn;
	private FrameLayout mRegister_option_status_layout;

	// level
	private LinearLayout mRegister_option_level_btn;
	private Button mRegister_option_level_delete_btn;
	private FrameLayout mRegister_option_level_layout;

	private View.OnClickListener OptionButtonClicklistner;
	private View.OnTouchListener OptionItemLayoutTouchListener;
	
	//file attach
	private int m_memotype;
	
	private Html.ImageGetter m_ImageGetter;
	/**
	 * This is the title text taken just after the placeholder key is inserted and before it is
	 * turned into HTML.
	 */
	private Spanned m_GetInputText;
	
	//_ img
	private Uri mImageCaptureUri; // camera / gallery Uri
	private String mImagePhotoUriPath;
	private String mPhotoFileName = null;
	
	private Calendar memoDiarycal;
	private int m_memo_focus_position;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are dispatched by request code. Any other result code reaches the
		// default branch, where only request 5 does anything.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 13: // gallery
				if (data != null) {
					try {
						mPhotoFileName = FunctionUtils.getNameInUri(RegisterActivity.this, data.getData());
						
						if (mPhotoFileName != null) {
							String path = FunctionUtils.getUriPath(RegisterActivity.this, data.getData());
							File file = new File(path);
							if (file.exists()) {
								FunctionUtils.copyFile(path, CalculUtils.IMAGE_PATH + mPhotoFileName);
								FunctionUtils.SaveBitmapORIENTATION_NORMAL(CalculUtils.IMAGE_PATH + mPhotoFileName);
								
								int nStart = mRegister_option_title_edittext.getSelectionStart();
								int nEnd = mRegister_option_title_edittext.getSelectionEnd();
								// A negative selection start means the field has no cursor, so the
								// image is appended at the end of the text.
								if (nStart < 0) {
									nStart = mRegister_option_title_edittext.length();
									nEnd = mRegister_option_title_edittext.length();
								}

								// A selection dragged backwards reports start > end, and replace()
								// needs them in order.
								if(nStart > nEnd)
								{
									int nTemp = nStart;
									nStart = nEnd;
									nEnd = nTemp;
								}

								// insert a placeholder key that is replaced by the image tag below
								UUID uid = UUID.randomUUID();
								String tempKey = uid.toString();
								mRegister_option_title_edittext.getText().replace(nStart, nEnd, tempKey, 0, tempKey.length());
								m_GetInputText = mRegister_option_title_edittext.getText();
								
								String str = Html.toHtml(m_GetInputText);
								String filePath = CalculUtils.IMAGE_PATH + mPhotoFileName;
								str = getHtmlFormat(str, filePath, tempKey);
								
								Spanned spanText = Html.fromHtml(str, m_ImageGetter, null);
								mRegister_option_title_edittext.setText(spanText);
								// The inserted image becomes a single character once Html.fromHtml
								// has run, so the cursor goes to nStart + 1. For example, with the
								// cursor at 4 in a 10-character title, the result has 11
								// characters and the cursor lands at 5. If nStart + 1 passes the
								// new length, the cursor goes to the end instead.
								int nLength = mRegister_option_title_edittext.length(); 
								if(( nStart+1) <=  nLength)
								{
									nLength = nStart+1;
								}
								mRegister_option_title_edittext.setSelection(nLength);

								// show the soft keyboard again after a short delay
								Handler handler = new Handler();
								// The keyboard is requested after a 200 ms delay rather than at
								// once. The Handler is bound to the main thread, which is the
								// thread onActivityResult runs on.
								handler.postDelayed(new Runnable() {
							        @Override
							        public void run() {
										InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.showSoftInput(mRegister_option_title_edittext, 0);
							        }
							    }, 200);
							}
						}
					} catch (Exception e) {
						Toast.makeText(RegisterActivity.this, getString(R.string.st_toast_error), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 14: // camera
				if (mImageCaptureUri != null) {
					String path =  mImageCaptureUri.getPath();
					
					File file = new File(path);
					if (file.exists()) {
						m_image_filename	= null; 
						mImagePhotoUriPath = path.replaceAll(mPhotoFileName, "");
						FunctionUtils.SaveBitmapORIENTATION_NORMAL(path);
						
						int nStart = mRegister_option_title_edittext.getSelectionStart();
						int nEnd = mRegister_option_title_edittext.getSelectionEnd();
						if (nStart < 0) {
							nStart = mRegister_option_title_edittext.length();
							nEnd = mRegister_option_title_edittext.length();
						}
						if(nStart > nEnd)
						{
							int nTemp = nStart;
							nStart = nEnd;
							nEnd = nTemp;
						}

						// insert a placeholder key that is replaced by the image tag below
						UUID uid = UUID.randomUUID();
						String tempKey = uid.toString();
						mRegister_option_title_edittext.getText().replace(nStart, nEnd, tempKey, 0, tempKey.length());
						m_GetInputText = mRegister_option_title_edittext.getText();
						
						String str = Html.toHtml(m_GetInputText);
						String filePath = mImagePhotoUriPath + mPhotoFileName;
						str = getHtmlFormat(str, filePath, tempKey);
						
						Spanned spanText = Html.fromHtml(str, m_ImageGetter, null);
						mRegister_option_title_edittext.setText(spanText);
						int nLength = mRegister_option_title_edittext.length(); 
						if(( nStart+1) <=  nLength)
						{
							nLength = nStart+1;
						}
						mRegister_option_title_edittext.setSelection(nLength);

						// show the soft keyboard again after a short delay
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
					        @Override
					        public void run() {
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(mRegister_option_title_edittext, 0);
					        }
					    }, 200);
					} else {
						// Camera state is cleared on failure so that a stale Uri or file name is
						// not reused on the next capture.
						mImageCaptureUri = null;
						mImagePhotoUriPath = null;
						mPhotoFileName = null;
						Toast.makeText(RegisterActivity.this, getString(R.string.st_toast_take_camera_error), Toast.LENGTH_SHORT).show();
					}
				} else {
					// There is no capture Uri, so the state is reset the same way as when the file
					// is missing.
					mImageCaptureUri = null;
					mImagePhotoUriPath = null;
					mPhotoFileName = null;
					Toast.makeText(RegisterActivity.this, getString(R.string.st_toast_take_camera_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case 25: // video memo
			{
				mRegister_option_voicememo_layout.setVisibility(View.VISIBLE);
				mRegister_option_voicememo_layout.requestFocus();
				mRegister_option_voicememo_btn.setVisibility(View.GONE);
				
				String fileName = data.getStringExtra("VIDEOMEMOFILENAME");
				mRegister_option_voicememo_text.setText(fileName);
				
				mVoicememoUri = Uri.parse("file:///"+data.getStringExtra("VIDEOMEMOPATH"));
			}
				break;	
			case 26: // voice memo
			{
				mRegister_option_voicememo_layout.setVisibility(View.VISIBLE);
				mRegister_option_voicememo_layout.requestFocus();
				mRegister_option_voicememo_btn.setVisibility(View.GONE);
				
				String fileName = data.getStringExtra("VOICEMEMOFILENAME");
				mRegister_option_voicememo_text.setText(fileName);
				
				mVoicememoUri = Uri.parse("file:///"+data.getStringExtra("VOICEMEMOPATH"));
			}
				break;
			case 5: // group selection
			{
				if(data != null)
				{
					m_GroupGUID = data.getStringExtra("P_GUID");
				}
				
				showDialog(8);
				
				// The title is rebuilt from its own HTML after m_image_filename is cleared. This
				// makes every image resolve again through m_ImageGetter.
				Spanned spanText = mRegister_option_title_edittext.getText();
				String prevHtmlString =Html.toHtml(spanText);
				m_image_filename	= null;
				spanText = Html.fromHtml(prevHtmlString, m_ImageGetter, null);
				mRegister_option_title_edittext.setText(spanText);
				
				Runnable runnable = new Runnable() {
		               public void run() {
		            	   SaveRepeat(m_GroupGUID);
		               }
		           };
		         
					// The runnable reads m_GroupGUID when the thread runs, not when the thread is
					// created. A later write to the field before then changes what gets saved.
					Thread thread = new Thread(runnable);
					thread.start();
			}
				break;
			case 15: // map
			{
				String address = data.getStringExtra("SET_ADDRESS");
				mRegister_option_map_edittext.setText(address);
				mRegister_option_map_edittext.setSelection(mRegister_option_map_edittext.length());
				mRegister_option_map_edittext.requestFocus();
				
				mMapImageName = data.getStringExtra("MAP_IMAGE_PATH");
				// The map image path is changed only when the result carries a non-empty name.
				if(mMapImageName != null && (mMapImageName.length() > 0))
				{
					mMapImagePath = CalculUtils.IMAGE_PATH + mMapImageName;
					drawImage(mMapImagePath);
				}
			}
				break;
			case 16: // category change
			{
				if(data != null)
				{
					m_Title = data.getStringExtra("P_NAME");
					m_GroupGUID = data.getStringExtra("P_GUID");
					// Setting m_type to 0 makes setItemByCategory take the memo branch whatever
					// the chosen category is.
					m_type = 0;
					m_ChangeMemoCategory = true;
					// The value is -1 when the caller sends no position.
					m_memo_focus_position = data.getIntExtra("P_POSITION", -1);
					
					// 1 selects the memo diary layout
					m_memotype = data.getIntExtra("MEMOTYPE", 0);
					
					setItemByCategory();
				}
			}
				break;
			case 17: // repeat
			{
				m_repeat_text = data.getStringExtra("REPEATTEXT");
				mRegister_option_repeat_text.setText(m_repeat_text);
				
				// A value of -1 means no repeat. In that case only the text colour changes, and
				// the earlier repeat fields keep their old values.
				m_repeat = data.getIntExtra("REPEAT", -1);
				m_islunar = data.getBooleanExtra("LUNAR", false);
				
				if (m_repeat == -1) {
					mRegister_option_repeat_text.setTextColor(0xFF555555);
				} else {
					mRegister_option_repeat_layout.setVisibility(View.VISIBLE);
					mRegister_option_repeat_layout.requestFocus();
					mRegister_option_repeat_btn.setVisibility(View.GONE);
					mRegister_option_repeat_text.setTextColor(Color.BLUE);
	
					m_repeat_time = data.getIntExtra("REPEATTIME", -1);
					m_repeat_dayofweek = data.getIntExtra("REPEATDAYOFWEEK", 0);
					m_repeat_enddate = data.getLongExtra("REPEATENDDATE", 0);
					// The month is read only for repeat type 3; for other types m_repeat_month
					// keeps its earlier value.
					if (m_repeat == 3) {
						m_repeat_month = data.getIntExtra("REPEATMONTH", -1);
					}
	
					m_isweekfixselect = data.getIntExtra("WEEKFIXSELECT", 0);
				}
				// These two flags are read whether or not a repeat was chosen.
				m_isdefaultenddate = data.getBooleanExtra("ISDEFAULTENDDATE", false);
				m_isholidayexclude = data.getBooleanExtra("ISHOLIDAYEXCLUDE", false);
			}
				break;
		}
			break;	
		default:
			switch (requestCode) {
				// When group selection is cancelled, the same steps run as on success, but with a
				// null group GUID.
				case 5: // group selection cancelled
				{
					m_GroupGUID = null;
					
					showDialog(8);
					
					Spanned spanText = mRegister_option_title_edittext.getText();
					String prevHtmlString =Html.toHtml(spanText);
					m_image_filename	= null;
					
					spanText = Html.fromHtml(prevHtmlString, m_ImageGetter, null);
					mRegister_option_title_edittext.setText(spanText);
					
					Runnable runnable = new Runnable() {
			               public void run() {
			            	   SaveRepeat(m_GroupGUID);
			               }
			           };
			         
						Thread thread = new Thread(runnable);
						thread.start();
				}
				break;
				default:
				break;
			}
		}
	}

	// strips paragraph/underline tags and replaces the key with an image tag
	private String getHtmlFormat(String htmlFormat, String filepath, String key) {
		// The tag strings contain no regex metacharacters, so replaceAll matches them literally.
		// The key is swapped with replace(), which also matches literally. Only the first
		// occurrence matters, since a UUID occurs once.
		String str = htmlFormat.replaceAll("<p>", "").replaceAll("</p>", "").replaceAll("<u>", "").replaceAll("</u>", "");
		
		// The file path goes into the src attribute as is; m_ImageGetter receives this same
		// string.
		String replaceStr = "<img src=\""+filepath+"\">";
		str = str.replace(key, replaceStr);
		return str;
	}
	
	private void setItemByCategory() {
		m_top_title_text.setText(m_Title);

		// m_type 1 or 2: plan layout, otherwise memo layout
		if (m_type == 1 || m_type == 2) {
			mRegister_option_content_edittext_layout.setVisibility(View.GONE);
			mRegister_option_content_btn.setVisibility(View.VISIBLE);
			mRegister_option_date_layout.setVisibility(View.VISIBLE);
			mRegister_option_date_btn.setVisibility(View.GONE);

			m_status_index = 1;
			// An add button is shown only while its section is collapsed, so a button and its open
			// section never appear together.
			if(mRegister_option_status_layout.getVisibility() == View.GONE)
			{
				mRegister_option_status_btn.setVisibility(View.VISIBLE);
			}
			
			if(mRegister_option_level_layout.getVisibility() == View.GONE)
			{
				mRegister_option_level_btn.setVisibility(View.VISIBLE);
			}
			
			mRegister_option_alarm_btn.setVisibility(View.VISIBLE);
			mRegister_option_repeat_btn.setVisibility(View.VISIBLE);
			mRegister_option_activity_category_date_layout.setVisibility(View.VISIBLE);
			
			mRegister_option_title_edittext.setHint(getString(R.string.register_title_edittext));
			
			// The minimum height is given in dp and scaled by density. For example, 60 at density
			// 2.0 gives 120 px.
			mRegister_option_title_edittext.setMinHeight((int)(60 * mDensity));
			
			m_isMemoDiary = false;
			mRegister_option_memo_diary_date_layout.setVisibility(View.GONE);
			
			// Plans carry no group GUID, so any earlier selection is dropped here.
			m_GroupGUID = null;
			
			// m_Category is 1 for a plan, 2 for a memo diary and 0 for a plain memo.
			m_Category = 1;
			m_RG_planType.check(R.id.rb_plan);

		} else {
			if (m_memotype == 1) {
				// memo diary: show its date, hide status and level
				m_isMemoDiary = true;
				m_Category = 2;
				// The memo diary date starts at the current time.
				memoDiarycal = Calendar.getInstance();
				mRegister_option_memo_diary_date_layout.setVisibility(View.VISIBLE);
				String memoDiaryDate = CalculUtils.getDateString(this, memoDiarycal.getTimeInMillis(), false, true,
						true, true, true, false);
				mRegister_option_memo_diary_date.setText(memoDiaryDate);
				mRegister_option_status_layout.setVisibility(View.GONE);
				mRegister_option_status_btn.setVisibility(View.GONE);
				mRegister_option_level_layout.setVisibility(View.GONE);
				mRegister_option_level_btn.setVisibility(View.GONE);
			} else {
				m_isMemoDiary = false;
				m_Category = 0;
				mRegister_option_memo_diary_date_layout.setVisibility(View.GONE);
			}
			
			mRegister_option_realdate_layout.setVisibility(View.GONE);
			mRegister_option_activity_category_date_layout.setVisibility(View.GONE);
			mRegister_option_content_edittext_layout.setVisibility(View.GONE);
			mRegister_option_content_btn.setVisibility(View.GONE);
			mRegister_option_date_layout.setVisibility(View.GONE);
			mRegister_option_date_btn.setVisibility(View.GONE);
			
			mRegister_option_alarm_layout.setVisibility(View.GONE);
			mRegister_option_repeat_layout.setVisibility(View.GONE);
			mRegister_option_alarm_btn.setVisibility(View.GONE);
			mRegister_option_repeat_btn.setVisibility(View.GONE);
			
			mRegister_option_title_edittext.setHint(getString(R.string.register_content_edittext));
			mRegister_option_title_edittext.setMinHeight((int)(90 * mDensity));
			
			mRegister_option_conversion_btn.setVisibility(View.VISIBLE);
			
			// reset repeat settings
			if(m_repeat != -1) {
				m_repeat_text = null;
				m_repeat = -1;
				m_repeat_time = 1;
				m_repeat_dayofweek = 0;
				m_repeat_enddate = 0;
				m_repeat_month = -1;
			}
			if(m_islunar){
				mRegister_option_checkbox_lunar.setChecked(false);
				m_islunar = false;
			}
			
			// Memos carry no alarm or set time, so both are cleared whenever the memo layout is
			// chosen.
			m_alarm = 0;
			mRegister_option_checkbox_settime.setChecked(false);

		}

	}
	
	/**
	 * This stores the current values of OptionButtonClicklistner and
	 * OptionItemLayoutTouchListener. Both must be assigned before this call, or the views are
	 * registered with null.
	 */
	private void initListener()
	{
		mRegister_option_memo_diary_date_layout.setOnTouchListener(OptionItemLayoutTouchListener);
		
		mRegister_option_content_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_date_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_alarm_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_repeat_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_photo_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_map_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_status_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_level_btn.setOnClickListener(OptionButtonClicklistner);		
		mRegister_option_voicememo_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_conversion_btn.setOnClickListener(OptionButtonClicklistner);
		
		// delete buttons
		mRegister_option_content_delete_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_date_delete_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_alarm_delete_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_repeat_delete_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_map_layout_delete_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_status_delete_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_level_delete_btn.setOnClickListener(OptionButtonClicklistner);	
		mRegister_option_voicememo_delete_btn.setOnClickListener(OptionButtonClicklistner);
		
		mRegister_option_startdate_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_starttime_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_enddate_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_endtime_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_checkbox_lunar.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_checkbox_settime.setOnTouchListener(OptionItemLayoutTouchListener);
		
		mRegister_option_realstartdate_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_realstarttime_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_realenddate_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_realendtime_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_realstarttime_current_btn.setOnClickListener(OptionButtonClicklistner);
		mRegister_option_realendtime_current_btn.setOnClickListener(OptionButtonClicklistner);
		
		mRegister_option_voicememo_layout.setOnTouchListener(OptionItemLayoutTouchListener);
		
		mRegister_option_map_search_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_map_delete_btn.setOnTouchListener(OptionItemLayoutTouchListener);
		
		mRegister_option_alarm_layout.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_status_layout.setOnTouchListener(OptionItemLayoutTouchListener);
		mRegister_option_level_layout.setOnTouchListener(OptionItemLayoutTouchListener);
		
		mRegister_option_repeat_layout.setOnTouchListener(OptionItemLayoutTouchListener);
		
		// title bar buttons
		m_right_btn.setOnClickListener(OptionButtonClicklistner);
		m_left_btn.setOnClickListener(OptionButtonClicklistner);
	}
	
	
	}
