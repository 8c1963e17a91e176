/*
 * Each test builds one Host, which clears TorchService.torchOn, may add back camera "0" with its
 * torch off, sets the screen timeout and grants permissions. After a test sends a broadcast or
 * starts a service it calls run; broadcast and callState call run themselves. run keeps one
 * ServiceController per service class name, creates a service on its first start, and passes each
 * start intent to startCommand with a rising start id. It records every cstring extra in commands.
 * A service is destroyed when it is stopped from outside or stops itself during its command.
 */
package ru.zaldalin.ang.balsan.powertorch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import ru.zaldalin.ang.balsan.powertorch.services.TorchService;

/**
 * Does the host's part under Robolectric: a back camera with a flash, the screen-off timeout, the
 * manifest's permissions, broadcasts delivered and the services that the app starts run.
 */
public final class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by class name and holding only services that are created and not yet destroyed, so
	 * service() returns null once a service has stopped.
	 */
	private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	/**
	 * Incremented before each startCommand, so the first start gets id 1.
	 */
	private int startId;
	/** The commands that the torch service was started with, in order. */
	public final List<Integer> commands = new ArrayList<>();

	public Host(final boolean withCamera) {
		// The field is static, so it is cleared here to keep a lit torch from one test from
		// carrying into the next.
		TorchService.torchOn = false;
		if (withCamera) {
			CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
			shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
			shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
			shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
			try {
				// Records an off torch mode for camera "0", which torchLit reads until a command
				// changes it.
				app.getSystemService(CameraManager.class).setTorchMode("0", false);
			} catch (CameraAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		// A screen-off timeout of 30000 ms.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WAKE_LOCK,
				Manifest.permission.VIBRATE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECEIVE_BOOT_COMPLETED);
	}

	public boolean torchLit() {
		return shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0");
	}

	public void callState(final int state) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
		run();
	}

	/** Each press of the phone's power button turns the screen off, then on, and so on. */
	public void pressPowerButton(final int times) {
		for (int i = 0; i < times; i++) {
			// Even counts send screen-off and odd counts send screen-on, so three presses send
			// off, on, off.
			broadcast(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON);
		}
	}

	public void broadcast(final String action) {
		app.sendBroadcast(new Intent(action));
		run();
	}

	/** The running instance of a service, or null. */
	public <T extends Service> T service(final Class<T> type) {
		ServiceController<? extends Service> controller = running.get(type.getName());
		return controller == null ? null : type.cast(controller.get());
	}

	/** Delivers what is queued and runs the services started and stopped, until all is done. */
	public void run() {
		ShadowApplication shadowApp = shadowOf(app);
		boolean busy = true;
		while (busy) {
			// Idling first delivers queued broadcasts, so receivers have started or stopped
			// services before the queues are read.
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			Intent intent;
			// All pending stops are handled before any start, so a stop followed by a start leads
			// to a new instance rather than reusing the old one.
			while ((intent = shadowApp.getNextStoppedService()) != null) {
				destroy(intent.getComponent().getClassName());
				busy = true;
			}
			// Only one start is handled per pass, so the main looper idles again before the next
			// start and sees anything this command posted.
			if ((intent = shadowApp.getNextStartedService()) != null) {
				String name = intent.getComponent().getClassName();
				// Starts without a cstring extra are run but not recorded.
				if (intent.hasExtra("cstring")) {
					commands.add(intent.getIntExtra("cstring", -1));
				}
				ServiceController<? extends Service> controller = running.get(name);
				if (controller == null) {
					// The service is built with the intent of its first start.
					controller = build(name, intent);
					running.put(name, controller);
					controller.create();
				}
				controller.withIntent(intent).startCommand(0, ++startId);
				// A service that called stopSelf inside this command is destroyed at once, so the
				// next start creates a fresh instance.
				if (shadowOf(controller.get()).isStoppedBySelf()) {
					destroy(name);
				}
				// The loop ends only after a pass that handled no stop and no start.
				busy = true;
			}
		}
	}

	private ServiceController<? extends Service> build(final String name, final Intent intent) {
		try {
			// The name must be a loadable Service class; otherwise the lookup failure is rethrown
			// as IllegalStateException.
			return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void destroy(final String name) {
		ServiceController<? extends Service> controller = running.remove(name);
		if (controller != null) {
			controller.destroy();
		}
	}
}
