/*
 * Static helpers that read and write app settings with fallback defaults, mostly through a
 * PreferenceStore named "default". They also read the system screen-off timeout and the installed
 * version code, and format milliseconds as seconds.
 */
package ru.zaldalin.ang.balsan.powertorch.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import ru.zaldalin.ang.balsan.powertorch.dpref.PreferenceStore;

public final class SettingsUtils {
	public static final String[] bootActions = {
			Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT,
			Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE,
			Intent.ACTION_DREAMING_STOPPED };

	public static int getScreenOffTimeout(Context context) {
		// Falls back to -1 when the system setting is missing.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}

	/**
	 * Returns formatted time interval in seconds
	 * 
	 * @param msec
	 *            Time in milliseconds
	 * @return "X.Y" value
	 */
	public static String formatSeconds(final long msec) {
		// Truncates to tenths of a second without rounding: 1550 gives ms = 15, then sec 1 and d
		// 5, which returns "1.5".
		int ms = (int) (msec / 100);
		
		int sec = ms / 10;
		int d = ms % 10;
		return "" + sec + "." + d;
	}
	
	public static void incrementCounter(String counterName, Context context)
	{
		// Opens a new store on each call; a missing counter reads as 0, so the first call stores
		// 1.
		PreferenceStore prefs = new PreferenceStore(context, "default");
		long count = prefs.getLong(counterName, 0L);
		prefs.putLong(counterName, count + 1);
	}
	
	public static void setOnScreenInterval(PreferenceStore prefs, long interval)
	{
		prefs.putLong("interval_on_screen", interval);
	}
	
	public static void setAutoInterval(PreferenceStore prefs, boolean newVal)
	{
		prefs.putBoolean("interval_auto", newVal);
	}
	
	public static boolean isPepsEnabled(PreferenceStore prefs)
	{
		return prefs.getBoolean("peps_key", true);
	}
	
	public static int getLaunchIconKey(Context context)
	{
		// Reads the default SharedPreferences rather than PreferenceStore. The value is stored as
		// a string and parsed, so a non-numeric string throws NumberFormatException.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String prefValue = prefs.getString(
				"launch_icon_key", "1");

		return Integer.valueOf(prefValue);
	}
	
	public static int getPpslValue(PreferenceStore prefs)
	{
		// Stored as a string; it falls back to "3" and is parsed the same way as the launch icon
		// key.
		return Integer.valueOf(prefs.getString("ppsl_key", "3"));
	}
	
	public static void setOffScreenInterval(PreferenceStore prefs, long interval)
	{
		prefs.putLong("interval_off_screen", interval);
	}
	
	public static int getVersionCode(Context context) {
		int code = 0;
		try {
			
			// On NameNotFoundException the stack trace is printed and 0 is returned.
			code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}
	
	public static boolean isPehpEnabled(PreferenceStore prefs)
	{
		return prefs.getBoolean("pehp_key", false);
	}
	
	public static boolean isNotificationIconShown(Context context)
	{
		PreferenceStore prefs = new PreferenceStore(context, "default");
		return prefs.getBoolean("pref_show_notif_icon", true);
	}
	
	public static boolean isAutoInterval(PreferenceStore prefs)
	{
		return prefs.getBoolean("interval_auto", true);
	}
	
	/**
	 * The off-screen and on-screen intervals both fall back to 3000 ms when unset.
	 */
	public static long getOffScreenInterval(PreferenceStore prefs)
	{
		return prefs.getLong("interval_off_screen", 3000L); 
	}
	
	public static long getOnScreenInterval(PreferenceStore prefs)
	{
		return prefs.getLong("interval_on_screen", 3000L);
	}

	public static int getCustomInterval(PreferenceStore prefs)
	{
		return prefs.getInt("interval_custom", 2000);
	}
}
