/*
 * Tests PBService. Quick screen off and on presses toggle the torch and retitle its foreground
 * notification. A call in progress blocks toggling until the idle state and a delay task allow it
 * again. The helpers that weigh and bound the learned interval are checked with fixed numbers.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zaldalin.ang.balsan.powertorch.Host;
import ru.zaldalin.ang.balsan.powertorch.R;
import ru.zaldalin.ang.balsan.powertorch.dpref.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PowerServiceTest {

	private static String title(PBService service) {
		// The latest notification passed to startForeground; this throws if the service has posted
		// none.
		Notification shown = shadowOf(service).getLastForegroundNotification();
		return shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	@Test
	public void quickPressesToggleTheTorchAndTheNotificationFollows() {
		Host host = new Host(true);
		PreferenceStore store = new PreferenceStore(host.app, "default");
		// Written before the start because the service reads its settings only when it is created.
		store.putBoolean("pehp_key", true);
		ServiceStarter.startPowerService(host.app);
		host.run();
		PBService service = host.service(PBService.class);
		assertEquals(host.app.getString(R.string.notification_title_off), title(service));

		// Four presses light the torch and leave a learned interval between 1000 and 3000 under
		// interval_on_screen.
		host.pressPowerButton(4);
		assertTrue(host.torchLit());
		assertEquals(host.app.getString(R.string.notification_title_on), title(service));
		long learned = store.getLong("interval_on_screen", 0);
		assertTrue(learned >= 1000 && learned < 3000);
	}

	@Test
	public void aCallBlocksTogglingUntilItHasEnded() {
		Host host = new Host(true);
		ServiceStarter.startPowerService(host.app);
		host.run();
		PBService service = host.service(PBService.class);
		host.callState(TelephonyManager.CALL_STATE_OFFHOOK);
		host.pressPowerButton(4);
		assertFalse(host.torchLit());
		// While off hook, presses leave the torch off and toggleAllowed false.
		assertFalse(service.toggleAllowed);

		host.callState(TelephonyManager.CALL_STATE_IDLE);
		// Runs the delay task directly instead of waiting for the timer; after an idle call state
		// this lets presses toggle again.
		new ScreenDelayTask(service, new Timer()).run();
		host.pressPowerButton(4);
		assertTrue(host.torchLit());
	}

	@Test
	public void learnedIntervalsWeighTheLastGapAndStayInRange() {
		PowerBaseService service = new PBService();
		service.lastInterval = 1000;
		// A last interval of 1000 and a new gap of 3000 give 2950, most of the weight going to the
		// new gap.
		assertEquals(2950, service.scaleInterval(3000));
		// Values are held between 1000 and 3000: 3450 becomes 3000, 400 becomes 1000, and 2000
		// stays.
		assertEquals(3000, PowerBaseService.clampInterval(3450));
		assertEquals(1000, PowerBaseService.clampInterval(400));
		assertEquals(2000, PowerBaseService.clampInterval(2000));
	}
}
