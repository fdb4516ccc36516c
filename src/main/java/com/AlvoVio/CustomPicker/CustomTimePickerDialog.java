package com.AlvoVio.CustomPicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.AlvoVio.R;

import java.util.Calendar;

public class CustomTimePickerDialog extends Dialog {
	public CustomTimePickerDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomTimePickerDialog(Context context) {
		super(context, android.R.style.Theme_Translucent);
	}

	/**
	 * Helper class for creating a custom time dialog: hour and minute fields with up/down
	 * buttons that repeat every 200 ms while held. Hours wrap within 0..23 and minutes within
	 * 0..59 without carrying.
	 */
	public static class Builder {

		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		EditText hour_et, minute_et;
		DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;
		Calendar cal = Calendar.getInstance();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTime(int hourOfDay, int minute) {
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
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

		/** Callers read only HOUR_OF_DAY and MINUTE. */
		public Calendar getCalendar() {
			return cal;
		}

		private void time_update() {
			hour_et.setText(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
			minute_et.setText(String.valueOf(cal.get(Calendar.MINUTE)));
			hour_et.setSelection(0, hour_et.length());
			minute_et.setSelection(0, minute_et.length());
		}

		// Sets field to value wrapped into 0..max, leaving the other fields alone.
		private void step(int field, int delta, int max) {
			cal.set(field, (cal.get(field) + delta + max + 1) % (max + 1));
			time_update();
		}

		// Long press to repeat: the timer ticks at once and then every 200 ms until released.
		private void setRepeatButton(View button, final int field, final int delta, final int max) {
			final boolean up = delta > 0;
			final CountDownTimer timer = new CountDownTimer(1000000, 200) {
				public void onTick(long millisUntilFinished) {
					step(field, delta, max);
				}

				public void onFinish() {
				}
			};
			button.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.playSoundEffect(SoundEffectConstants.CLICK);
						v.setBackgroundResource(up ? R.drawable.picker_plus_selected_button : R.drawable.picker_minus_selected_button);
						timer.start();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundResource(up ? R.drawable.picker_plus_button : R.drawable.picker_minus_button);
						timer.cancel();
						break;
					}
					return true;
				}
			});
		}

		// A typed value over max is cut to its first digit; an emptied field is refilled when it
		// loses focus.
		private void setField(final EditText et, final int field, final int max) {
			et.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.length() > 0 && Integer.parseInt(s.toString()) > max) {
						et.setText(s.toString().substring(0, 1));
						et.setSelection(et.length());
					}
					if (et.getText().length() > 0)
						cal.set(field, Integer.parseInt(et.getText().toString()));
				}
			});
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (et.getText().length() == 0)
						et.setText(String.valueOf(cal.get(field)));
				}
			});
		}

		/**
		 * Create the custom dialog
		 */
		public CustomTimePickerDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomTimePickerDialog dialog = new CustomTimePickerDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.custom_timepicker_dialog, null);
			hour_et = (EditText) layout.findViewById(R.id.hour_text);
			minute_et = (EditText) layout.findViewById(R.id.minute_text);
			hour_et.setNextFocusDownId(R.id.minute_text);
			time_update();
			setField(hour_et, Calendar.HOUR_OF_DAY, 23);
			setField(minute_et, Calendar.MINUTE, 59);
			setRepeatButton(layout.findViewById(R.id.hour_up_bt), Calendar.HOUR_OF_DAY, 1, 23);
			setRepeatButton(layout.findViewById(R.id.hour_down_bt), Calendar.HOUR_OF_DAY, -1, 23);
			setRepeatButton(layout.findViewById(R.id.minute_up_bt), Calendar.MINUTE, 1, 59);
			setRepeatButton(layout.findViewById(R.id.minute_down_bt), Calendar.MINUTE, -1, 59);

			Button positive = (Button) layout.findViewById(R.id.positiveButton);
			if (positiveButtonText != null) {
				positive.setText(positiveButtonText);
				if (positiveButtonClickListener != null)
					positive.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The watchers have applied any typed digits; an emptied field
							// keeps the previous value.
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
			} else {
				// if no confirm button just set the visibility to GONE
				positive.setVisibility(View.GONE);
			}
			Button negative = (Button) layout.findViewById(R.id.negativeButton);
			if (negativeButtonText != null) {
				negative.setText(negativeButtonText);
				if (negativeButtonClickListener != null)
					negative.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
			} else {
				// if no cancel button just set the visibility to GONE
				negative.setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
