/*
 * Watches screen on/off broadcasts and, when enough arrive close together, starts LService with
 * command 2 to toggle the torch. onScreenEvent keeps a counter, the time of the last event and an
 * interval that adapts to the user's pace, while threshold is reloaded from ppsl_key on each
 * start. An off-hook call clears enabled and drops any series. Receivers for screen, phone state
 * and LService's on/off actions are registered once and removed in onDestroy.
 */
package ru.zaldalin.ang.balsan.powertorch;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Timer;

public class PBService extends Service {

	private Context context;
	private Resources resources;
	private SharedPreferences preferences;
	TelephonyManager telephonyManager;

	private BroadcastReceiver screenReceiver = null;
	private BroadcastReceiver phoneReceiver = null;
	private BroadcastReceiver torchReceiver = null;
	long lastEventTime;
	int counter = 0;
	/**
	 * interval is the longest gap in ms between events still counted as one series.
	 */
	int threshold = 3;
	long interval = 3000;
	boolean serviceReady = true;
	boolean enabled = true;

	/**
	 * Zeroing lastEventTime makes the next event's elapsed time huge, so the press after a toggle
	 * starts a fresh series.
	 */
	final void resetCounter() {
		counter = 0;
		lastEventTime = 0;
	}
	// Counts quick screen on/off presses and toggles the torch once the threshold is reached
	@SuppressWarnings("unused")
	void onScreenEvent() {
		boolean toggle = true;
		long currentTime = System.currentTimeMillis();
		long elapsed = currentTime - lastEventTime;
		lastEventTime = currentTime;
		boolean withinInterval;
		if (elapsed < interval)
			withinInterval = true;
		else
			withinInterval = false;
		String str = "Counter: " + counter + " " + withinInterval;
		new StringBuilder(String.valueOf(interval - elapsed)).append(" = ").append(interval).append(" - ").append(elapsed)
				.toString();
		if (withinInterval) {
			int callState = telephonyManager.getCallState();
			String stateMessage = "telephonyManager.getCallState(): " + callState;
			if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
				resetCounter();
				toggle = false;
			}
			else if (++counter >= threshold) {
				resetCounter();
				// Adapt the allowed interval to the user's pressing speed
				if (threshold == 2) {
					// With threshold 2 the new interval is elapsed plus half the old one,
					// unclamped. Example: elapsed 1000, interval 3000 gives 2500.
					interval = (long) (elapsed * 2.0 * 0.5 + interval * 0.5);
				}
				else {
					// Otherwise 0.6 * elapsed + 0.8 * interval, kept within 1500..3000 ms.
					// Example: elapsed 500, interval 3000 gives 300 + 2400 = 2700.
					interval = (long) (3L * elapsed * 0.2 + interval * 0.8);
					if (interval < 1500L)
						interval = 1500L;
					else if (interval > 3000L)
						interval = 3000L;
				}
			}
			else {
				toggle = false;
			}
		}
		else {
			// A press after a long gap counts as the first of a new series.
			counter = 1;
			toggle = false;
		}
		if (toggle && enabled) {
			serviceReady = false;
			startService(new Intent(this, LService.class).putExtra("cstring", 2));
		}
	}
	void markReady() {
		serviceReady = true;
	}
	// Blocks toggling during a call and re-enables it 10 seconds after the call ends
	void onCallStateChanged() {
		switch (telephonyManager.getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:
			{
				Timer timer = new Timer();
				// A new Timer is made for each idle change and passed to CallEndTimerTask together
				// with the service.
				timer.schedule(new CallEndTimerTask(this, timer), 10000L);
				break;
			}
			case TelephonyManager.CALL_STATE_OFFHOOK:
				enabled = false;
				break;
			default:
				break;
		}
	}
	void enableToggle() {
		enabled = true;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return (null);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		resources = context.getResources();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	@Override
	public void onDestroy() {
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
		if (phoneReceiver != null) {
			unregisterReceiver(phoneReceiver);
			phoneReceiver = null;
		}
		try {
			if (torchReceiver != null) {
				unregisterReceiver(torchReceiver);
				torchReceiver = null;
			}
		}
		catch (Exception e) {}
		super.onDestroy();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Parsed on every start, so a changed setting takes effect on the next start; the stored
		// string must be a whole number.
		threshold = Integer.valueOf(preferences.getString("ppsl_key", "3"));
		// Each receiver is registered only while its field is null, so repeated starts never
		// register it twice.
		if (screenReceiver == null) {
			try {
				IntentFilter mIntentFilter = new IntentFilter();
				mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
				mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
				screenReceiver = new ScreenReceiver(this);
				resetCounter();
				registerReceiver(screenReceiver, mIntentFilter);
			}
			catch (Exception e) {}
		}
		if (phoneReceiver == null) {
			try {
				IntentFilter mIntentFilter = new IntentFilter();
				mIntentFilter.addAction("android.intent.action.PHONE_STATE");
				phoneReceiver = new PhoneReceiver(this);
				registerReceiver(phoneReceiver, mIntentFilter);
			}
			catch (Exception e) {
				String errorMessage = "onRegisterPhoneReceiver()... " + e;
			}
		}
		if (torchReceiver == null) {
			try {
				IntentFilter mIntentFilter = new IntentFilter();
				mIntentFilter.addAction("ru.zaldalin.ang.balsan.powertorch.a");
				mIntentFilter.addAction("ru.zaldalin.ang.balsan.powertorch.b");
				torchReceiver = new TorchStateReceiver(this);
				registerReceiver(torchReceiver, mIntentFilter);
			}
			catch (Exception e) {}
		}
		// With peps_key false the service stops right after registering, and onDestroy unregisters
		// all three receivers.
		if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("peps_key", true) == false)
			stopSelf();
		return (super.onStartCommand(intent, flags, startId));
	}
}
