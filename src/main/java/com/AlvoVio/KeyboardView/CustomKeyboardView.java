/*
 * A numeric keypad view that inflates its key layout into itself and gives the ten digit keys and
 * the clear key one shared touch listener. On press the listener paints the key with the pressed
 * color. On release or cancel it restores the normal color. On release it also plays a click and
 * maps the key's view id to a digit 0–9 or to the clear action, then calls the registered
 * KeyboardViewInterface.OnClickListener. Both colors live in fields that are read at each touch
 * event, so the color setters only affect later touches. The release path calls the listener
 * directly, so setKeyboardViewInterface must be called before any key can be released.
 */
package com.AlvoVio.KeyboardView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.AlvoVio.R;

public class CustomKeyboardView extends LinearLayout {

	/**
	 * The inflated keypad layout, added as the only child of this view by both constructors.
	 */
	private LinearLayout m_Layout = null;
	private TextView m_key_num_1,
                     m_key_num_2,
                     m_key_num_3,
                     m_key_num_4,
                     m_key_num_5,
                     m_key_num_6,
                     m_key_num_7,
                     m_key_num_8,
                     m_key_num_9,
                     m_key_num_0,
                     m_key_num_empty;
	
    private FrameLayout m_key_clear;   
    private ImageView m_key_clear_img;    
    
    /**
     * Normal key color, restored on ACTION_UP and ACTION_CANCEL; opaque light grey in ARGB.
     */
    private int m_KeyBackgroundColor = 0xffd9d9d9;
    /**
     * Color applied on ACTION_DOWN; a darker opaque grey so a held key stands out from the default
     * above.
     */
    private int m_KeyBackgroundPressedColor = 0xffaaaaaa;

    private KeyboardViewInterface.OnClickListener m_keyboardviewInterface;
	
	public CustomKeyboardView(Context context) {
		super(context);
		
		// Inflated with no parent and then added explicitly so it fills this view. This must come
		// before initView, because findViewById only searches views already attached under this
		// one.
		m_Layout = (LinearLayout)View.inflate(context, R.layout.keyboard_view, null);
		addView(m_Layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
		initView();
	}
	
    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
		m_Layout = (LinearLayout)View.inflate(context, R.layout.keyboard_view, null);
		addView(m_Layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        initView();
    }
	

	
	/**
	 * Looks up every key in the inflated layout and wires the touch listener. The blank key gets
	 * no listener, so it never changes color or reports anything; it is only repainted by
	 * setNumberBacgroundColor.
	 */
	private void initView()
	{
		m_key_num_1 = (TextView)findViewById(R.id.key_num_1);
		m_key_num_2 = (TextView)findViewById(R.id.key_num_2);
		m_key_num_3 = (TextView)findViewById(R.id.key_num_3);
		m_key_num_4 = (TextView)findViewById(R.id.key_num_4);
		m_key_num_5 = (TextView)findViewById(R.id.key_num_5);
		m_key_num_6 = (TextView)findViewById(R.id.key_num_6);
		m_key_num_7 = (TextView)findViewById(R.id.key_num_7);
		m_key_num_8 = (TextView)findViewById(R.id.key_num_8);
		m_key_num_9 = (TextView)findViewById(R.id.key_num_9);
		m_key_num_0 = (TextView)findViewById(R.id.key_num_0);
		m_key_num_empty = (TextView)findViewById(R.id.key_num_empty);
		
		m_key_clear = (FrameLayout)findViewById(R.id.key_clear);
		m_key_clear_img = (ImageView)findViewById(R.id.key_clear_img);

		m_key_num_1.setOnTouchListener(keyTouchListener);
		m_key_num_2.setOnTouchListener(keyTouchListener);
		m_key_num_3.setOnTouchListener(keyTouchListener);
		m_key_num_4.setOnTouchListener(keyTouchListener);
		m_key_num_5.setOnTouchListener(keyTouchListener);
		m_key_num_6.setOnTouchListener(keyTouchListener);
		m_key_num_7.setOnTouchListener(keyTouchListener);
		m_key_num_8.setOnTouchListener(keyTouchListener);
		m_key_num_9.setOnTouchListener(keyTouchListener);
		m_key_num_0.setOnTouchListener(keyTouchListener);

		m_key_clear.setOnTouchListener(keyTouchListener);
	}
	
	/**
	 * Shared by all eleven interactive keys; it tells them apart by v.getId() on release.
	 */
	private OnTouchListener keyTouchListener = new OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(m_KeyBackgroundPressedColor);
					break;
					
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(m_KeyBackgroundColor);
					break;
					
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(m_KeyBackgroundColor);
					v.playSoundEffect(SoundEffectConstants.CLICK);
					
					// Translates the released key into a callback, for example releasing key_num_7
					// calls onKeyClick(7) and releasing key_clear calls onClearKeyClick().
					switch(v.getId())
					{ 
						case R.id.key_num_1: m_keyboardviewInterface.onKeyClick(1); break;
						case R.id.key_num_2: m_keyboardviewInterface.onKeyClick(2); break;
						case R.id.key_num_3: m_keyboardviewInterface.onKeyClick(3); break;
						case R.id.key_num_4: m_keyboardviewInterface.onKeyClick(4); break;
						case R.id.key_num_5: m_keyboardviewInterface.onKeyClick(5); break;
						case R.id.key_num_6: m_keyboardviewInterface.onKeyClick(6); break;
						case R.id.key_num_7: m_keyboardviewInterface.onKeyClick(7); break;
						case R.id.key_num_8: m_keyboardviewInterface.onKeyClick(8); break;
						case R.id.key_num_9: m_keyboardviewInterface.onKeyClick(9); break;
						case R.id.key_num_0: m_keyboardviewInterface.onKeyClick(0); break;
						case R.id.key_clear: m_keyboardviewInterface.onClearKeyClick(); break;
						default: break;
					}
					break;
			}
			// Returning true for every action, including ACTION_DOWN, claims the gesture, so the
			// matching ACTION_UP or ACTION_CANCEL is delivered here.
			return true;
		}	
	};
	
	 /**
	  * Applies only to the ten digit keys; the blank and clear keys keep their size. The value
	  * goes to TextView.setTextSize(float), so it is in scaled pixels.
	  */
	 public void setNumberTextSize(float size)
	 {
		 m_key_num_1.setTextSize(size);
		 m_key_num_2.setTextSize(size);
		 m_key_num_3.setTextSize(size);
		 m_key_num_4.setTextSize(size);
		 m_key_num_5.setTextSize(size);
		 m_key_num_6.setTextSize(size);
		 m_key_num_7.setTextSize(size);
		 m_key_num_8.setTextSize(size);
		 m_key_num_9.setTextSize(size);
		 m_key_num_0.setTextSize(size);
	 }
	 
	 /**
	  * Recolors only the ten digit labels; the clear key is an image and is styled through
	  * setClearKeyImage.
	  */
	 public void setNumberTextColor(int color)
	 {
		 m_key_num_1.setTextColor(color);
		 m_key_num_2.setTextColor(color);
		 m_key_num_3.setTextColor(color);
		 m_key_num_4.setTextColor(color);
		 m_key_num_5.setTextColor(color);
		 m_key_num_6.setTextColor(color);
		 m_key_num_7.setTextColor(color);
		 m_key_num_8.setTextColor(color);
		 m_key_num_9.setTextColor(color);
		 m_key_num_0.setTextColor(color);
	 }
	 
	 public void setClearKeyImage(int resid)
	 {
		 m_key_clear_img.setImageResource(resid);
	 }
	 
	 /**
	  * Sets both the normal and pressed colors to the same value, which removes visible press
	  * feedback. To keep a distinct pressed color, call setNumberBackgroundPressedColor after this
	  * method. Unlike the text setters, it also paints the blank key and the clear key.
	  */
	 public void setNumberBacgroundColor(int color)
	 {
		 m_KeyBackgroundColor = color;
		 m_KeyBackgroundPressedColor = color;
		 
		 m_key_num_1.setBackgroundColor(m_KeyBackgroundColor);
		 m_key_num_2.setBackgroundColor(m_KeyBackgroundColor);
		 m_key_num_3.setBackgroundColor(m_KeyBackgroundColor);
		 m_key_num_4.setBackgroundColor(m_KeyBackgroundColor);
		 m_key_num_5.setBackgroundColor(m_KeyBackgroundColor);
		 m_key_num_6.setBackgroundColor(m_KeyBackgroundColor);
		 m_key_num_7.setBackgroundColor(m_KeyBackgroundColor);
		 m_key_num_8.setBackgroundColor(m_KeyBackgroundColor);
		 m_key_num_9.setBackgroundColor(m_KeyBackgroundColor);
		 m_key_num_0.setBackgroundColor(m_KeyBackgroundColor);
		 m_key_num_empty.setBackgroundColor(m_KeyBackgroundColor);
		 m_key_clear.setBackgroundColor(m_KeyBackgroundColor);
	 }
	 
	 /**
	  * Only stores the color; it is first used on the next ACTION_DOWN.
	  */
	 public void setNumberBackgroundPressedColor(int color)
	 {
		 m_KeyBackgroundPressedColor = color;
	 }
	 
	 public void setKeyboardViewInterface(KeyboardViewInterface.OnClickListener keyboardViewInterface)
	 {
		 m_keyboardviewInterface = keyboardViewInterface;
	 }
}
