/*
 * Handles a tap on the power view by showing the on icon, dimming and disabling the view until
 * LedReceiver re-enables it, and then sending command 2.
 */
package ru.zaldalin.ang.balsan.powertorch;

import android.view.View;

final class PowerClickListener implements View.OnClickListener {
	final MActivity activity;

	PowerClickListener(MActivity mActivity) {
		activity = mActivity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.powerImage.setImageResource(R.drawable.ic_power_on);
		this.activity.powerView.setBackgroundColor(0x70000000);
		this.activity.powerView.setEnabled(false);
		this.activity.runServiceAction(2);
	}
}
