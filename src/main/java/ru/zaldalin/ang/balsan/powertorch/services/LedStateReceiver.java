/*
 * Receives the LED on/off broadcasts sent by TorchService on behalf of a PowerBaseService. On API
 * 16–20, an LED_OFF broadcast stops the service when it is enabled and the notification icon
 * setting is off. Every other broadcast refreshes the notification and schedules a SleepTask,
 * which re-enables screen-tick counting.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Timer;

final class LedStateReceiver extends BroadcastReceiver {
	final PowerBaseService service;
	
	LedStateReceiver(PowerBaseService service) {
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context c, Intent i) {
		final String action = i.getAction();
		
		if (	service.enabled
				&& !service.notificationIconShown
				&& service.sdkVersion < Build.VERSION_CODES.LOLLIPOP
				&& service.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN
				&& action.equals("ru.zaldalin.ang.balsan.powertorch.ACTION_LED_OFF"))
			service.stopSelf();
		
		else {
			// Hiding and then showing rebuilds the notification, so its layout matches the current
			// LService.torchOn value.
			service.hideNotification();
			service.showNotification();

			final Timer sleepTimer = new Timer();
			// With both intervals at 3000 and sampleCount 3: (3000+3000)/4/3 = 500 ms. This is
			// long division, so a sampleCount of 0 throws ArithmeticException.
			final long sleep =
					((service.allowedIntervalOnScreen +
							service.allowedIntervalOffScreen) / 4 /
							service.sampleCount);
			sleepTimer.schedule(new SleepTask(service, sleepTimer), sleep);
		}
	}
}
