package com.AlvoVio.Register;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.AlvoVio.DBAdapter.DBAdapter;
import com.AlvoVio.G9Activity;
import com.AlvoVio.Utils.FunctionUtils;
import java.lang.ref.WeakReference;
import java.util.Calendar;

public class RegisterActivity extends G9Activity
{
	/**
	 * Holds the activity only weakly, so pending messages do not keep a finished activity in
	 * memory. Messages that arrive after it has been collected are dropped.
	 */
	static class ResultHandler extends Handler
	{
		private final WeakReference<RegisterActivity> mActivity;

		ResultHandler(RegisterActivity activity)
		{
			mActivity = new WeakReference<RegisterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final RegisterActivity activity = mActivity.get();
			if (activity != null)
			{
				activity.handleMessage(msg);                
			}
		}
	}
	
	private String AttachFileSavePath;
	private String m_Guid;
	private Calendar startcal;
	private Calendar endcal;
	private String m_repeat_text;
	private String mPhotoFileName;
	private String mImagePhotoUriPath;
	private Uri mImageCaptureUri;
	private String mMapImagePath;
	private String mMapImageName;
	private Uri mVoicememoUri;
	private String[] m_LevelSelectionStrs;
	private String[] m_StatusSelectionStrs;
	private String[] m_VoicememoListStrs;
	private float mDensity;
	private Display mScreen;

	private FrameLayout mRegister_option_map_layout;
	private ImageView mRegister_option_map_img;
	private ImageView mRegister_option_map_delete_btn;
	private LinearLayout mRegister_option_content_btn;
	private LinearLayout mRegister_option_date_btn;
	private LinearLayout mRegister_option_alarm_btn;
	private LinearLayout mRegister_option_repeat_btn;
	private LinearLayout mRegister_option_photo_btn;
	private LinearLayout mRegister_option_map_btn;
	private LinearLayout mRegister_option_status_btn;
	private LinearLayout mRegister_option_level_btn;
	private LinearLayout mRegister_option_voicememo_btn;
	private LinearLayout mRegister_option_conversion_btn;
	private ImageView m_register_option_btn_left_arrow;
	private ImageView m_register_option_btn_right_arrow;
	
	private View.OnClickListener OptionButtonClicklistner;
	private View.OnTouchListener OptionItemLayoutTouchListener;
	
	private void drawImage(String filepath)
	{
		// 이미지 사이즈 가로 디스플레이에 맞게 조절
		Bitmap mLoadImg = FunctionUtils.SafeDecodeBitmapFile(filepath);
		Bitmap mResizedImg = null;
		if (mLoadImg != null)
		{
			int LoadImgWidth = mLoadImg.getWidth();
			int LoadImgHeight = mLoadImg.getHeight();
			// Scales down only when the image is wider than the screen minus a 40dp margin;
			// smaller images are shown as decoded. E.g. a 720px screen at density 2 leaves 640px,
			// so a 1280x960 image becomes 640x480, keeping the aspect ratio.
			if (LoadImgWidth > (mScreen.getWidth() - (40.0f * mDensity)))
			{
				int reSizeWidth = (mScreen.getWidth() - (int) (40.0f * mDensity));
				int reSizeHeight = (LoadImgHeight * reSizeWidth / LoadImgWidth);
				mResizedImg = Bitmap.createScaledBitmap(mLoadImg, reSizeWidth, reSizeHeight, true);
			}
			// The original is recycled only when a scaled copy replaced it; otherwise the original
			// itself is on screen.
			if (mResizedImg != null)
			{
				mRegister_option_map_img.setImageBitmap(mResizedImg);
				mLoadImg.recycle();
			}
			else
			{
				mRegister_option_map_img.setImageBitmap(mLoadImg);
			}
			mRegister_option_map_img.setVisibility(View.VISIBLE);
			mRegister_option_map_delete_btn.setVisibility(View.VISIBLE);
		}
		else
		{
			// If the map image cannot be decoded, the stored Map value for this record is cleared
			// and the map button shown again, so the item can be re-attached.
			DBAdapter Dbadapter = new DBAdapter(this, DBAdapter.m_PlannerDB);
			Dbadapter.open();
			ContentValues contentValues = new ContentValues();
			contentValues.putNull("Map");
			contentValues.put("ModifyTime", System.currentTimeMillis());
			mRegister_option_map_layout.setVisibility(View.GONE);
			mRegister_option_map_delete_btn.setVisibility(View.GONE);
			mRegister_option_map_btn.setVisibility(View.VISIBLE);
			Dbadapter.update("Activity", contentValues, "GUIDKey= ? ", m_Guid);
			contentValues.clear();
			Dbadapter.close();
		}
		// Runs after either branch because the map button's visibility may have just changed.
		setVisibleOptionButtonArrow();
	}
	
	/**
	 * Each visible option button counts as 60dp, plus 20dp on each side for the arrows. With 10
	 * buttons at density 2 that is 1200 + 80 = 1280px, wider than a 720px screen, so the scroll
	 * arrows are shown.
	 */
	private void setVisibleOptionButtonArrow()
	{
		int option_btns_total_width = 0;
		if (mRegister_option_content_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_date_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}		
		if (mRegister_option_alarm_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_repeat_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_photo_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_map_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_status_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_level_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_voicememo_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if (mRegister_option_conversion_btn.getVisibility() == View.VISIBLE)
		{
			option_btns_total_width += (int) (60.0f * mDensity);			
		}
		if ((option_btns_total_width + ((int) (20.0f * mDensity)) * 2) > mScreen.getWidth())
		{
			m_register_option_btn_left_arrow.setVisibility(View.VISIBLE);
			m_register_option_btn_right_arrow.setVisibility(View.VISIBLE);
		}
		else
		{
			m_register_option_btn_left_arrow.setVisibility(View.GONE);
			m_register_option_btn_right_arrow.setVisibility(View.GONE);
		}
	}
	        
	/**
	 * Views and mDensity are not reset here.
	 */
	private void initVariable()
	{
		AttachFileSavePath = null;
		m_Guid = null;
		startcal = null;
		endcal = null;
		m_LevelSelectionStrs = null;
		m_StatusSelectionStrs = null;
		m_VoicememoListStrs = null;
		m_repeat_text = null;
		mPhotoFileName = null;
		mImagePhotoUriPath = null;
		mImageCaptureUri = null;
		mMapImagePath = null;
		mMapImageName = null;
		mVoicememoUri = null;
		mScreen = null;		
		OptionButtonClicklistner = null;
	    OptionItemLayoutTouchListener = null;
	}        

}
