/*
 * Tests the broadcast receiver. It counts each action it receives in the "default" store, under
 * the action's name. It then starts PBService unless peps_key is false. A stop of the service is
 * counted as well and is followed by a new instance.
 */
package ru.zaldalin.ang.balsan.powertorch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zaldalin.ang.balsan.powertorch.Host;
import ru.zaldalin.ang.balsan.powertorch.dpref.PreferenceStore;
import ru.zaldalin.ang.balsan.powertorch.services.PBService;

@RunWith(RobolectricTestRunner.class)
public class SReceiverTest {

	@Test
	public void bootAndServiceStopCountAndStartThePowerService() {
		Host host = new Host(true);
		PreferenceStore store = new PreferenceStore(host.app, "default");
		host.broadcast(Intent.ACTION_BOOT_COMPLETED);
		// One boot is counted, and PBService is running.
		assertEquals(1, store.getLong(Intent.ACTION_BOOT_COMPLETED, 0));
		PBService first = host.service(PBService.class);
		assertNotNull(first);

		// A stop from outside destroys the instance; the stop action is counted once, and a new
		// instance is started.
		host.app.stopService(new Intent(host.app, PBService.class));
		host.run();
		assertEquals(1, store.getLong("ru.zaldalin.ang.balsan.powertorch.ACTION_STOP_PBSERVICE", 0));
		assertNotSame(first, host.service(PBService.class));
		assertNotNull(host.service(PBService.class));
	}

	@Test
	public void withPowerButtonOffItOnlyCounts() {
		Host host = new Host(true);
		PreferenceStore store = new PreferenceStore(host.app, "default");
		store.putBoolean("peps_key", false);
		// The broadcast is sent without host.run, so the started-service queue is still untouched
		// when it is checked.
		host.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, store.getLong(Intent.ACTION_USER_PRESENT, 0));
		// With peps_key false, the user-present broadcast is counted but no service is started.
		assertNull(shadowOf(host.app).getNextStartedService());
	}
}
