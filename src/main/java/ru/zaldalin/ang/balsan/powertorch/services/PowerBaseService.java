/*
 * Foreground service that watches screen on/off broadcasts and toggles the torch when enough of
 * them arrive close together. onCreate registers a ScreenStateReceiver and a LedStateReceiver
 * bound to this instance, then loads thresholds from the "default" PreferenceStore. Those
 * receivers and the timer tasks read and write its package-private fields directly: counter,
 * intervals, toggleAllowed, countingEnabled and screenMode. Toggles reach LService through
 * ServiceStarter, and the foreground notification reflects the shared torchOn flag.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.util.Timer;

import ru.zaldalin.ang.balsan.powertorch.dpref.PreferenceStore;
import ru.zaldalin.ang.balsan.powertorch.utils.NotificationHelper;
import ru.zaldalin.ang.balsan.powertorch.utils.SettingsUtils;

public class PowerBaseService extends ForegroundCompatService {
	
	Context appContext;
	int sdkVersion;

	boolean enabled = true;

	protected String logTag = PowerBaseService.class.getSimpleName();
	long lastTickTime;
	/**
	 * Count of consecutive valid gaps, compared by ScreenStateReceiver against sampleCount. It
	 * starts at -1, so the very first run needs one extra valid gap.
	 */
	int counter = -1;
	/**
	 * Valid gaps needed before a toggle. onCreate replaces it from the Ppsl setting, and it is
	 * also the divisor in LedStateReceiver's sleep time.
	 */
	int sampleCount = 3;
	/**
	 * Per-screen-state gap limits in ms, used when useScreenIntervals is true. ScreenStateReceiver
	 * adapts them and writes them back to preferences.
	 */
	long allowedIntervalOnScreen = 3000;
	long allowedIntervalOffScreen = 3000;
	/**
	 * Gap limit used in both screen states when useScreenIntervals is false.
	 */
	int maxInterval = 2000;
	TelephonyManager telephonyManager;
	private BroadcastReceiver ledStateReceiver = null;

	private boolean pepsEnabled = true;

	boolean useScreenIntervals = true, notificationIconShown;

	/**
	 * Screen-off timeout minus one second; for example, a 30000 ms timeout gives 29000.
	 * ScreenStateReceiver requires the gap before the previous one to be below this on screen-on.
	 */
	final int getTimeoutMillis() {
		return SettingsUtils
				.getScreenOffTimeout(appContext) - 1000;
	}

	/**
	 * Overrides the LocalBinder from the base class, so binding to this service yields null.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private BroadcastReceiver screenReceiver = null;
	/**
	 * The two most recent gaps between screen broadcasts, in ms; ScreenStateReceiver shifts
	 * lastInterval into previousInterval on each tick.
	 */
	long lastInterval = 0, previousInterval = 0;
	/**
	 * toggleAllowed is cleared while a call is off-hook. countingEnabled is cleared after a toggle
	 * until a SleepTask sets it again.
	 */
	boolean toggleAllowed = true, countingEnabled = true;

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = getApplicationContext();
		sdkVersion = Build.VERSION.SDK_INT;
		telephonyManager = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Each receiver is registered at most once per instance, and exceptions during
		// registration are ignored.
		if (screenReceiver == null)
			try {
				final IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_SCREEN_ON);
				intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
				screenReceiver = new ScreenStateReceiver(this);
				registerReceiver(screenReceiver, intentFilter);

			} catch (Exception e) {
			}

		if (ledStateReceiver == null)
			try {
				final IntentFilter intentFilter = new IntentFilter();
				intentFilter
						.addAction("ru.zaldalin.ang.balsan.powertorch.ACTION_LED_ON");
				intentFilter
						.addAction("ru.zaldalin.ang.balsan.powertorch.ACTION_LED_OFF");
				ledStateReceiver = new LedStateReceiver(this);
				registerReceiver(ledStateReceiver, intentFilter);
			} catch (Exception e) {
			}

		final PreferenceStore preferenceStore = new PreferenceStore(appContext,
				"default");
		final boolean appEnabled = SettingsUtils.isPehpEnabled(preferenceStore);

		// enabled starts true, so this branch runs only when the pehp setting reads false. enabled
		// is updated first, so showNotification and hideNotification do nothing for the rest of
		// this instance, and command 4 asks LService to stop the torch.
		if (enabled != appEnabled) {
			enabled = appEnabled;
			showNotification();
			ServiceStarter.startTorchService(appContext, 4);
		}

		// These are loaded after the receivers are registered, so a broadcast arriving in between
		// sees the field defaults (3 samples, 3000 ms).
		sampleCount = SettingsUtils.getPpslValue(preferenceStore);

		pepsEnabled = SettingsUtils.isPepsEnabled(preferenceStore);
		allowedIntervalOnScreen = SettingsUtils.getOnScreenInterval(preferenceStore);
		allowedIntervalOffScreen = SettingsUtils.getOffScreenInterval(preferenceStore);
		useScreenIntervals = SettingsUtils.isAutoInterval(preferenceStore);
		maxInterval = SettingsUtils.getCustomInterval(preferenceStore);
		notificationIconShown = SettingsUtils
				.isNotificationIconShown(appContext);
	}

	/**
	 * Uses notification layout 0 while the torch is on and 1 while it is off, and posts it only
	 * while enabled.
	 */
	final void showNotification() {
		if (enabled)
			showForeground(NotificationHelper.buildNotification(
					(LService.torchOn ? 0 : 1), appContext));
	}

	final void hideNotification() {
		if (enabled)
			hideForeground();
	}

	/**
	 * Each call makes a new Timer whose CallStateCheckTask runs every 10 s after an initial 10 s
	 * delay; the task cancels this timer once the call ends.
	 */
	final void scheduleCallCheck() {
		final Timer timer = new Timer();
		timer.schedule(new CallStateCheckTask(this, timer), 10000, 10000);
	}

	@Override
	public void onDestroy() {
		hideNotification();

		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}

		if (ledStateReceiver != null) {
			unregisterReceiver(ledStateReceiver);
			ledStateReceiver = null;
		}

		// The stop broadcast goes out only after both receivers are unregistered, and only when
		// peps is enabled.
		if (pepsEnabled)
			sendBroadcast(new Intent(
					"ru.zaldalin.ang.balsan.powertorch.ACTION_STOP_PBSERVICE"));

		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * 0 before any screen broadcast, 1 after screen on, 2 after screen off; ScreenStateReceiver
	 * treats 0 as an invalid gap.
	 */
	int screenMode = 0;

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {

		// stopSelf does not return early, so the notification below is still posted and
		// START_STICKY is still returned before the system tears the service down.
		if (intent != null) {
			if (intent.hasExtra("action_key"))
				if (intent.getStringExtra("action_key").equals("preference"))
					stopSelf();
		}

		if (!pepsEnabled) {
			stopSelf();
		}

		showNotification();
		return Service.START_STICKY;
	}

	// Weighted sum of the last measured interval and the current allowed one.
	long scaleInterval(final long currentIntervalMillis) {
		// For example, lastInterval 2000 and current 3000 give 2000×0.25 + 3000×0.9 = 500 + 2700 =
		// 3200, which clampInterval then brings down to 3000.
		final double weight1 = 0.25D;
		final double weight2 = 0.9D;

		final double newInterval = (lastInterval * weight1)
				+ (currentIntervalMillis * weight2);
		return (long) newInterval;
	}

	/**
	 * Bounds the value to 1000–3000 ms; for example, 3200 becomes 3000 and 800 becomes 1000.
	 */
	static long clampInterval(final long interval) {
		return (interval < 1000 ? 1000 : (interval > 3000 ? 3000 : interval));
	}
}
