/*
 * Periodic timer task that polls the phone's call state. Once the phone is no longer off-hook, it
 * schedules a ScreenDelayTask on a fresh timer 10 seconds later and cancels the repeating timer it
 * runs on.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import android.telephony.TelephonyManager;

import java.util.Timer;
import java.util.TimerTask;

final class CallStateCheckTask extends TimerTask {
	final PowerBaseService service;
	private final Timer timer;

	CallStateCheckTask(PowerBaseService service, Timer timer) {
		this.service = service;
		this.timer = timer;
	}

	@Override
	public final void run() {
		if (service.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
			final Timer timer = new Timer();
			timer.schedule(new ScreenDelayTask(service, timer), 10000);
			// Cancelling the owning timer ends the 10-second polling that scheduleCallCheck
			// started, so each ended call leads to one delay task.
			this.timer.cancel();
		}
	}
}
