/*
 * Wraps one private SharedPreferences file of the application context with typed getters and
 * setters. Every store opened with the same name reads and writes the same file. Each put opens
 * its own editor and applies it. The new value is visible to readers at once, while the disk write
 * happens later.
 */
package ru.zaldalin.ang.balsan.powertorch.dpref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings store: a named preferences file of the application context, apart from
 * the default preferences that the settings screen writes.
 */
public final class PreferenceStore {

	private final SharedPreferences preferences;

	public PreferenceStore(final Context context, final String name) {
		// Going through the application context keeps the store from holding on to an activity or
		// service that was passed in.
		preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(final String key, final String defValue) {
		return preferences.getString(key, defValue);
	}

	public boolean getBoolean(final String key, final boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public int getInt(final String key, final int defValue) {
		return preferences.getInt(key, defValue);
	}

	public long getLong(final String key, final long defValue) {
		return preferences.getLong(key, defValue);
	}

	public void putString(final String key, final String value) {
		// Every put is a separate edit and apply, so several puts in a row are not grouped into
		// one commit.
		preferences.edit().putString(key, value).apply();
	}

	public void putBoolean(final String key, final boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public void putInt(final String key, final int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public void putLong(final String key, final long value) {
		preferences.edit().putLong(key, value).apply();
	}
}
