/*
 * One-shot timer task scheduled by LedStateReceiver. It resets the service's valid-gap counter to
 * 0, re-enables counting in ScreenStateReceiver, and cancels the timer it ran on.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import java.util.Timer;
import java.util.TimerTask;

final class SleepTask extends TimerTask {
	final PowerBaseService service;
	private final Timer timer;

	SleepTask(PowerBaseService service, Timer timer) {
		this.service = service;
		this.timer = timer;
	}

	@Override
	public final void run() {
		service.counter = 0;
		service.countingEnabled = true;
		timer.cancel();
	}
}
