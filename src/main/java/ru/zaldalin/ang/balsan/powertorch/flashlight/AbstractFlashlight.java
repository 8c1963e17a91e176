package ru.zaldalin.ang.balsan.powertorch.flashlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

/**
 * Base class for Flashlight implementations.
 */
public abstract class AbstractFlashlight implements FlashlightControl {

	protected Context context;

	protected PowerManager.WakeLock wakeLock;

	/**
	 * Acquire a partial wakeLock for this Flashlight, releasing a held one
	 * first.
	 */
	@SuppressLint("Wakelock")
	protected final void acquireWakeLock() {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BaseFlashlight");
		wakeLock.acquire();
	}

	/**
	 * Release wakeLock.
	 */
	protected final void releaseWakeLock() {
		// Null check makes this safe to call twice, as turnOff does before checking the camera.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

}
