/*
 * Tests the torch service through ServiceStarter.startTorchService. Command 1 lights the flash,
 * broadcasts LED_ON and shows an ongoing notification while listening for phone state. Command 0
 * darkens it, broadcasts LED_OFF and stops the service. Command 2 toggles, and 4 after 1 leaves
 * the torch off. It also checks the notification and the no-camera case.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.zaldalin.ang.balsan.powertorch.Host;
import ru.zaldalin.ang.balsan.powertorch.R;
import ru.zaldalin.ang.balsan.powertorch.SActivity;
import ru.zaldalin.ang.balsan.powertorch.utils.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class TorchServiceTest {

	private static String lastAction(Host host) {
		List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
		// The action of the last broadcast sent; this throws when nothing was broadcast.
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void commandsOneAndZeroTurnTheFlashOnAndOff() {
		Host host = new Host(true);
		ServiceStarter.startTorchService(host.app, 1);
		host.run();
		assertTrue(host.torchLit());
		assertEquals("ru.zaldalin.ang.balsan.powertorch.ACTION_LED_ON", lastAction(host));
		Notification ongoing = shadowOf(host.service(LService.class)).getLastForegroundNotification();
		assertEquals(host.app.getString(R.string.notification_title_on),
				ongoing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// While the torch is lit, a receiver for phone-state changes is registered.
		assertTrue(shadowOf(host.app).hasReceiverForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)));

		ServiceStarter.startTorchService(host.app, 0);
		host.run();
		assertFalse(host.torchLit());
		assertEquals("ru.zaldalin.ang.balsan.powertorch.ACTION_LED_OFF", lastAction(host));
		// Command 0 stops the service, so the host has destroyed it.
		assertEquals(null, host.service(LService.class));
	}

	@Test
	public void toggleAndOffNotificationCommands() {
		Host host = new Host(true);
		ServiceStarter.startTorchService(host.app, 2);
		host.run();
		assertTrue(host.torchLit());
		ServiceStarter.startTorchService(host.app, 2);
		host.run();
		assertFalse(host.torchLit());

		ServiceStarter.startTorchService(host.app, 1);
		// Both starts are queued before run and are handled in order, 1 then 4; the torch ends
		// off.
		ServiceStarter.startTorchService(host.app, 4);
		host.run();
		assertFalse(host.torchLit());
	}

	@Test
	public void notificationCarriesTheCommandThatATapSends() {
		Host host = new Host(true);
		// Argument 0 builds the notification titled on, with the off text; a tap sends cstring 0
		// to SActivity.
		Notification on = NotificationHelper.buildNotification(0, host.app);
		assertEquals(host.app.getString(R.string.notification_title_on), on.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(host.app.getString(R.string.notification_text_off), on.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(on.contentIntent).getSavedIntent();
		assertEquals(SActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(0, tap.getIntExtra("cstring", -1));
		// The notification is ongoing.
		assertTrue((on.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		Notification off = NotificationHelper.buildNotification(1, host.app);
		assertEquals(host.app.getString(R.string.notification_title_off), off.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(host.app.getString(R.string.notification_text_on), off.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Argument 1 gives the off title and the on text, and a tap sends cstring 1.
		assertEquals(1, shadowOf(off.contentIntent).getSavedIntent().getIntExtra("cstring", -1));
	}

	@Test
	public void withoutACameraTheTorchStaysOffAndSaysSo() {
		// No camera is added, so the torch cannot be lit.
		Host host = new Host(false);
		ServiceStarter.startTorchService(host.app, 1);
		host.run();
		// torchOn stays false, a toast says the camera is unavailable, and LED_OFF is still
		// broadcast.
		assertFalse(TorchService.torchOn);
		assertEquals(host.app.getString(R.string.camera_not_available), ShadowToast.getTextOfLatestToast());
		assertEquals("ru.zaldalin.ang.balsan.powertorch.ACTION_LED_OFF", lastAction(host));
	}
}
