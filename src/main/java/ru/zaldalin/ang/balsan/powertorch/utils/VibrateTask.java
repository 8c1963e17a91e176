/*
 * Runnable that looks up the vibrator service from its stored context when run and vibrates for
 * the given milliseconds; a duration of zero or less does nothing.
 */
package ru.zaldalin.ang.balsan.powertorch.utils;

import android.content.Context;
import android.os.Vibrator;

final class VibrateTask implements Runnable {

	private final int duration;
	private final Context context;
	
	VibrateTask(final int newDuration, final Context context) {
		// Initialize duration of vibration
		duration = newDuration;
		
		// Initialize context
		this.context = context;
	}

	public final void run() {
		if (duration > 0) {
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(duration);
		}
	}

}
