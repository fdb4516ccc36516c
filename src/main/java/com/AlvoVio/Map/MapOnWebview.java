/*
 * Shows a map page from the app's assets in a WebView, lets the user pick a place on it, and
 * returns the chosen address plus a saved JPEG snapshot to the launching activity. The "ADDRESS"
 * extra is read at creation. Once the page has loaded, it is passed to the page's initialize
 * function together with a language code. The save button runs selectplace() in the page, which
 * answers through the bridge's getAddress. That callback saves the snapshot, sets the result
 * extras SET_ADDRESS and MAP_IMAGE_PATH, and closes the activity.
 */
package com.AlvoVio.Map;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlvoVio.G9Activity;
import com.AlvoVio.R;
import com.AlvoVio.Utils.CalculUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MapOnWebview extends G9Activity {

	private WebView m_map_webview;
	private FrameLayout m_left_btn, m_right_btn;
	private TextView m_top_title_text;
	private ImageView m_left_btn_img, m_right_btn_img;
	
	/**
	 * Set only by saveMapImage, and holds just the file name without the IMAGE_PATH directory;
	 * that bare name is what goes back in MAP_IMAGE_PATH.
	 */
	private String mMapImageFileName = null;
	/**
	 * Starts as the caller's "ADDRESS" extra and is sent to the page on load; it is replaced by
	 * the address the page reports back.
	 */
	private String m_Address_text = null;
	
	// Called from the map page's JavaScript once a place has been selected, on the page's
	// script thread; the WebView is read on the UI thread.
	private class ScriptBridge {
		
		@JavascriptInterface
		public void getAddress(final String addr) {
			runOnUiThread(new Runnable() {
				public void run() {
			m_Address_text = addr;
			// Must run before the result intent is built, because it assigns mMapImageFileName;
			// otherwise MAP_IMAGE_PATH would be null.
			saveMapImage();
			
			Intent intent = new Intent();
        	intent.putExtra("SET_ADDRESS", m_Address_text);
        	intent.putExtra("MAP_IMAGE_PATH", mMapImageFileName);
        	setResult(RESULT_OK, intent);
        	finish();
				}
			});
		}
	}
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_on_webview);
		initView();
		initListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded and nulled so the WebView is destroyed at most once, and not at all if initView
		// never assigned it.
		if (m_map_webview != null) {
			m_map_webview.destroy();
			m_map_webview = null;
		}
	}


	private void initView() {
		
		m_left_btn = (FrameLayout)findViewById(R.id.top_left_btn); 
		m_left_btn_img = (ImageView)findViewById(R.id.top_left_btn_img); // Add Image
		m_left_btn_img.setBackgroundResource(R.drawable.button_prev); // Add Image
		
		m_right_btn = (FrameLayout)findViewById(R.id.top_right_btn);
		m_right_btn_img = (ImageView)findViewById(R.id.top_right_btn_img); // Add Image
		m_right_btn_img.setBackgroundResource(R.drawable.button_save); // Add Image
		
		m_top_title_text = (TextView)findViewById(R.id.top_title_text); // Set Top Title Text
		m_top_title_text.setText(getString(R.string.st_map_view_title));

		
		m_map_webview = (WebView)findViewById(R.id.map_webview);
		m_map_webview.getSettings().setSupportZoom(true);
		m_map_webview.getSettings().setBuiltInZoomControls(true);
		m_map_webview.getSettings().setJavaScriptEnabled(true);
		// The page script must call getAddress on an object named "MapOnWebView"; it is the only
		// method this bridge exposes.
		m_map_webview.addJavascriptInterface(new ScriptBridge(), "MapOnWebView");
		m_map_webview.setWebViewClient(new MapWebViewClient());
		m_map_webview.clearView();
        
        // LOAD THE HTML
		m_map_webview.loadUrl("file:///android_asset/nflmap.html");
		
		// Creates the directory used in the path that saveMapImage records in the media store's
		// DATA column.
		File file = new File(CalculUtils.IMAGE_PATH);
    	if (!file.exists()) {
    		file.mkdirs();
    	}
    	
		// loadUrl returns before the page has loaded, so this value is set in time for
		// onPageFinished, which reads it.
		m_Address_text = getIntent().getStringExtra("ADDRESS");
		
	}
	
	private void initListener() {
		m_left_btn.setOnClickListener(btnClickListener);
		m_right_btn.setOnClickListener(btnClickListener);
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.getId() == R.id.top_right_btn) {
				// The answer arrives asynchronously through ScriptBridge.getAddress, which also
				// finishes the activity.
				m_map_webview.loadUrl("javascript:selectplace()");
			}
			if (v.getId() == R.id.top_left_btn) {
				finish();
			}
		}
	};
	
	
	private void saveMapImage() {

		// The drawing cache holds the WebView's currently visible content, so the snapshot is
		// whatever part of the map is on screen.
		m_map_webview.setDrawingCacheEnabled(true);
		Bitmap mBitmapImage = m_map_webview.getDrawingCache();

		SimpleDateFormat timestamp = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US);
		// Dots stand in for colons in the time, giving for example "AlvoVio_<date>
		// 14.05.09_MapImage.jpg"; two saves within the same second get the same name.
		mMapImageFileName = "AlvoVio_" + timestamp.format(new Date(System.currentTimeMillis())) + "_MapImage.jpg";
		
		// Set uri about new Image
		Uri ImageUri = Uri.fromFile(new File(CalculUtils.IMAGE_PATH + mMapImageFileName));
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, mMapImageFileName);
		values.put(MediaStore.Images.Media.DATA, ImageUri.getPath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");		
		
		// Register the new image with the media store
		Uri tempUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		
		try {
			// The stream is opened on the content URI returned by insert, so the JPEG bytes are
			// written to the new media store entry.
			OutputStream outStream = getContentResolver().openOutputStream(tempUri);
			mBitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();	
		} catch (FileNotFoundException e) {
			Log.e("AlvoVio", "FileNotFoundException error : saveMapImage()");
		} catch (IOException e) {
			Log.e("AlvoVio", "IOException error : saveMapImage()");
		}
		
		// Frees the bitmap's pixels once compress has written them; the bitmap cannot be drawn
		// afterwards.
		if (mBitmapImage != null) {
			mBitmapImage.recycle();
		}
	}

	private class MapWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// URLEncoder turns spaces into '+', so they are rewritten as %20: "Main St 5" becomes
			// "Main%20St%205". Encoding also turns a quote into %27, so the address cannot close
			// the JavaScript string literal.
			String tmpStr = URLEncoder.encode(m_Address_text).replaceAll("\\+", "%20");
			
			// The second argument of initialize is the language code, 'ko' or 'en'.
			if (CalculUtils.isLanguageKorean(MapOnWebview.this)) {
				m_map_webview.loadUrl("javascript:initialize('" + tmpStr + "','ko')");			
			} else {
				m_map_webview.loadUrl("javascript:initialize('" + tmpStr + "','en')");
			}
		}
	}

}
