/*
 * A zoomable WebView that locks and unlocks swiping on the shared pager
 * ViewerActivity.m_viewer_viewPager around its own gestures. Multi-touch, or being zoomed past the
 * scale captured at construction, disables paging so pinches and pans stay in the page. A single
 * finger lifting at or below that scale re-enables it. Zoom controls are on only while several
 * pointers are down, and an optional button from setDefaultScaleButton shows while zoomed in.
 */
package com.AlvoVio.CustomWebView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.AlvoVio.Viewer.ViewerActivity;

public class CustomWebView extends WebView {

	// Default Zoom Scale Button
	private LinearLayout m_DefaultScaleBtn;
	/**
	 * Baseline scale; larger getScale() values count as zoomed in.
	 */
	private float m_DefaultScale = 0f;

	public CustomWebView(Context context) {
		super(context);
		initializeOptions();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeOptions();
	}

	@Override
	public void setInitialScale(int scaleInPercent) {
		super.setInitialScale(scaleInPercent);
	}

	public void initializeOptions() {
		this.clearCache(true);
		WebSettings settings = this.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		m_DefaultScale = getScale();
	}

	@Override
  public boolean onTouchEvent(MotionEvent event)  {
        // getAction() is unmasked, so the pointer index is part of the value: these cases cover
        // pointer indices 0 to 2, and later pointers match no case.
        switch (event.getAction()) { 
    
        case MotionEvent.ACTION_DOWN:
	    case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
	    case MotionEvent.ACTION_POINTER_3_DOWN:
	        if (event.getPointerCount() > 1) 
	        { 
	        	getSettings().setBuiltInZoomControls(true);
	        	getSettings().setSupportZoom(true);
	    		if (ViewerActivity.m_viewer_viewPager != null)
	    			ViewerActivity.m_viewer_viewPager.setPagingEnabled(false);
	        } else {
	        	// One finger: zoom is off, and paging is locked only when already zoomed in, so
	        	// the drag pans the page instead of swiping.
	        	getSettings().setBuiltInZoomControls(false);
	        	getSettings().setSupportZoom(false);
	        	if (getScale() > m_DefaultScale) {
	        		if (ViewerActivity.m_viewer_viewPager != null) {
	        			ViewerActivity.m_viewer_viewPager.setPagingEnabled(false);
	        		}
	        	}
	        } 
	        break;
	    case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
	    case MotionEvent.ACTION_POINTER_3_UP:
	    	// Set Built-in Zoom Control
			getSettings().setBuiltInZoomControls(false);
			getSettings().setSupportZoom(false);
			
			// Controll Default Zoom Scale Button
        	if (event.getPointerCount() > 1) {
	    		if (ViewerActivity.m_viewer_viewPager != null)
	    			ViewerActivity.m_viewer_viewPager.setPagingEnabled(false);			
	    	} else if (getScale() > m_DefaultScale) {
	    		// Show Default Zoom Scale Button
	    		if (m_DefaultScaleBtn != null)
	    			m_DefaultScaleBtn.setVisibility(View.VISIBLE);

	    		if (ViewerActivity.m_viewer_viewPager != null)
	    			ViewerActivity.m_viewer_viewPager.setPagingEnabled(false);
	    	} else {
	    		// Hide Default Zoom Scale Button
	    		if (m_DefaultScaleBtn != null)
	    			m_DefaultScaleBtn.setVisibility(View.GONE);
    			
	    		// The only place in this class that turns paging back on.
	    		if (ViewerActivity.m_viewer_viewPager != null)
	    			ViewerActivity.m_viewer_viewPager.setPagingEnabled(true);
	    	}
	    } 
	    return super.onTouchEvent(event);
  } 
	
	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
	}

	public void setDefaultScaleButton(LinearLayout btn) {
		m_DefaultScaleBtn = btn;
	}
}
