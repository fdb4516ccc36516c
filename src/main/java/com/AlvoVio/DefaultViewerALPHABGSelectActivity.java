/*
 * Lets the user choose how strongly a white cover is laid over a background image, for either the
 * viewer or the list background. The intent supplies the image name and a BACKGROUND type (0
 * selects the viewer keys, any other value the list keys). initView() draws the image scaled to
 * the screen and places the seek bar at the stored level. Moving the seek bar recolours the cover
 * image. Set writes the image name, the cover colour and the level to G9_FileManager, then
 * finishes with RESULT_OK.
 */
package com.AlvoVio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvoVio.Utils.CalculUtils;
import com.AlvoVio.Utils.FunctionUtils;

import java.io.File;

public class DefaultViewerALPHABGSelectActivity extends G9Activity {
	private TextView m_title_text;

	private ImageView m_alpha_img;
	private ImageView m_alpha_cover_img;

	private SeekBar m_bg_seek;

	private TextView m_default_set_btn;
	private TextView m_default_cancel_btn;
	private Display screen;
	private LinearLayout m_title_layout;
	private float mDensity;

	/**
	 * ARGB colour int for the cover image, derived from the seek bar level.
	 */
	private int alphavalue = 0;

	/**
	 * 0 means the "Viewer…" settings keys; any other value means the "List…" keys.
	 */
	private int backgroundType = 0;
	private String backgroundImageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FunctionUtils.setBackgroundDim(this);
		setContentView(R.layout.setting_viewer_bg_alpha_activity);
		screen = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		mDensity = CalculUtils.getDensity(getApplicationContext());
		initView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {

		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
				(int) (screen.getWidth() * 0.8), (int) (45 * mDensity));
		m_title_layout = (LinearLayout) findViewById(R.id.title_layout);
		m_title_layout.setLayoutParams(titleLp);

		m_title_text = (TextView) findViewById(R.id.title_tv);
		m_title_text.setText(R.string.st_setting_select_background_title);

		m_alpha_img = (ImageView) findViewById(R.id.alpha_img);
		m_alpha_cover_img = (ImageView) findViewById(R.id.alpha_cover_img);

		m_default_set_btn = (TextView) findViewById(R.id.set_btn);
		m_default_cancel_btn = (TextView) findViewById(R.id.cancel_btn);

		m_bg_seek = (SeekBar) findViewById(R.id.bg_seek);

		// Placeholder only: setSeekbarPosition() below replaces it with the stored level or 7.
		m_bg_seek.setProgress(8);
		m_bg_seek.setOnSeekBarChangeListener(SeekListener);

		m_default_set_btn.setOnTouchListener(TouchListener);
		m_default_cancel_btn.setOnTouchListener(TouchListener);

		// Must run first because it sets backgroundType, which setSeekbarPosition() uses to choose
		// its key.
		setbackgroundimage();
		setSeekbarPosition();
	}

	private void setbackgroundimage() {
		Intent backintent = getIntent();

		backgroundType = backintent.getIntExtra("BACKGROUND", 0);
		backgroundImageName = backintent.getStringExtra("IMAGENAME");

		// A null or empty name leaves the image view empty and does not touch the settings.
		if (backgroundImageName != null && backgroundImageName.length() > 0) {
			drawImage(backgroundImageName);
		}
	}

	private void drawImage(String Image_name) {
		// Called on the file before it is decoded for display.
		FunctionUtils.SaveBitmapORIENTATION_NORMAL(CalculUtils.IMAGE_PATH
				+ Image_name);
		Bitmap bgImage = FunctionUtils.SafeDecodeBitmapFile(CalculUtils.IMAGE_PATH
				+ Image_name);
		if (bgImage != null) {
			int reSizeWidth = screen.getWidth();
			int reSizeHeight = screen.getHeight();
			// The image fills the screen width and the screen height less 85dp; at density 2 on a
			// 1920px-high screen that is 1920 - 120 - 50 = 1750px.
			reSizeHeight = reSizeHeight - (int)(60 * mDensity) - (int)(25 * mDensity);
			Bitmap bgResizeImage = Bitmap.createScaledBitmap(bgImage,
					reSizeWidth, reSizeHeight, true);
			if (bgResizeImage != null) {
				// The original is recycled only once a scaled copy exists to show.
				bgImage.recycle();
				m_alpha_img.setImageBitmap(bgResizeImage);
			} else {
				m_alpha_img.setImageBitmap(bgImage);
			}
		} else {
			// If decoding failed and the file is gone, the stored background name for this type is
			// cleared.
			File imageFile = new File(CalculUtils.IMAGE_PATH + Image_name);
			if (!imageFile.exists()) {
				if (backgroundType == 0) {
					G9_FileManager.setSettingFile("ViewerBackground", "");
				} else {
					G9_FileManager.setSettingFile("ListBackground", "");
				}
			}
		}
	}

	private void setSeekbarPosition() {
		String seekbarPosition = null;
		int setseekValue;
		if (backgroundType == 0) {
			seekbarPosition = G9_FileManager
				.getSettingFile("ViewerBackground_Seekbar_level");
		} else {
			seekbarPosition = G9_FileManager
				.getSettingFile("ListBackground_Seekbar_level");
		}
		// A missing or empty stored level falls back to 7.
		if (seekbarPosition != null && (seekbarPosition == null || seekbarPosition.length() != 0 )) {
			setseekValue = Integer.parseInt(seekbarPosition);
			m_bg_seek.setProgress(setseekValue);
		} else {
			setseekValue = 7;
			m_bg_seek.setProgress(setseekValue);
		}
		// The multiplication wraps around in int: level 8 gives 7 × 0x10FFFFFF = 0x76FFFFF9 (alpha
		// 0x76), level 15 gives 0 (a fully transparent cover), and level 0 gives 0xFEFFFFF1 (alpha
		// 0xFE). The result is a near-white colour whose alpha falls by about 0x10 per step.
		alphavalue = 0x10FFFFFF * (15 - setseekValue);
		m_alpha_cover_img.setBackgroundColor(alphavalue);
	}

	private SeekBar.OnSeekBarChangeListener SeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Same formula as setSeekbarPosition(), applied live while the bar moves.
			m_alpha_cover_img.setBackgroundColor(0x10FFFFFF * (15 - progress));
			alphavalue = 0x10FFFFFF * (15 - progress);
		}
	};

	private View.OnTouchListener TouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundResource(R.drawable.button_common_select_bg);
				((TextView) view).setTextColor(Color.WHITE);
				break;
			case MotionEvent.ACTION_UP:
				view.playSoundEffect(SoundEffectConstants.CLICK);
				view.setBackgroundResource(R.drawable.button_common_bg);
				((TextView) view).setTextColor(Color.BLACK);
				switch (view.getId()) {
				case R.id.cancel_btn:
					finish();
					break;
				case R.id.set_btn:
					// Set stores the image name, the cover colour as a signed decimal string (e.g.
					// "1996488697" for level 8) and the raw level under the keys for this
					// background type.
					if (backgroundType == 0) {
						G9_FileManager.setSettingFile("ViewerBackground",
								backgroundImageName);
						G9_FileManager.setSettingFile(
								"ViewerAlphaBackground",
								String.valueOf(alphavalue));
						G9_FileManager
							.setSettingFile(
									"ViewerBackground_Seekbar_level",
									String.valueOf(m_bg_seek.getProgress()));
					} else {
						G9_FileManager
							.setSettingFile("ListBackground", backgroundImageName);
						G9_FileManager.setSettingFile("ListAlphaBackground",
								String.valueOf(alphavalue));
						G9_FileManager
							.setSettingFile("ListBackground_Seekbar_level",
								String.valueOf(m_bg_seek.getProgress()));
					}
					Toast.makeText(DefaultViewerALPHABGSelectActivity.this,
							getString(R.string.st_setting_dialog_complete),
							Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);

					finish();
					break;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				view.setBackgroundResource(R.drawable.button_common_bg);
				((TextView) view).setTextColor(Color.BLACK);
				break;
			}
			return true;
		}
	};
}
