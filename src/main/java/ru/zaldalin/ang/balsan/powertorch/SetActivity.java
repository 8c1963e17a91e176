/*
 * Builds the settings screen from the preferences resource and shows the numeric version code as
 * the summary of the version entry. While the screen is resumed, it listens for changes to the
 * default preferences. Each changed value is copied under the same key into the "default" store. A
 * "preference" action is then sent to PBService.
 */
package ru.zaldalin.ang.balsan.powertorch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import ru.zaldalin.ang.balsan.powertorch.dpref.PreferenceStore;
import ru.zaldalin.ang.balsan.powertorch.services.PBService;
import ru.zaldalin.ang.balsan.powertorch.utils.SettingsUtils;

/**
 * Settings screen: copies each change into the store and sends the power-button service its
 * "preference" action. The service, which reads its settings only when it is created, stops itself,
 * and SReceiver starts it again while peps_key is on.
 */
@SuppressWarnings("deprecation")
public class SetActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static boolean isMainScreenEnabled(final Context context) {
		// True only when the launch icon setting reads 1; every other value gives false.
		return SettingsUtils.getLaunchIconKey(context) == 1;
	}

	public static boolean isTurnOffOnExit(final Context context) {
		// Reads the default preferences directly, not the copy in the store, and gives false when
		// exit_off_key was never set.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("exit_off_key", false);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		Preference version = findPreference("version_key");
		version.setSummary(String.valueOf(SettingsUtils.getVersionCode(this)));
		// Clicks on the version entry go to a listener that holds this activity.
		version.setOnPreferenceClickListener(new DebugClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered here and removed in onPause, so changes made while this
		// screen is not in front are neither copied nor sent to the service.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		PreferenceStore prefStore = new PreferenceStore(getApplicationContext(), "default");
		// getAll().get(key) passes the value with whatever type it was saved as, or null when the
		// key was removed.
		SActivity.copyPreference(prefStore, key, sharedPreferences.getAll().get(key));
		// Sent after every change, whichever key changed.
		startService(new Intent(this, PBService.class).putExtra("action_key", "preference"));
	}
}
