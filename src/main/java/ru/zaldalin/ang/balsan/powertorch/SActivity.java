/*
 * Launcher activity with no screen of its own. It copies the default preferences into the
 * "default" PreferenceStore and starts the power service when that is enabled. It then runs either
 * a command from the launching intent or the action chosen by the launch-icon setting, and
 * finishes.
 */
package ru.zaldalin.ang.balsan.powertorch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.zaldalin.ang.balsan.powertorch.dpref.PreferenceStore;
import ru.zaldalin.ang.balsan.powertorch.services.ServiceStarter;
import ru.zaldalin.ang.balsan.powertorch.utils.SettingsUtils;

public class SActivity extends Activity {

	private Context appContext;

	private void openSettings() {
		Intent intent = new Intent(this, SetActivity.class);
		startActivity(intent);
	}

	private void runServiceAction(final int command) {
		ServiceStarter.startTorchService(appContext, command);
	}

	/**
	 * Returns true only while no version code has been stored yet, storing the
	 * current one in that case.
	 */
	public static boolean isFirstLaunch(final Activity activity) {

		// getPreferences is keyed by the calling activity, so each activity that passes itself
		// keeps its own stored version code.
		boolean updated = false;
		SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
		int versionCodeOld = preferences.getInt("vc", 0);
		int versionCodeNow = SettingsUtils.getVersionCode(activity);
		if (versionCodeOld == 0)
			if (versionCodeOld != versionCodeNow) {
				preferences.edit().putInt("vc", versionCodeNow).commit();
				updated = true;
			}
		return updated;
	}

	/**
	 * Copies one default preference into the store.
	 */
	static void copyPreference(final PreferenceStore prefStore, final String key, final Object object) {
		// Only these four types are copied; any other value, such as a Float or a string set, is
		// skipped without notice.
		if (object instanceof String) {
			prefStore.putString(key, (String) object);
		} else if (object instanceof Boolean) {
			prefStore.putBoolean(key, (Boolean) object);
		} else if (object instanceof Integer) {
			prefStore.putInt(key, (Integer) object);
		} else if (object instanceof Long) {
			prefStore.putLong(key, (Long) object);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		boolean commandRun = false;
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();

		// With readAgain false, the XML defaults are applied only if they have not been applied
		// before, and existing values are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		SharedPreferences defPre = PreferenceManager.getDefaultSharedPreferences(appContext);
		Map<String, ?> allPrefs = defPre.getAll();
		Set<String> set = allPrefs.keySet();
		Iterator<String> iterator = set.iterator();
		// Every entry in the default shared preferences is written into the store, one key at a
		// time.
		while (iterator.hasNext()) {
			String key = iterator.next();
			PreferenceStore prefStore = new PreferenceStore(appContext, "default");
			Object object = allPrefs.get(key);
			copyPreference(prefStore, key, object);
		}
		PreferenceStore preferenceStore = new PreferenceStore(appContext, "default");
		if (SettingsUtils.isPepsEnabled(preferenceStore)) {
			ServiceStarter.startPowerService(appContext);
		}
		Intent intent = getIntent();
		// An int extra under "cstring" is forwarded as the service command and takes priority over
		// the launch-icon choice below.
		if (intent.hasExtra("cstring")) {
			int extra = intent.getExtras().getInt("cstring");
			runServiceAction(extra);
			commandRun = true;
		}
		// After an intent command, only launch-icon value 3 does more, by opening settings.
		// Otherwise value 1 runs command 1 (except on the first launch) and opens MActivity, value
		// 2 opens settings, and any other value runs command 2.
		if (commandRun) {
			if (SettingsUtils.getLaunchIconKey(appContext) == 3) {
				openSettings();
			}
		} else if (SettingsUtils.getLaunchIconKey(appContext) == 1) {
			if (!isFirstLaunch(this)) {
				runServiceAction(1);
			}
			Intent mainIntent = new Intent(this, MActivity.class);
			startActivity(mainIntent);
		} else if (SettingsUtils.getLaunchIconKey(appContext) == 2) {
			openSettings();
		} else {
			runServiceAction(2);
		}
		// Finishing on every path keeps this activity from staying on the back stack.
		finish();
	}
}
