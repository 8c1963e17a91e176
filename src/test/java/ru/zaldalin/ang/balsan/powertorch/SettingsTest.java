/*
 * Tests SetActivity by clicking rows of its preference list. Changing the press count or peps_key
 * reaches PBService through the stop and restart that the host runs. Repeated clicks on the
 * version entry open DActivity, which lists the counters. The picker dialogs store a value only
 * when OK is pressed.
 */
package ru.zaldalin.ang.balsan.powertorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.zaldalin.ang.balsan.powertorch.dpref.PreferenceStore;
import ru.zaldalin.ang.balsan.powertorch.services.PBService;
import ru.zaldalin.ang.balsan.powertorch.services.ServiceStarter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Finds the row by preference key among the adapter items, clicks that position, and idles the
	 * looper so any dialog or listener has run. It fails with the key as the message when no row
	 * matches.
	 */
	private static void click(SetActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(key);
	}

	@Test
	public void changedPressCountReachesTheRestartedPowerService() {
		Host host = new Host(true);
		// Starts PBService with its initial settings and lets the host create it.
		ServiceStarter.startPowerService(host.app);
		host.run();
		// Three presses (off, on, off) leave the torch dark with the service's initial count.
		host.pressPowerButton(3);
		assertFalse(host.torchLit());

		SetActivity activity = Robolectric.setupActivity(SetActivity.class);
		click(activity, "ppsl_key");
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the first entry of the count list, which stores "2".
		list.getListView().performItemClick(null, 0, 0);
		// The change listener copies the value and sends the preference action; run handles the
		// service stopping and being started again.
		host.run();
		assertEquals("2", new PreferenceStore(host.app, "default").getString("ppsl_key", null));

		// The same three presses now light the torch.
		host.pressPowerButton(3);
		assertTrue(host.torchLit());
	}

	@Test
	public void uncheckedPepsLeavesThePowerServiceStoppedAndCheckedStartsIt() {
		Host host = new Host(true);
		ServiceStarter.startPowerService(host.app);
		host.run();
		SetActivity activity = Robolectric.setupActivity(SetActivity.class);

		// peps_key starts checked here, so the first click unchecks it; the service stops, is not
		// started again, and presses do nothing.
		click(activity, "peps_key");
		host.run();
		assertNull(host.service(PBService.class));
		host.pressPowerButton(4);
		assertFalse(host.torchLit());

		// Checking it again starts PBService, and four presses light the torch.
		click(activity, "peps_key");
		host.run();
		assertNotNull(host.service(PBService.class));
		host.pressPowerButton(4);
		assertTrue(host.torchLit());
	}

	@Test
	public void moreThanEightQuickClicksOnVersionOpenTheDebugScreen() {
		Host host = new Host(true);
		host.broadcast(Intent.ACTION_BOOT_COMPLETED);
		SetActivity activity = Robolectric.setupActivity(SetActivity.class);
		// Nine clicks start no activity; the tenth starts DActivity.
		for (int i = 0; i < 9; i++) {
			click(activity, "version_key");
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		click(activity, "version_key");
		Intent debug = shadowOf(activity).getNextStartedActivity();
		assertEquals(DActivity.class.getName(), debug.getComponent().getClassName());

		DActivity screen = Robolectric.buildActivity(DActivity.class, debug).setup().get();
		// Four rows; the first two read "action = count": one boot broadcast and no user-present
		// broadcast.
		assertEquals(4, screen.getListAdapter().getCount());
		assertEquals("android.intent.action.BOOT_COMPLETED = 1", screen.getListAdapter().getItem(0));
		assertEquals("android.intent.action.USER_PRESENT = 0", screen.getListAdapter().getItem(1));
	}

	@Test
	public void pickerDialogsStoreWhatOkConfirms() {
		Host host = new Host(true);
		PreferenceStore store = new PreferenceStore(host.app, "default");
		SetActivity activity = Robolectric.setupActivity(SetActivity.class);

		click(activity, "interval_custom");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView text = dialog.findViewById(R.id.textView);
		// The interval dialog opens at 2.0 s. Progress 0 reads 0.3 s, and OK stores 300, in
		// milliseconds.
		assertEquals("2.0 s", text.getText().toString());
		((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(0);
		assertEquals("0.3 s", text.getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(300, store.getInt("interval_custom", 0));

		click(activity, "pv_key");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		text = dialog.findViewById(R.id.textView);
		assertEquals("30 ms", text.getText().toString());
		((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(7);
		// A touch-down on the test button vibrates for the shown length, 35 ms after progress 7.
		dialog.findViewById(R.id.testButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(35, shadowOf(host.app.getSystemService(Vibrator.class)).getMilliseconds());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel stores nothing, so the read gives its default of 30, the same value the dialog
		// opened with.
		assertEquals(30, store.getInt("pv_key", 30));
	}
}
