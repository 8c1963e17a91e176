/*
 * Turns screen on/off broadcasts into torch toggles for a PowerBaseService. Each broadcast sets
 * screenMode and, while counting is enabled, measures the gap since the previous broadcast and
 * checks it against the limit for that screen state. Consecutive valid gaps are counted; when the
 * count reaches sampleCount, the receiver adapts and saves that state's limit. Unless a call is
 * off-hook, it then disables counting and sends command 2 (toggle) to LService.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import ru.zaldalin.ang.balsan.powertorch.dpref.PreferenceStore;
import ru.zaldalin.ang.balsan.powertorch.utils.SettingsUtils;

final class ScreenStateReceiver extends BroadcastReceiver {
	final PowerBaseService service;

	ScreenStateReceiver(final PowerBaseService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(final Context c, final Intent i) {
		final String action = i.getAction();

		// Any other action leaves screenMode unchanged.
		if (action.equals(Intent.ACTION_SCREEN_ON))
			service.screenMode = 1;
		else if (action.equals(Intent.ACTION_SCREEN_OFF))
			service.screenMode = 2;

		if (service.countingEnabled) {
			final long curTickTime = System.currentTimeMillis();
			service.previousInterval = service.lastInterval;
			// lastTickTime starts at 0, so the first broadcast measures a gap of the whole epoch
			// time and is normally counted as invalid.
			service.lastInterval = curTickTime - service.lastTickTime;
			service.lastTickTime = curTickTime;

			boolean intervalValid = true;

			long intervalToCheck = service.maxInterval;

			switch (service.screenMode) {

				case 1:
					if (service.useScreenIntervals)
						intervalToCheck = service.allowedIntervalOnScreen;

					// Screen-on also requires the gap before this one to be under the screen-off
					// timeout minus 1 s, for example under 29000 ms for a 30 s timeout.
					intervalValid = (service.lastInterval < intervalToCheck)
							&& (service.previousInterval < service.getTimeoutMillis());
					break;

				case 2:
					if (service.useScreenIntervals)
						intervalToCheck = service.allowedIntervalOffScreen;

					intervalValid = (service.lastInterval < intervalToCheck);
					break;

				default:
					intervalValid = false;
					break;
			}

			if (intervalValid) {
				// counter is pre-incremented. After an invalid gap it is 1, so with sampleCount 3
				// two more valid gaps (2, then 3) reach the limit; after a reset to 0 it takes
				// three.
				if (++service.counter >= service.sampleCount) {

					service.counter = 0;
					final PreferenceStore preferenceStore = new PreferenceStore(
							service.appContext, "default");

					// Only the limit of the current screen state is adapted. It is scaled by the
					// last gap, clamped to 1000–3000 ms and persisted, so it survives service
					// restarts.
					switch (service.screenMode) {

						case 1:
							service.allowedIntervalOnScreen = PowerBaseService.clampInterval(service.scaleInterval(service.allowedIntervalOnScreen));
							SettingsUtils.setOnScreenInterval(
									preferenceStore, service.allowedIntervalOnScreen);
							break;

						case 2:
							service.allowedIntervalOffScreen = PowerBaseService.clampInterval(service.scaleInterval(service.allowedIntervalOffScreen));
							SettingsUtils.setOffScreenInterval(
									preferenceStore, service.allowedIntervalOffScreen);
							break;

						default:
							break;
					}
				} else
					intervalValid = false;
			} else
				service.counter = 1;

			// Toggling is skipped during a call; toggleAllowed stays false until ScreenDelayTask
			// sets it back.
			if (intervalValid && service.toggleAllowed) {
				final int callState = service.telephonyManager.getCallState();

				// The first off-hook reading blocks toggling and starts the 10 s call polling, so
				// the toggleAllowed check below skips the toggle.
				if (callState == TelephonyManager.CALL_STATE_OFFHOOK
						&& service.toggleAllowed) {
					service.toggleAllowed = false;
					service.scheduleCallCheck();
				}

				if (service.toggleAllowed) {
					// Counting stays off until a SleepTask, scheduled by LedStateReceiver, resets
					// the counter and sets it again.
					service.countingEnabled = false;
					ServiceStarter.startTorchService(service.appContext, 2);

					service.counter = 0;
				}
			}
		}
	}
}
