/*
 * Service that drives the camera flashlight in response to int commands in the "cstring" start
 * extra. onCreate picks a FlashlightControl by API level and registers a PhoneStateReceiver; each
 * onStartCommand rereads preferences, then turns the torch on or off or toggles it. Turning on
 * vibrates, can schedule an auto-off TorchOffTask and may enter the foreground. Each state change
 * ends with an LED_ON/LED_OFF broadcast that LedStateReceiver handles.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.Timer;

import ru.zaldalin.ang.balsan.powertorch.R;
import ru.zaldalin.ang.balsan.powertorch.dpref.PreferenceStore;
import ru.zaldalin.ang.balsan.powertorch.flashlight.CameraFlashlight;
import ru.zaldalin.ang.balsan.powertorch.flashlight.CameraTwoFlashlight;
import ru.zaldalin.ang.balsan.powertorch.flashlight.FlashlightControl;
import ru.zaldalin.ang.balsan.powertorch.utils.NotificationHelper;
import ru.zaldalin.ang.balsan.powertorch.utils.VibrationHelper;

public class TorchService extends ForegroundCompatService {
	
	private FlashlightControl torchController;
	protected String logTag = TorchService.class.getSimpleName();
	private Context appContext;
	/**
	 * Kept across starts, so a start with a null intent repeats the previous command.
	 */
	private int command = -1;
	private boolean pehpEnabled, pepsEnabled;
	private String timeoutMinutes;
	private int vibrationDuration;
	private Timer offTimer;
	/**
	 * Static, so it is shared by every TorchService subclass and read by PowerBaseService. It is
	 * changed only after turnOn or turnOff reports success.
	 */
	public static boolean torchOn = false;
	private BroadcastReceiver phoneStateReceiver = null;
	TelephonyManager telephonyManager;

	/**
	 * Does nothing if the controller already reports the light on; synchronized together with
	 * stopTorch, so the two never interleave.
	 */
	private synchronized void startTorch() {
		if (!torchController.isOn()) {
			VibrationHelper.vibrate(appContext, vibrationDuration);

			if (torchController.turnOn()) {
				torchOn = true;
				// A timer is created on every successful turn-on, even when the timeout is "0", so
				// stopTorch can cancel offTimer after its own successful turn-off.
				offTimer = new Timer();

				if (!timeoutMinutes.equals("0")) {
					// The default "5" gives 5×1000×60 = 300000 ms; a non-numeric toff_key value
					// makes Long.valueOf throw NumberFormatException.
					final long timeoutMillis = Long.valueOf(timeoutMinutes) * 1000 * 60;
					offTimer.schedule(new TorchOffTask(this), timeoutMillis);
				}

				// The foreground notification is shown unless pehp_key and peps_key are both on;
				// hideTorchNotification uses the same test to hide it.
				if (!pehpEnabled || !pepsEnabled)
					showForeground(NotificationHelper.buildNotification(0,
							appContext));
			} else {
				Toast.makeText(appContext,
						getResources().getString(R.string.camera_not_available),
						Toast.LENGTH_LONG).show();
				// On failure torchOn stays unchanged, and the LED broadcast below still reports
				// the old state.
				stopSelf();
			}
			sendLedBroadcast();
		}
	}

	// When the phone is idle, starts a thread that only waits 10 seconds.
	static void checkCallState(TorchService torchService) {
		if (torchService.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
			new Thread(new SleepRunnable(torchService)).start();
	}

	/**
	 * Does nothing if the controller reports the light off. If turnOff fails, torchOn stays true
	 * and the service keeps running, but the LED broadcast still goes out.
	 */
	final synchronized void stopTorch() {
		if (torchController.isOn()) {
			VibrationHelper.vibrate(appContext, vibrationDuration);

			if (torchController.turnOff()) {
				torchOn = false;
				hideTorchNotification();
				offTimer.cancel();
				stopSelf();
			}
			sendLedBroadcast();
		}
	}

	private void sendLedBroadcast() {
		if (torchOn) {
			sendBroadcast(new Intent(
					"ru.zaldalin.ang.balsan.powertorch.ACTION_LED_ON"));
		} else {
			sendBroadcast(new Intent(
					"ru.zaldalin.ang.balsan.powertorch.ACTION_LED_OFF"));
		}
	}

	private void hideTorchNotification() {
		if (!pehpEnabled || !pepsEnabled)
			hideForeground();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// API 23 and later use CameraTwoFlashlight, older releases CameraFlashlight.
		torchController = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? new CameraFlashlight(
                appContext) : new CameraTwoFlashlight(appContext));

		// Registered at most once per instance, and exceptions from registration are ignored.
		if (phoneStateReceiver == null)
			try {
				final IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
				phoneStateReceiver = new PhoneStateReceiver(this);
				registerReceiver(phoneStateReceiver, intentFilter);
			} catch (final Exception ignored) {
			}
	}

	@Override
	public void onDestroy()
	{
		try {
			if (offTimer != null) {
				offTimer.cancel();
				offTimer = null;
			}
		} catch (final Exception e) {
		}

		if (phoneStateReceiver != null) {
			unregisterReceiver(phoneStateReceiver);
			phoneStateReceiver = null;
		}

		// The flashlight itself is not switched off here; only the notification and the shared
		// flag are reset.
		hideTorchNotification();
		torchOn = false;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// Preferences are read on every command, so setting changes take effect on the next start
		// without recreating the service.
		final PreferenceStore preferenceStore = new PreferenceStore(appContext,
				"default");

		pehpEnabled = preferenceStore.getBoolean("pehp_key", false);
		timeoutMinutes = preferenceStore.getString("toff_key", "5");
		vibrationDuration = preferenceStore.getInt("pv_key", 30);
		pepsEnabled = preferenceStore.getBoolean("peps_key", false);

		if (intent != null)
			command = intent.getIntExtra("cstring", -1);

		switch (command) {

		case 0:
			stopTorch();
			break;

		case 1:
			startTorch();
			break;

		// The toggle decides from the static torchOn flag, not from the controller's isOn.
		case 2:
			if (torchOn)
				stopTorch();
			else
				startTorch();
			break;

		// Only rebroadcasts the current LED state and leaves the torch as it is.
		case 3:
			sendLedBroadcast();
			break;

		// Shows the "off" notification, layout 1, before stopping, unless pehp_key is on.
		case 4:
			if (!pehpEnabled)
				showForeground(NotificationHelper.buildNotification(1,
						appContext));

			stopTorch();
			// stopTorch calls stopSelf only when it actually turned the light off; this call also
			// stops the service when the torch was already off.
			stopSelf();
			break;

		default:
			break;
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate this service
		// unless start requests are still pending.
		return Service.START_NOT_STICKY;
	}
}
