package ru.zaldalin.ang.balsan.powertorch.utils;

import android.content.Context;

/**
 * Runs vibration on a separate thread so the caller does not wait.
 */
public final class VibrationHelper {

	/**
	 * Method that pushes another thread which causes vibration 
	 */
	public static void vibrate(Context context, int duration) {
		// create the vibration task
		VibrateTask vb = new VibrateTask(duration, context);

		// create separate thread for that task
		Thread thread = new Thread(vb);

		// run that thread
		thread.start();
	}

}
