package com.AlvoVio.Register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.Map.MapOnWebview;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;

import java.io.File;
import java.util.Calendar;

/**
 * This activity edits an item's title, dates, alarm, repetition, status, level, attachments and
 * map location through show/hide option sections. It returns the outcome to its caller with
 * setResult.
 */
public class RegisterActivity
    extends G9Activity
{

    private LinearLayout mRegister_option_activity_category_date_layout;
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
    private Button mRegister_option_enddate_btn;
    private Button mRegister_option_endtime_btn;
    private LinearLayout mRegister_option_level_btn;
    private FrameLayout mRegister_option_level_layout;
    private LinearLayout mRegister_option_map_btn;
    private ImageView mRegister_option_map_delete_btn;
    private EditText mRegister_option_map_edittext;
    private ImageView mRegister_option_map_img;
    private FrameLayout mRegister_option_map_layout;
    private TextView mRegister_option_memo_diary_date;
    private LinearLayout mRegister_option_memo_diary_date_layout;
    private LinearLayout mRegister_option_photo_btn;
    private FrameLayout mRegister_option_realdate_layout;
    private Button mRegister_option_realenddate_btn;
    private Button mRegister_option_realendtime_btn;
    private Button mRegister_option_realstartdate_btn;
    private Button mRegister_option_realstarttime_btn;
    private LinearLayout mRegister_option_repeat_btn;
    private FrameLayout mRegister_option_repeat_layout;
    private Button mRegister_option_startdate_btn;
    private Button mRegister_option_starttime_btn;
    private LinearLayout mRegister_option_status_btn;
    private FrameLayout mRegister_option_status_layout;
    private EditText mRegister_option_title_edittext;
    private LinearLayout mRegister_option_voicememo_btn;
    private LinearLayout mRegister_option_voicememo_layout;
    private TextView mRegister_option_voicememo_text;
    final private int LEVEL_DIALOG = 1;
    final private int STATUS_DIALOG = 2;
    final private int MEMO_CATEGORY_LIST_DIALOG = 3;
    final private int PICK_PHOTO_DIALOG = 4;
    final private int VOICEMEMO_DIALOG = 5;
    final private int VOICEMEMOLIST_DIALOG = 6;
    final private int PROGRESS_DIALOG = 8;
    final private int QUIT_DIALOG = 9;
    final private int START_DATE_PICKER_DIALOG = 10;
    final private int END_DATE_PICKER_DIALOG = 11;
    final private int MEMO_DIARY_DATE_PICKER_DIALOG = 12;
    final private int START_TIME_PICKER_DIALOG = 13;
    final private int END_TIME_PICKER_DIALOG = 14;
    final private int VOICEMEMO_VIDEOMEMO_SELECT_DIALOG = 15;
    final private int VIDEOMEMO_DIALOG = 16;
    final private int VIDEOMEMOLIST_DIALOG = 17;
    final private int REALSTART_DATE_PICKER_DIALOG = 18;
    final private int REALEND_DATE_PICKER_DIALOG = 19;
    final private int REALSTART_TIME_PICKER_DIALOG = 20;
    final private int REALEND_TIME_PICKER_DIALOG = 21;
    final private int TYPE_TIME_SETTING_NONE_MODE = 0;
    final private int TYPE_TIME_SETTING_MODE = 1;
    final private int REGISTER_MODE = 0;
    final private int EDIT_MODE = 1;
    private String AttachFileSavePath = "/AlvoVio/Images/";
    private String m_Guid = null;
    private String m_GroupGUID = null;
    private String m_Title = null;
    private Spanned m_GetInputText = null;
    /**
     * All five calendars start at the same instant but are separate objects, so changing one never
     * changes another. startcal is later replaced by new instances, so endcal is not tied to it.
     */
    private Calendar startcal = Calendar.getInstance(); 
    private Calendar endcal = (Calendar)startcal.clone();
    private Calendar memoDiarycal = (Calendar)startcal.clone();
    private Calendar realstartcal = (Calendar)startcal.clone();
    private Calendar realendcal = (Calendar)startcal.clone();
    private boolean setrealstart = false;
    private boolean setrealend = false;
    private int m_startmode = 0;
    private boolean m_islunar = false;
    private boolean m_isdefaultenddate = false;
    private boolean m_isholidayexclude = false;
    private int m_alarm = 0;
    /**
     * Every entry is a single, distinct bit, so any set of them can be combined in one int without
     * overlap. The array order does not follow bit order: index 0 holds 0x20, and index 6 holds
     * 0x40.
     */
    final private int m_AlarmInHexa[] = {0x20,0x10,0x8,0x4,0x2,0x1,0x40,0x80};
    /**
     * 100 is the "no level chosen" value; the level delete button puts it back. m_status_index
     * uses 100 for status in the same way.
     */
    private int m_level_index = 100;
    private int m_status_index = 100;
    private int m_type = 0;
    /**
     * 4 is the value restored when the voice memo is removed.
     */
    private int m_voicememo_index = 4;
    /**
     * -1 means no repetition. The save button uses it to choose between a single save and a
     * repeating save, and the lunar toggle restores it.
     */
    private int m_repeat = -1;
    private int m_repeat_time = 1;
    private int m_repeat_dayofweek = 0;
    private long m_repeat_enddate = 0;
    private long m_repeat_month = -1;
    private int m_isweekfixselect = 0;
    private String m_repeat_text = null;

    private boolean m_isRelation = false;
    private String mRelationGroupTitle = null;

    private boolean m_isMemoDiary = false;

    private String m_previous_title = null;

    private String mPhotoFileName = null;
    private String mImagePhotoUriPath = null;
    private Uri mImageCaptureUri = null;

    private String mMapImagePath = null;
    private String mMapImageName = null;

    private Uri mVoicememoUri = null;

    private String memoGroupList[][] = null;

    private boolean m_ConversionMode = false;
    private boolean m_ChangeMemoCategory = false;
    private int m_memo_focus_position = 0;
    private int m_memotype = 0;

    private String m_image_filename = null;
    private int m_Category = 1;

    ResultHandler mHandler = new ResultHandler(this);

    /**
     * The listeners are created here but read view fields only when an event arrives. Those fields
     * must be bound before any click or touch reaches them.
     */
    public RegisterActivity()
    {
        // Collects the attached image file names while decoding the images for the title text
        m_ImageGetter = new Html.ImageGetter() 
        {
            @Override
            public Drawable getDrawable(String source) 
            {
                if(source != null && source.length() > 0)
                {
                    Drawable drawable = null;
                    
                    // IMAGE_PATH is used as a regular expression, not as a literal prefix, so any
                    // regex characters in it act as patterns. The file name is recorded even when
                    // decoding below fails, so m_image_filename lists every referenced image, not
                    // only those that decoded.
                    String fileName = source.replaceAll(CalculUtils.IMAGE_PATH, "");
                    
                    // Names are joined with ';' in the order the images appear in the HTML. The
                    // field is never reset here: callers must set it to null before each parse, or
                    // earlier names stay in the list.
                    if(m_image_filename != null)
                    {
                        m_image_filename = m_image_filename.concat(";"+fileName);
                    }
                    else
                    {
                        m_image_filename = fileName;
                    }
                    
                    Bitmap bitmap = FunctionUtils.SafeDecodeBitmapFile(source);

                    if(bitmap != null)
                    {
                        drawable = new BitmapDrawable(getResources(), bitmap);
                        
                        // The bounds are set to the bitmap's own size because a drawable without
                        // bounds is drawn at zero size inside the text. If decoding fails, null is
                        // returned and no image of this file is shown.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        
                        return drawable;
                    }
                }
                return null;
            }
        };
        
        OptionButtonClicklistner = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The content button opens its own field and shows the keyboard. Every other
                // option hides it from both text fields first.
                if(v.getId() != R.id.register_option_content_btn_layout)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    
                    imm.hideSoftInputFromWindow(mRegister_option_title_edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    imm.hideSoftInputFromWindow(mRegister_option_content_edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                
                switch (v.getId())
                {
                    case R.id.register_option_date_btn_layout:
                        
                        mRegister_option_date_layout.setVisibility(View.VISIBLE);
                        mRegister_option_date_layout.requestFocus();
                        
                        mRegister_option_date_btn.setVisibility(Button.GONE);
                        
                        if(m_type == 1 || m_type == 2)
                        {
                            mRegister_option_status_btn.setVisibility(Button.VISIBLE);
                            mRegister_option_level_btn.setVisibility(Button.VISIBLE);
                            mRegister_option_alarm_btn.setVisibility(Button.VISIBLE);
                            mRegister_option_repeat_btn.setVisibility(Button.VISIBLE);
                            mRegister_option_activity_category_date_layout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            mRegister_option_activity_category_date_layout.setVisibility(View.GONE);
                        }
                        
                        // The start is rounded up to the next half hour, with seconds cleared, and
                        // the end is one hour later. For example, 10:17 becomes 10:30–11:30, and
                        // 10:45 becomes 11:00–12:00. A minute of exactly 30 is not > 30, so 10:30
                        // stays 10:30. add(HOUR) carries into the next day, so 23:45 becomes 00:00
                        // of the following day.
                        startcal = Calendar.getInstance();

                        startcal.set(Calendar.SECOND, 0);
                        startcal.set(Calendar.MILLISECOND, 0);
                        
                        if(startcal.get(Calendar.MINUTE) > 30)
                        {
                            startcal.add(Calendar.HOUR, 1);
                            startcal.set(Calendar.MINUTE, 0);
                        }
                        else
                        {
                            startcal.set(Calendar.MINUTE, 30);
                        }
                        
                        // endcal takes over startcal's instant, but it stays a separate Calendar
                        // object. Later changes to startcal do not move it.
                        endcal.setTimeInMillis(startcal.getTimeInMillis());
                        endcal.add(Calendar.HOUR, 1);
                        
                        settime();
                    break;
                    
                    case R.id.register_option_status_btn_layout:
                        showDialog(STATUS_DIALOG);
                    break;
                    
                    case R.id.register_option_level_btn_layout:
                        showDialog(LEVEL_DIALOG);
                    break;
                    
                    case R.id.register_option_alarm_btn_layout:
                        mRegister_option_starttime_btn.setVisibility(Button.VISIBLE);
                        mRegister_option_endtime_btn.setVisibility(Button.VISIBLE);
                        
                        // Opening the alarm turns on time setting if it was off, using the same
                        // half-hour rounding as the date button. An alarm therefore always has a
                        // start and end time to refer to.
                        if(!mRegister_option_checkbox_settime.isChecked())
                        {
                            mRegister_option_checkbox_settime.setChecked(true);
                            
                            startcal = Calendar.getInstance();

                            startcal.set(Calendar.SECOND, 0);
                            startcal.set(Calendar.MILLISECOND, 0);
                            
                            if(startcal.get(Calendar.MINUTE) > 30)
                            {
                                startcal.add(Calendar.HOUR, 1);
                                startcal.set(Calendar.MINUTE, 0);
                            }
                            else
                            {
                                startcal.set(Calendar.MINUTE, 30);
                            }
                            
                            endcal.setTimeInMillis(startcal.getTimeInMillis());
                            endcal.add(Calendar.HOUR, 1);
                            
                            settime();
                        }
                        // Opening the alarm section always starts from no alarm bits set, even if
                        // some were chosen before.
                        m_alarm = 0;
                        setAlarmhexa();
                        mRegister_option_alarm_layout.setVisibility(View.VISIBLE);
                        mRegister_option_alarm_btn.setVisibility(Button.GONE);
                    break;
                    
                    case R.id.register_option_alarm_delete_btn:
                        m_alarm = 0;
                        setAlarmhexa();
                        mRegister_option_alarm_layout.setVisibility(View.GONE);
                        mRegister_option_alarm_btn.setVisibility(Button.VISIBLE);
                    break;
                    
                    case R.id.register_option_repeat_btn_layout:
                    {
                        Intent intent = new Intent(RegisterActivity.this, RepetitionActivity.class);
                        
                        intent.putExtra("LUNAR", m_islunar);
                        intent.putExtra("YEAR", startcal.get(Calendar.YEAR));
                        intent.putExtra("MONTH", startcal.get(Calendar.MONTH));
                        intent.putExtra("DATE", startcal.get(Calendar.DATE));

                        // Request code 17 identifies the repetition screen's result. The repeat
                        // section touch handler uses the same code.
                        startActivityForResult(intent, 17);
                        overridePendingTransition(R.anim.translate_up, R.anim.none);
                    }
                    break;
                    
                    case R.id.register_option_repeat_delete_btn:
                        mRegister_option_repeat_layout.setVisibility(View.GONE);
                        mRegister_option_repeat_btn.setVisibility(Button.VISIBLE);
                    break;

                    
                    case R.id.register_option_photo_btn_layout:

                        showDialog(PICK_PHOTO_DIALOG);
                        
                    break;
                    
                    case R.id.register_option_map_btn_layout:

                        mRegister_option_map_layout.setVisibility(View.VISIBLE);

                        mRegister_option_map_edittext.requestFocus();

                        mRegister_option_map_btn.setVisibility(Button.GONE);
                        
                    break;
                    
                    case R.id.register_option_map_layout_delete_btn:
                        mRegister_option_map_layout.setVisibility(View.GONE);
                        mRegister_option_map_btn.setVisibility(Button.VISIBLE);
                        mRegister_option_map_edittext.setText("");
                        
                        // The map file is deleted from disk only in TYPE_TIME_SETTING_NONE_MODE.
                        // In every mode, only the path, the name and the preview are cleared.
                        if(mMapImagePath != null)
                        {
                            if(m_startmode == TYPE_TIME_SETTING_NONE_MODE)
                            {
                                File file = new File(mMapImagePath);
                                
                                if(file.exists())
                                {
                                    file.delete();
                                    
                                    // Broadcasting ACTION_MEDIA_MOUNTED for external storage
                                    // prompts a media rescan, so media lists drop the deleted
                                    // file.
                                    Intent _intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                                    sendBroadcast(_intent);
                                }
                            }
                            
                            mMapImagePath = null;
                            mMapImageName = null;
                            
                            // The cast assumes the preview holds a BitmapDrawable. After recycle()
                            // the bitmap cannot be drawn, so the view must be cleared right after,
                            // before it redraws.
                            if(mRegister_option_map_img.getDrawable() != null)
                                ((BitmapDrawable)mRegister_option_map_img.getDrawable()).getBitmap().recycle();
                            mRegister_option_map_img.setImageBitmap(null);
                            
                            mRegister_option_map_img.setVisibility(View.GONE);
                            mRegister_option_map_delete_btn.setVisibility(View.GONE);
                        }
                    break;
                    
                    
                    case R.id.register_option_content_btn_layout:
                    {
                        mRegister_option_content_edittext_layout.setVisibility(View.VISIBLE);

                        mRegister_option_content_btn.setVisibility(Button.GONE);
                        
                        mRegister_option_content_edittext.setText("");
                        mRegister_option_content_edittext.requestFocus();
                        
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        
                        imm.showSoftInput(mRegister_option_content_edittext, 0);
                    }
                    break;
                    
                    case R.id.register_option_content_delete_btn:
                        mRegister_option_content_edittext_layout.setVisibility(View.GONE);
                        mRegister_option_content_btn.setVisibility(Button.VISIBLE);
                    break;             
                 
                    case R.id.register_option_date_delete_btn:  
                        // For types 1 and 2, the date cannot simply be removed. The memo group
                        // list dialog is shown instead, and all date-related sections stay as they
                        // are.
                        if(m_type == 1 || m_type == 2)
                        {
                            showMemoGroupListDialog();
                        }
                        else
                        {
                            mRegister_option_date_layout.setVisibility(View.GONE);
                            mRegister_option_date_btn.setVisibility(Button.VISIBLE);
                            
                            mRegister_option_realdate_layout.setVisibility(View.GONE);
                            mRegister_option_status_layout.setVisibility(View.GONE);
                            mRegister_option_level_layout.setVisibility(View.GONE);
                            mRegister_option_alarm_layout.setVisibility(View.GONE);
                            mRegister_option_repeat_layout.setVisibility(View.GONE);
                            
                            // After the date is removed, the alarm and repeat add-buttons are
                            // hidden too, because they have no date to refer to.
                            mRegister_option_alarm_btn.setVisibility(View.GONE);
                            mRegister_option_repeat_btn.setVisibility(View.GONE);
                        }
                    break;
                    
                    case R.id.register_option_level_delete_btn:
                        mRegister_option_level_layout.setVisibility(View.GONE);
                        mRegister_option_level_btn.setVisibility(View.VISIBLE);
                        m_level_index = 100;
                    break;
                    
                    case R.id.register_option_status_delete_btn:
                        mRegister_option_status_layout.setVisibility(View.GONE);
                        mRegister_option_status_btn.setVisibility(View.VISIBLE);
                        m_status_index = 100;
                        
                        // Removing the status also hides the actual dates and moves them back to
                        // now, so an old value is not kept.
                        mRegister_option_realdate_layout.setVisibility(View.GONE);
                        
                        realstartcal.setTimeInMillis(System.currentTimeMillis());
                        realendcal.setTimeInMillis(System.currentTimeMillis());
                    break;
                    
                    case R.id.register_option_realstarttime_current_btn:
                        // The flag records that the actual start was set explicitly, as distinct
                        // from the default current time the calendar already holds.
                        setrealstart = true;
                        realstartcal.setTimeInMillis(System.currentTimeMillis());
                        settime();
                    break;
                    
                    case R.id.register_option_realendtime_current_btn:
                        setrealend = true;
                        realendcal.setTimeInMillis(System.currentTimeMillis());
                        settime();
                    break;
                    
                    case R.id.register_option_voicememo_btn_layout:
                        showDialog(VOICEMEMO_VIDEOMEMO_SELECT_DIALOG);
                    break;
                    
                    case R.id.register_option_voicememo_delete_btn:
                        mRegister_option_voicememo_layout.setVisibility(View.GONE);
                        mRegister_option_voicememo_btn.setVisibility(View.VISIBLE);
                        mRegister_option_voicememo_text.setText("");
                        mVoicememoUri = null;
                        m_voicememo_index = 4;
                    break;
                    
                    case R.id.register_option_conversion_btn_layout:
                        
                        mRegister_option_conversion_btn.setVisibility(View.GONE);
                        
                        // Conversion makes the item type 1 and clears m_ChangeMemoCategory, so the
                        // save result reports the conversion instead of a category change.
                        m_type = 1;
                        
                        m_ConversionMode = true;
                        m_ChangeMemoCategory = false;
                        m_Title = getResources().getString(R.string.plan);
                        
                        setItemByCategory();

                    break;
                    
                    case R.id.top_right_btn:
                        
                        // Saving is refused only when there is no title, photo, voice memo, map
                        // text or map image. The content field is not part of this check.
                        if(mRegister_option_title_edittext.getText().toString().length() == 0 && mImagePhotoUriPath == null && mPhotoFileName == null && mVoicememoUri == null && mRegister_option_map_edittext.length() == 0 && mMapImagePath == null)
                        {
                            Toast.makeText(RegisterActivity.this, getString(R.string.register_title_edittext), Toast.LENGTH_SHORT).show();
                        }
                        else if(m_startmode != TYPE_TIME_SETTING_NONE_MODE && !m_isRelation)
                        {
                            if(m_repeat == -1)
                            {
                                Save();
                                
                                // The conversion result takes priority over the category change.
                                // At most one of the two extras sets is returned to the caller.
                                if(m_ConversionMode)
                                {
                                    Intent intent = new Intent();
                                    intent.putExtra("ITEM_CONVERSION_MODE", true);
                                    setResult(Activity.RESULT_OK, intent);
                                }
                                else if(m_ChangeMemoCategory)
                                {
                                    Intent intent = new Intent();
                                    intent.putExtra("CHANGE_MEMO_CATEGORY", true);
                                    intent.putExtra("MEMO_CATEGORY_FOCUS_POSITION", m_memo_focus_position);
                                    intent.putExtra("MEMO_TYPE", m_memotype);
                                    setResult(Activity.RESULT_OK, intent);
                                }
                                else
                                {
                                    setResult(Activity.RESULT_OK);
                                }
                                
                                finish();
                            }
                            else
                            {
                                // Before a repeating series is written, the stored row with key
                                // m_Guid is deleted. This happens before RegisterSimple is opened
                                // or SaveRepeat starts, so the row is already gone if either step
                                // does not complete.
                                DBAdapter dbAdapter = new DBAdapter(RegisterActivity.this, DBAdapter.m_PlannerDB);
                                dbAdapter.open();
                                
                                dbAdapter.delete("Activity", "GUIDKey= ? ", m_Guid);
                                
                                dbAdapter.close();

                                if(m_GroupGUID == null)
                                {
                                    Spanned getInputText = mRegister_option_title_edittext.getText();
                                    
                                    String content = Html.toHtml(getInputText);
                                    
                                    // All tags are stripped, so only plain text reaches
                                    // RegisterSimple. Html.fromHtml then decodes entities. For
                                    // example, <p dir="ltr">A &amp; B</p> becomes "A & B". The tag
                                    // pattern also removes tags with attributes, such as img tags.
                                    content = content.replaceAll("<p>", "");
                                    content = content.replaceAll("</p>", "");
                                    
                                    content = content.replaceAll("<u>", "");
                                    content = content.replaceAll("</u>", "");
                                    
                                    content = content.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
                                    
                                    Intent intent = new Intent(RegisterActivity.this, RegisterSimple.class); 
                                    // MODE 5 and request code 5 go together, so the result comes
                                    // back under code 5.
                                    intent.putExtra("MODE", 5);
                                    intent.putExtra("CONTENT", Html.fromHtml(content).toString());
                                    startActivityForResult(intent, 5);
                                }
                                else
                                {
                                    showDialog(PROGRESS_DIALOG);
                                    
                                    Spanned getInputText = mRegister_option_title_edittext.getText();
                                    
                                    String content = Html.toHtml(getInputText);
                                    
                                    // m_image_filename is cleared, and then the title is parsed
                                    // again with m_ImageGetter, which appends one name per
                                    // embedded image. This leaves the field holding only the
                                    // current images, for example "a.jpg;b.jpg", when SaveRepeat
                                    // reads it. Skipping the reset would keep names from an
                                    // earlier pass.
                                    m_image_filename = null;
                                    mRegister_option_title_edittext.setText(Html.fromHtml(content, m_ImageGetter, null));
                                    
                                    // SaveRepeat runs on a plain worker thread, so it must not
                                    // touch views directly. It reads m_GroupGUID when it runs, not
                                    // when the Runnable is created. The progress dialog is shown
                                    // first so it is already on screen while the thread works.
                                    Runnable runnable = new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            SaveRepeat(m_GroupGUID);
                                        }
                                    };
                                    Thread thread = new Thread(runnable);
                                    thread.start();
                                }
                            }
                        }
                        else if(m_repeat != -1 && mRegister_option_repeat_layout.getVisibility() != View.GONE)
                        {
                            if(m_GroupGUID == null)
                            {
                                Spanned getInputText = mRegister_option_title_edittext.getText();
                                
                                String content = Html.toHtml(getInputText);
                                content = content.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
                                
                                // On this path the text is trimmed, while the path above passes it
                                // untrimmed.
                                content = Html.fromHtml(content).toString().trim();
                                
                                Intent intent = new Intent(RegisterActivity.this, RegisterSimple.class); 
                                intent.putExtra("MODE", 5);
                                intent.putExtra("CONTENT", content);
                                startActivityForResult(intent, 5);
                            }
                            else
                            {
                                showDialog(PROGRESS_DIALOG);
                                
                                Spanned getInputText = mRegister_option_title_edittext.getText();
                                
                                String content = Html.toHtml(getInputText);
                                
                                m_image_filename = null;
                                mRegister_option_title_edittext.setText(Html.fromHtml(content, m_ImageGetter, null));
                                
                                Runnable runnable = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        SaveRepeat(m_GroupGUID);
                                    }
                                };
                                Thread thread = new Thread(runnable);
                                thread.start();
                            }
                        }
                        else
                        {
                            Save();
                            
                            if(m_ConversionMode)
                            {
                                Intent intent = new Intent();
                                intent.putExtra("ITEM_CONVERSION_MODE", true);
                                setResult(Activity.RESULT_OK, intent);
                            }
                            else if(m_ChangeMemoCategory)
                            {
                                Intent intent = new Intent();
                                intent.putExtra("CHANGE_MEMO_CATEGORY", true);
                                intent.putExtra("MEMO_CATEGORY_FOCUS_POSITION", m_memo_focus_position);
                                intent.putExtra("MEMO_TYPE", m_memotype);
                                setResult(Activity.RESULT_OK, intent);
                            }
                            else
                            {
                                setResult(Activity.RESULT_OK);
                            }
                            
                            finish();
                        }
                    break;
                    
                    case R.id.top_left_btn:
                        showDialog(QUIT_DIALOG);
                    // Returning here skips the option bar refresh below, since only the quit
                    // dialog is opened.
                    return;
                }
                
                // The option bar stays visible while at least one add-button is still showing. It
                // is hidden once every option has been opened.
                if(mRegister_option_content_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_alarm_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_date_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_repeat_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_status_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_level_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_voicememo_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_photo_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_map_btn.getVisibility() == View.VISIBLE
                        || mRegister_option_conversion_btn.getVisibility() == View.VISIBLE)
                {
                    mRegister_option_btn_layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    mRegister_option_btn_layout.setVisibility(View.GONE);
                }
                
                setVisibleOptionButtonArrow();
            }
        };
        
        /*  Touch listener for the option items */
        OptionItemLayoutTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent ev)
            {
                // ACTION_CANCEL restores the resting look of a pressed button. Actual date and
                // time buttons rest with blue text, and planned ones with black.
                if(ev.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    if(v.getId() == R.id.register_option_startdate_btn)
                    {
                        mRegister_option_startdate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_startdate_btn.setTextColor(Color.BLACK);
                    }
                    else if(v.getId() == R.id.register_option_starttime_btn)
                    {
                        mRegister_option_starttime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_starttime_btn.setTextColor(Color.BLACK);
                    }
                    else if(v.getId() == R.id.register_option_enddate_btn)
                    {
                        mRegister_option_enddate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_enddate_btn.setTextColor(Color.BLACK);
                    }
                    else if(v.getId() == R.id.register_option_endtime_btn)
                    {
                        mRegister_option_endtime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_endtime_btn.setTextColor(Color.BLACK);
                    }
                    else if(v.getId() == R.id.register_option_memo_diary_date_layout)
                    {
                        mRegister_option_memo_diary_date_layout.setBackgroundDrawable(null);
                        mRegister_option_memo_diary_date.setTextColor(Color.BLACK);
                    }
                    else if(v.getId() == R.id.register_option_realstartdate_btn)
                    {
                        mRegister_option_realstartdate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_realstartdate_btn.setTextColor(Color.BLUE);
                    }
                    else if(v.getId() == R.id.register_option_realstarttime_btn)
                    {
                        mRegister_option_realstarttime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_realstarttime_btn.setTextColor(Color.BLUE);
                    }
                    else if(v.getId() == R.id.register_option_realenddate_btn)
                    {
                        mRegister_option_realenddate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_realenddate_btn.setTextColor(Color.BLUE);
                    }
                    else if(v.getId() == R.id.register_option_realendtime_btn)
                    {
                        mRegister_option_realendtime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                        mRegister_option_realendtime_btn.setTextColor(Color.BLUE);
                    }
                }
                else if(ev.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if(v.getId() == R.id.register_option_startdate_btn)
                    {
                        mRegister_option_startdate_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_startdate_btn.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_starttime_btn)
                    {
                        mRegister_option_starttime_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_starttime_btn.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_enddate_btn)
                    {
                        mRegister_option_enddate_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_enddate_btn.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_endtime_btn)
                    {
                        mRegister_option_endtime_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_endtime_btn.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_memo_diary_date_layout)
                    {
                        mRegister_option_memo_diary_date_layout.setBackgroundColor(0xFFCCCACA);
                        mRegister_option_memo_diary_date.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_realstartdate_btn)
                    {
                        mRegister_option_realstartdate_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_realstartdate_btn.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_realstarttime_btn)
                    {
                        mRegister_option_realstarttime_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_realstarttime_btn.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_realenddate_btn)
                    {
                        mRegister_option_realenddate_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_realenddate_btn.setTextColor(Color.WHITE);
                    }
                    else if(v.getId() == R.id.register_option_realendtime_btn)
                    {
                        mRegister_option_realendtime_btn.setBackgroundResource(R.drawable.gray_button_bg_select);
                        mRegister_option_realendtime_btn.setTextColor(Color.WHITE);
                    }
                }
                else if(ev.getAction() == MotionEvent.ACTION_UP)
                {
                    // The alarm section gets no click sound. Every other view plays one, because
                    // the consumed touch skips the framework's own click sound.
                    if(v.getId() != R.id.register_option_alarm_layout)
                    {
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mRegister_option_title_edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    imm.hideSoftInputFromWindow(mRegister_option_content_edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    
                    // Because onTouch returns true for every event, the views' own click handling
                    // never runs. That is why the click sound is played by hand above, and why
                    // each action is dispatched from here on ACTION_UP.
                    switch (v.getId())
                    {
                        case R.id.register_option_memo_diary_date_layout:
                            mRegister_option_memo_diary_date_layout.setBackgroundDrawable(null);
                            mRegister_option_memo_diary_date.setTextColor(Color.BLACK);
                            showDialog(MEMO_DIARY_DATE_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_startdate_btn:
                            mRegister_option_startdate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_startdate_btn.setTextColor(Color.BLACK);
                            showDialog(START_DATE_PICKER_DIALOG);                
                        break;
                        
                        case R.id.register_option_enddate_btn:
                            mRegister_option_enddate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_enddate_btn.setTextColor(Color.BLACK);
                            showDialog(END_DATE_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_starttime_btn:
                            mRegister_option_starttime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_starttime_btn.setTextColor(Color.BLACK);
                            showDialog(START_TIME_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_endtime_btn:
                            mRegister_option_endtime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_endtime_btn.setTextColor(Color.BLACK);
                            showDialog(END_TIME_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_checkbox_lunar:
                      
                            // The CheckBox never toggles itself because the touch is consumed. The
                            // new state is therefore the inverse of the current one, and it is
                            // written back explicitly before settime() redraws the dates.
                            if(mRegister_option_checkbox_lunar.isChecked())
                            {
                                m_islunar = false;
                            }
                            else
                            {
                                m_islunar = true;
                            }
                            
                            mRegister_option_checkbox_lunar.setChecked(m_islunar);
                            
                            settime();
                            
                            // Changing the calendar type discards any repetition with m_repeat >
                            // 0. All repeat fields go back to their initial values, and the repeat
                            // section is hidden again. A value of 0 or -1 is left unchanged.
                            if(m_repeat > 0)
                            {
                                Toast.makeText(RegisterActivity.this, getString(R.string.st_toast_repeat_delete), Toast.LENGTH_SHORT).show();
                                
                                m_repeat = -1;
                                m_repeat_time = 1;
                                m_repeat_dayofweek = 0;
                                m_repeat_enddate = 0;
                                m_repeat_month = -1;
                                m_isweekfixselect = 0;
                                m_repeat_text = null;
                                
                                mRegister_option_repeat_layout.setVisibility(View.GONE);
                                mRegister_option_repeat_btn.setVisibility(Button.VISIBLE);
                            }
                            
                        break;
                        
                        case R.id.register_option_checkbox_settime:
                            // This checkbox is also flipped by hand. Unchecking hides the start
                            // and end time buttons and the alarm section, but m_alarm itself is
                            // not cleared here.
                            if(mRegister_option_checkbox_settime.isChecked())
                            {
                                mRegister_option_starttime_btn.setVisibility(Button.GONE);
                                mRegister_option_endtime_btn.setVisibility(Button.GONE);
                                mRegister_option_checkbox_settime.setChecked(false);
                                mRegister_option_alarm_layout.setVisibility(View.GONE);
                                
                                mRegister_option_alarm_btn.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                mRegister_option_starttime_btn.setVisibility(Button.VISIBLE);
                                mRegister_option_endtime_btn.setVisibility(Button.VISIBLE);
                                mRegister_option_checkbox_settime.setChecked(true);
                                
                                mRegister_option_alarm_btn.setVisibility(View.VISIBLE);
                                
                                // Start and end are reset to the rounded default only in
                                // TYPE_TIME_SETTING_MODE. In other modes, turning the time on
                                // keeps whatever startcal and endcal already hold.
                                if(m_startmode == TYPE_TIME_SETTING_MODE)
                                {
                                    startcal.setTimeInMillis(System.currentTimeMillis());
                                    
                                    startcal.set(Calendar.SECOND, 0);
                                    startcal.set(Calendar.MILLISECOND, 0);
                                    
                                    if(startcal.get(Calendar.MINUTE) > 30)
                                    {
                                        startcal.add(Calendar.HOUR, 1);
                                        startcal.set(Calendar.MINUTE, 0);
                                    }
                                    else
                                    {
                                        startcal.set(Calendar.MINUTE, 30);
                                    }
                                    
                                    endcal.setTimeInMillis(startcal.getTimeInMillis());
                                    endcal.add(Calendar.HOUR, 1);
                                    
                                    settime();
                                }
                            }
                        break;
                        
                        case R.id.register_option_realstartdate_btn:
                            mRegister_option_realstartdate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_realstartdate_btn.setTextColor(Color.BLUE);
                            showDialog(REALSTART_DATE_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_realstarttime_btn:
                            mRegister_option_realstarttime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_realstarttime_btn.setTextColor(Color.BLUE);
                            showDialog(REALSTART_TIME_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_realenddate_btn:
                            mRegister_option_realenddate_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_realenddate_btn.setTextColor(Color.BLUE);
                            showDialog(REALEND_DATE_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_realendtime_btn:
                            mRegister_option_realendtime_btn.setBackgroundResource(R.drawable.gray_button_bg);
                            mRegister_option_realendtime_btn.setTextColor(Color.BLUE);
                            showDialog(REALEND_TIME_PICKER_DIALOG);
                        break;
                        
                        case R.id.register_option_level_layout:
                            showDialog(LEVEL_DIALOG);
                        break;
                        
                        case R.id.register_option_status_layout:
                            showDialog(STATUS_DIALOG);
                        break;
                        
                        case R.id.register_option_repeat_layout:
                        {
                            Intent intent = new Intent(RegisterActivity.this, RepetitionActivity.class);
                            
                            intent.putExtra("LUNAR", m_islunar);
                            intent.putExtra("YEAR", startcal.get(Calendar.YEAR));
                            intent.putExtra("MONTH", startcal.get(Calendar.MONTH));
                            intent.putExtra("DATE", startcal.get(Calendar.DATE));
                            intent.putExtra("REPEATTEXT", m_repeat_text);
                            intent.putExtra("REPEAT", m_repeat);
                            intent.putExtra("REPEATTIME", m_repeat_time);
                            intent.putExtra("REPEATDAYOFWEEK", m_repeat_dayofweek);
                            intent.putExtra("REPEATENDDATE", m_repeat_enddate);
                            
                            // The day of the month and the week-fixed choice are sent only for
                            // repeat types 2 and 3. Type 3 also sends the repeat month.
                            if(m_repeat == 2)
                            {
                                intent.putExtra("REPEATDATE", startcal.get(Calendar.DATE));
                                intent.putExtra("WEEKFIXSELECT", m_isweekfixselect);
                            }
                            else if(m_repeat == 3)
                            {
                                intent.putExtra("REPEATMONTH", m_repeat_month);
                                intent.putExtra("REPEATDATE", startcal.get(Calendar.DATE));
                                intent.putExtra("WEEKFIXSELECT", m_isweekfixselect);
                            }
                            
                            intent.putExtra("ISDEFAULTENDDATE", m_isdefaultenddate);
                            intent.putExtra("ISHOLIDAYEXCLUDE", m_isholidayexclude);
                            
                            startActivityForResult(intent, 17);
                            overridePendingTransition(R.anim.translate_up, R.anim.none);
                        }
                        break;
                        
                        case R.id.register_option_voicememo_layout:
                            showDialog(VOICEMEMO_VIDEOMEMO_SELECT_DIALOG);
                        break;
                        
                        case R.id.register_option_map_search_btn:
                        {
                            Intent intent = new Intent(RegisterActivity.this, MapOnWebview.class);
                            intent.putExtra("ADDRESS", mRegister_option_map_edittext.getText().toString());
                            // Request code 15 returns the result of the map search.
                            startActivityForResult(intent, 15);
                        }
                        break;
                        
                        case R.id.register_option_map_delete_btn:
                            // Unlike the map section delete button, this one does nothing unless a
                            // preview image is set. Without a preview, mMapImagePath is left in
                            // place.
                            if(mRegister_option_map_img.getDrawable() != null)
                            {
                                ((BitmapDrawable)mRegister_option_map_img.getDrawable()).getBitmap().recycle();
                                
                                mRegister_option_map_img.setImageBitmap(null);
                                mRegister_option_map_delete_btn.setVisibility(View.GONE);
                                mRegister_option_map_img.setVisibility(View.GONE);
                                
                                if(mMapImagePath != null)
                                {
                                    if(m_startmode == TYPE_TIME_SETTING_NONE_MODE)
                                    {
                                        File file = new File(mMapImagePath);
                                        
                                        if(file.exists())
                                        {
                                            file.delete();
                                            
                                            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                                            sendBroadcast(intent);
                                        }
                                    }
                                    
                                    mMapImagePath = null;
                                    mMapImageName = null;
                                }
                            }
                        break;
                    }
                }
                // Every action is consumed, including moves, so no view here ever receives an
                // onClick callback.
                return true;
            }
        };
    }
}
