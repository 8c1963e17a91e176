/*
 * One-shot task that runs 10 seconds after a call seems to have ended. If the phone is still not
 * off-hook, it re-allows toggling; otherwise it restarts the periodic call check. In both cases it
 * cancels its own timer.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import android.telephony.TelephonyManager;

import java.util.Timer;
import java.util.TimerTask;

final class ScreenDelayTask extends TimerTask {
	final PowerBaseService service;
	private final Timer timer;

	ScreenDelayTask(PowerBaseService service, Timer timer) {
		this.service = service;
		this.timer = timer;
	}

	@Override
	public final void run() {
		if (service.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
			service.toggleAllowed = true;

		} else
			service.scheduleCallCheck();
		timer.cancel();
	}
}
