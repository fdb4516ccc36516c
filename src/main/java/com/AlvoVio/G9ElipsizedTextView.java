package com.AlvoVio;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows as many whole lines as fit its height and ends the last one with an
 * ellipsis when the text is cut.
 */
public class G9ElipsizedTextView extends TextView {
	public G9ElipsizedTextView(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public G9ElipsizedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public G9ElipsizedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	// The line count follows the height the parent allows, so a recycled cell gets its lines
	// back when it is given more room.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int lines = Math.max(1, (MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop()
					- getCompoundPaddingBottom()) / Math.max(1, getLineHeight()));
			if (lines != getMaxLines())
				setMaxLines(lines);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
