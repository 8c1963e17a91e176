/*
 * Main torch screen with a power view whose taps go through PowerClickListener, a help dialog and
 * an options menu. A receiver for the LED on and off broadcasts is registered on resume and
 * removed on stop, and LedReceiver turns those broadcasts into icon changes. Each resume also
 * sends command 3 to the torch service. A stop finishes the activity unless the stop was caused by
 * opening settings.
 */
package ru.zaldalin.ang.balsan.powertorch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import ru.zaldalin.ang.balsan.powertorch.services.ServiceStarter;

public class MActivity extends Activity {

	/**
	 * Set when settings is opened from the menu, so the next onStop keeps this activity and its
	 * receiver alive; that onStop clears the flag again.
	 */
	boolean settingsOpened = false;
	private Context appContext;
	ImageView powerImage;
	View powerView;
	private BroadcastReceiver ledReceiver;

	private void showHelpDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alertdialoge_info_title)
				.setMessage(R.string.alertdialoge_info_message)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				.setNegativeButton(R.string.alertdialoge_info_btn, new DialogCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	final void runServiceAction(final int command) {
		ServiceStarter.startTorchService(appContext, command);
	}

	@Override
	public void onBackPressed() {
		// Command 0 is sent only when the exit setting allows it, and the activity finishes either
		// way.
		if (SetActivity.isTurnOffOnExit(appContext)) {
			runServiceAction(0);
		}
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appContext = getApplicationContext();
		powerImage = findViewById(R.id.imageViewPower);
		powerView = findViewById(R.id.viewPower);
		powerView.setOnClickListener(new PowerClickListener(this));
		// isFirstLaunch reads this activity's own getPreferences file, so this first-launch check
		// is tracked separately from SActivity's.
		if (SActivity.isFirstLaunch(this)) {
			showHelpDialog();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		Intent intent;
		// Command 0 is sent before the item is looked at, so it runs for every menu selection,
		// including selections passed on to the superclass.
		runServiceAction(0);
		int itemId = menuItem.getItemId();
		switch (itemId) {
		case R.string.action_help:
			showHelpDialog();
			break;

		case R.string.action_settings:
			settingsOpened = true;
			intent = new Intent(this, SetActivity.class);
			startActivity(intent);
			break;

		case R.string.action_share:
			intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent, getString(R.string.action_share_title)));
			break;

		default:
			return super.onOptionsItemSelected(menuItem);
		}
		return true;
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!SetActivity.isMainScreenEnabled(appContext)) {
			finish();
		}
		// The null check stops a second registration when the activity resumes without the onStop
		// teardown, such as after coming back from settings.
		if (ledReceiver == null) {
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction("ru.zaldalin.ang.balsan.powertorch.ACTION_LED_ON");
				filter.addAction("ru.zaldalin.ang.balsan.powertorch.ACTION_LED_OFF");
				ledReceiver = new LedReceiver(this);
				registerReceiver(ledReceiver, filter);
			} catch (Exception e) {
			}
		}
		runServiceAction(3);
	}

	@Override
	protected void onStop() {
		if (settingsOpened) {
			settingsOpened = false;
		} else {
			try {
				if (ledReceiver != null) {
					unregisterReceiver(ledReceiver);
					ledReceiver = null;
				}
			} catch (Exception e) {
			}
			finish();
		}
		super.onStop();
	}
}
