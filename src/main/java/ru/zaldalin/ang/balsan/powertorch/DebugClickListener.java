/*
 * Opens DActivity from the given SetActivity after a burst of rapid clicks on a preference.
 */
package ru.zaldalin.ang.balsan.powertorch;

import android.content.Intent;
import android.preference.Preference;

final class DebugClickListener implements Preference.OnPreferenceClickListener {
	final SetActivity settingsActivity;

	long lastClickTime;

	int clickCount;

	DebugClickListener(final SetActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
		clickCount = 0;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		long currentTime = System.currentTimeMillis();
		// A click less than one second after the previous one raises the count, and any slower
		// click resets it to 0, so the tenth quick click in a row reaches 9 and opens the screen.
		if (currentTime - lastClickTime < 1000L) {
			clickCount++;
		} else {
			clickCount = 0;
		}
		lastClickTime = currentTime;
		if (clickCount > 8) {
			clickCount = 0;
			Intent p = new Intent(this.settingsActivity, DActivity.class);
			this.settingsActivity.startActivity(p);
		}
		return false;
	}
}
