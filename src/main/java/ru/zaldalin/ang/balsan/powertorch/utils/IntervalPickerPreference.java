/*
 * Dialog preference for picking an interval on a seek bar with positions 0–27, plus an auto
 * checkbox. The dialog works on the stored value minus 300 ms and adds the 300 back on save.
 * Binding the dialog loads the persisted int and the auto flag, the seek bar and checkbox
 * callbacks refresh the text and enablement, and OK writes both settings and notifies SetActivity.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.zaldalin.ang.balsan.powertorch.R;
import ru.zaldalin.ang.balsan.powertorch.SetActivity;
import ru.zaldalin.ang.balsan.powertorch.dpref.PreferenceStore;

public class IntervalPickerPreference extends DialogPreference implements View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	private final Vibrator vibrator;
	private final int defaultValue;
	private final int maxValue;
	private PreferenceStore prefs;
	private SeekBar seekBar;
	private TextView valueText;
	private CheckBox autoCheckBox;
	private int value;
	private Context context;
	/**
	 * Guards updateDisplay against re-entry: its setProgress call fires onProgressChanged, which
	 * would otherwise overwrite value with the rounded seek position.
	 */
	private boolean updating = false;


	public IntervalPickerPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		setDialogLayoutResource(R.layout.interval_dialog);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		setDialogIcon(null);
		prefs = new PreferenceStore(this.context, "default");
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
		// The 27 seek steps are spread over 0..maxValue, so with the fallback 270 each step is 10.
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 270);
		value = defaultValue;
	}

	private void updateSeekBarEnabled()
	{
		seekBar.setEnabled(!autoCheckBox.isChecked());
	}

	private void updateDisplay(int value)
	{
		if (updating) {
			return;
		}
		updating = true;
		this.value = value;

		// The stored value is offset by 300 ms
		String sec = SettingsUtils.formatSeconds(this.value + 300);
		if (valueText != null) {
			valueText.setText(sec + " " + context.getString(R.string.unit_seconds));
		}
		if (seekBar != null) {
			// Truncating division: with maxValue 270, value 125 gives 125*27/270 = 12.
			seekBar.setProgress((this.value * 27) / maxValue);
		}
		updating = false;
	}

	private void updateTextEnabled() {
		valueText.setEnabled(!autoCheckBox.isChecked());
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		autoCheckBox = view.findViewById(R.id.checkBox);
		// Auto counts as on when the setting is unset.
		autoCheckBox.setChecked(SettingsUtils.isAutoInterval(prefs));
		autoCheckBox.setOnCheckedChangeListener(this);

		seekBar = view.findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(27);
		valueText = view.findViewById(R.id.textView);

		if (shouldPersist()) {
			// Removes the stored 300 ms offset: a stored 1500 becomes 1200, which is displayed as
			// 1.5.
			value = getPersistedInt(defaultValue) - 300;
		}

		updateDisplay(value);
		updateSeekBarEnabled();
		updateTextEnabled();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Checking auto locks the seek bar and the text; the flag itself is saved only on OK.
		updateSeekBarEnabled();
		updateTextEnabled();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		if (positiveResult && shouldPersist()) {
			// Adds the offset back before saving, while the auto flag goes to PreferenceStore.
			// Cancel saves neither, so checkbox changes are dropped.
			persistInt(value + 300);
			SettingsUtils.setAutoInterval(prefs, autoCheckBox.isChecked());
			if (this.context instanceof SetActivity) {
				((SetActivity) this.context).onSharedPreferenceChanged(getSharedPreferences(), "interval_auto");
			}
		}
		super.onDialogClosed(positiveResult);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int progress, boolean fromTouch) {
		// With maxValue 270, progress 12 gives 120. The change listener gets this value without
		// the 300 ms offset.
		final int newValue = (progress * maxValue) / 27;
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

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (value > 0) {
				// Vibrates for value milliseconds on press; returning false lets the view handle
				// the touch as well.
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
