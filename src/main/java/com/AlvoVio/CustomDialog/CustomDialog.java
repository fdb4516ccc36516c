/*
 * Builds a themed dialog whose title bar, message and two buttons come from the custom_dialog
 * layout. Builder setters only store values and return the builder for chaining; create() inflates
 * the layout, fills it from those values and returns a new dialog on each call. The icon is hidden
 * when its resource is 0, and a button is hidden when its text is null. Button clicks reach the
 * stored listeners with the dialog and a BUTTON_POSITIVE or BUTTON_NEGATIVE code; nothing here
 * dismisses the dialog.
 */
package com.AlvoVio.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlvoVio.R;

public class CustomDialog extends Dialog {
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog: a title bar (icon and title on titleBgColor), a
	 * message and up to two buttons. A button whose text was never set is hidden.
	 */
	public static class Builder {

		private Context context;
		private String title;
		/**
		 * 0 means no icon: create() then sets the icon view to GONE.
		 */
		private int icon = 0;
		/**
		 * Applied to the dialog_layout view; left at 0 the color is fully transparent, as 0 is
		 * ARGB 0x00000000.
		 */
		private int titleBgColor = 0;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * A null listener leaves its button visible but without a click handler.
		 */
		DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public Builder setTitleBgColor(int color) {
			this.titleBgColor = color;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.custom_dialog, null);
			layout.findViewById(R.id.dialog_layout).setBackgroundColor(titleBgColor);
			if (icon != 0)
				((ImageView) layout.findViewById(R.id.icon)).setImageResource(icon);
			else
				layout.findViewById(R.id.icon).setVisibility(View.GONE);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			// Both buttons go through setButton, so hiding and click wiring work the same way for
			// each.
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// The check is on null alone, so a button stays hidden until its setter was called
			// with non-null text.
			if (text == null) {
				// if no text was set just set the visibility to GONE
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			if (listener != null)
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// which is BUTTON_POSITIVE or BUTTON_NEGATIVE as passed from create(), so
						// one listener can serve both buttons.
						listener.onClick(dialog, which);
					}
				});
		}
	}
}
