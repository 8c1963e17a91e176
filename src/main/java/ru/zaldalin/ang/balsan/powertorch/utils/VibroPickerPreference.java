/*
 * Dialog preference for choosing a vibration length in milliseconds on a seek bar with positions
 * 0–20. A test button vibrates for the chosen length when pressed down. Binding the dialog loads
 * the persisted int, seek bar moves update the value and the status text, and only OK writes the
 * value back.
 */
package ru.zaldalin.ang.balsan.powertorch.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import ru.zaldalin.ang.balsan.powertorch.R;

public class VibroPickerPreference extends DialogPreference implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	private final Vibrator vibrator;
	private final int defaultValue;
	private final int maxValue;

	private SeekBar seekBar;
	private TextView statusText;
	private Button testButton;
	private int value;
	private Context context;
	/**
	 * Stops the setProgress call in updateDisplay from re-entering through onProgressChanged and
	 * overwriting value with the rounded seek position.
	 */
	private boolean updating = false;


	public VibroPickerPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		setDialogLayoutResource(R.layout.vibropicker_dialog);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		setDialogIcon(null);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
		// The 20 seek steps cover 0..maxValue, so with the fallback 100 each step is 5 ms.
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
		value = defaultValue;
	}

	private void updateDisplay(int value) {
		if (updating) {
			return;
		}
		updating = true;
		this.value = value;

		if (statusText != null) {
			// Zero shows the off string instead of "0 ms".
			if (this.value == 0) {
				statusText.setText(R.string.pref_vibro_off);
			} else {
				statusText.setText(String.format(Locale.getDefault(), "%d " + context.getString(R.string.unit_ms), this.value));
			}
		}
		if (seekBar != null) {
			// Truncating division: with maxValue 100, value 37 gives 37*20/100 = 7.
			seekBar.setProgress((this.value * 20) / maxValue);
		}
		updating = false;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		testButton = view.findViewById(R.id.testButton);
		testButton.setOnTouchListener(this);

		seekBar = view.findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(20);
		statusText = view.findViewById(R.id.textView);

		// The vibration length is persisted as it is, with no offset.
		if (shouldPersist()) {
			value = getPersistedInt(defaultValue);
		}

		updateDisplay(value);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult && shouldPersist()) {
			persistInt(value);
		}
		super.onDialogClosed(positiveResult);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int progress, boolean fromTouch) {
		// With maxValue 100, progress 7 gives 7*100/20 = 35 ms. The change listener gets the same
		// number that OK later persists.
		final int newValue = (progress * maxValue) / 20;
		updateDisplay(newValue);
		callChangeListener(newValue);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
	}

	public void onStartTrackingTouch(SeekBar seek) {

	}

	public void onStopTrackingTouch(SeekBar seek) {

	}

	// Pressing the test button plays a vibration of the selected length
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A zero length means off, so nothing plays. Returning false leaves the button's own press
		// handling to run.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (value > 0) {
				vibrator.vibrate(value);
			}
		}
		return false;
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
	}
}
