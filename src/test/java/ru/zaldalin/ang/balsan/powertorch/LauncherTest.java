/*
 * Tests SActivity as the entry point. With the launcher intent it opens the screen chosen by
 * launch_icon_key and may send a torch command. With a notification intent it runs the cstring
 * command, unless the setting is "3", in which case it opens settings. Each launch goes through
 * the helper below, which lets the host process services and reports the activity started next.
 */
package ru.zaldalin.ang.balsan.powertorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.zaldalin.ang.balsan.powertorch.dpref.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private static String launch(Host host, Intent intent) {
		// setup() takes SActivity through create, start and resume with the given intent.
		Robolectric.buildActivity(SActivity.class, intent).setup();
		host.run();
		// Only the first queued activity start is returned; others stay queued.
		Intent opened = shadowOf(host.app).getNextStartedActivity();
		return opened == null ? null : opened.getComponent().getClassName();
	}

	/** The phone has booted, so the power-button service runs. */
	private static Host booted() {
		Host host = new Host(true);
		// After boot PBService is running; commands is cleared so that only the starts caused by
		// launches are counted.
		host.broadcast(Intent.ACTION_BOOT_COMPLETED);
		host.commands.clear();
		return host;
	}

	@Test
	public void launcherOpensWhatTheSettingSays() {
		Host host = booted();
		// The first launch opens the main screen, sends no command, and leaves "3" under ppsl_key
		// in the store.
		assertEquals(MActivity.class.getName(), launch(host, new Intent(Intent.ACTION_MAIN)));
		assertTrue(host.commands.isEmpty());
		assertEquals("3", new PreferenceStore(host.app, "default").getString("ppsl_key", null));

		// A second launch opens the main screen again and sends command 1, which lights the torch.
		assertEquals(MActivity.class.getName(), launch(host, new Intent(Intent.ACTION_MAIN)));
		assertEquals(Arrays.asList(1), host.commands);
		assertTrue(host.torchLit());

		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("launch_icon_key", "2").commit();
		assertEquals(SetActivity.class.getName(), launch(host, new Intent(Intent.ACTION_MAIN)));

		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("launch_icon_key", "3").commit();
		// With "3" no screen opens, and the command 2 that is sent turns the lit torch off.
		assertNull(launch(host, new Intent(Intent.ACTION_MAIN)));
		assertEquals(Arrays.asList(1, 2), host.commands);
		assertTrue(!host.torchLit());
	}

	@Test
	public void notificationTapRunsItsCommandInstead() {
		Host host = booted();
		assertNull(launch(host, new Intent().putExtra("cstring", 1)));
		assertTrue(host.torchLit());
		assertNull(launch(host, new Intent().putExtra("cstring", 0)));
		assertEquals(Arrays.asList(1, 0), host.commands);

		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("launch_icon_key", "3").commit();
		// With "3" a notification tap opens settings instead of running its command.
		assertEquals(SetActivity.class.getName(), launch(host, new Intent().putExtra("cstring", 1)));
	}
}
