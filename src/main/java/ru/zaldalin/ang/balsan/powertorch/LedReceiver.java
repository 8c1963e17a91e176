/*
 * Updates MActivity's power button when a torch state broadcast arrives: the on action shows the
 * on icon and the off action shows the off icon.
 */
package ru.zaldalin.ang.balsan.powertorch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

final class LedReceiver extends BroadcastReceiver {
	final MActivity activity;

	LedReceiver(MActivity mActivity) {
		this.activity = mActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both branches clear the dimmed background and re-enable the view that PowerClickListener
		// disabled, so the button takes clicks again once a state is reported; any other action
		// changes nothing.
		if (action.equals("ru.zaldalin.ang.balsan.powertorch.ACTION_LED_ON")) {
			this.activity.powerImage.setImageResource(R.drawable.ic_power_on);
			this.activity.powerView.setBackgroundColor(Color.TRANSPARENT);
			this.activity.powerView.setEnabled(true);
		} else if (action.equals("ru.zaldalin.ang.balsan.powertorch.ACTION_LED_OFF")) {
			this.activity.powerImage.setImageResource(R.drawable.ic_power_off);
			this.activity.powerView.setBackgroundColor(Color.TRANSPARENT);
			this.activity.powerView.setEnabled(true);
		}
	}
}
