/*
 * Tests MActivity. Clicking the power view lights or darkens the torch, and the drawable follows;
 * the view stays disabled until the host has run the service. The help dialog shows on the first
 * launch only. Each menu item and, when exit_off_key is set, back send torch commands. Changing
 * the launcher setting makes the screen finish on resume.
 */
package ru.zaldalin.ang.balsan.powertorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void powerButtonLightsTheTorchAndShowsIt() {
		Host host = new Host(true);
		// setupActivity takes the activity to resumed; the host then runs whatever services that
		// started.
		MActivity activity = Robolectric.setupActivity(MActivity.class);
		host.run();
		// The torch starts off, so the off drawable is shown.
		assertEquals(R.drawable.ic_power_off, shadowOf(activity.powerImage.getDrawable()).getCreatedFromResId());

		activity.powerView.performClick();
		// The view is disabled right after the click and is enabled again only once run has let
		// the service answer.
		assertFalse(activity.powerView.isEnabled());
		host.run();
		assertTrue(host.torchLit());
		assertEquals(R.drawable.ic_power_on, shadowOf(activity.powerImage.getDrawable()).getCreatedFromResId());
		assertTrue(activity.powerView.isEnabled());

		activity.powerView.performClick();
		host.run();
		assertFalse(host.torchLit());
		assertEquals(R.drawable.ic_power_off, shadowOf(activity.powerImage.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void helpDialogOnTheFirstLaunchOnly() {
		new Host(true);
		Robolectric.setupActivity(MActivity.class);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		// The negative button closes the dialog; the looper is idled so the dismissal takes effect
		// before the check.
		help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(help.isShowing());

		Robolectric.setupActivity(MActivity.class);
		// Only the first launch's help dialog has been shown; the second launch shows none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void menuItemsTurnTheTorchOffFirst() {
		Host host = new Host(true);
		MActivity activity = Robolectric.setupActivity(MActivity.class);
		// Clears the help dialog from setup so the next latest dialog comes from the menu, and the
		// commands from setup are dropped.
		ShadowAlertDialog.reset();
		host.run();
		host.commands.clear();

		shadowOf(activity).clickMenuItem(R.string.action_help);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		shadowOf(activity).clickMenuItem(R.string.action_settings);
		assertEquals(SetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.string.action_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=ru.zaldalin.ang.balsan.powertorch"));
		host.run();
		// Each of the three menu items sent command 0.
		assertEquals(Arrays.asList(0, 0, 0), host.commands);
	}

	@Test
	public void backTurnsTheTorchOffOnlyWhenSet() {
		Host host = new Host(true);
		MActivity activity = Robolectric.setupActivity(MActivity.class);
		host.run();
		host.commands.clear();
		activity.onBackPressed();
		host.run();
		assertTrue(activity.isFinishing());
		// With exit_off_key unset, back finishes the screen and sends nothing.
		assertTrue(host.commands.isEmpty());

		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("exit_off_key", true).commit();
		Robolectric.setupActivity(MActivity.class).onBackPressed();
		host.run();
		// With exit_off_key set, back sends command 3, then command 0.
		assertEquals(Arrays.asList(3, 0), host.commands);
	}

	@Test
	public void finishesWhenTheLauncherNoLongerOpensIt() {
		new Host(true);
		ActivityController<MActivity> controller = Robolectric.buildActivity(MActivity.class).setup();
		assertFalse(controller.get().isFinishing());
		PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putString("launch_icon_key", "2").commit();
		// The screen rereads the setting on resume; "2" makes it finish.
		controller.pause().resume();
		assertTrue(controller.get().isFinishing());
	}
}
