/*
 * Base service that moves itself into and out of the foreground through reflection. onCreate looks
 * up startForeground and stopForeground once; if either is missing, it falls back to setForeground
 * and posts the notification itself under id 101. showForeground and hideForeground therefore rely
 * on onCreate having run, and they reuse the same argument arrays on every call. Binding returns a
 * LocalBinder that holds this service.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ForegroundCompatService extends Service {

	private static final String logTag = ForegroundCompatService.class
			.getSimpleName();
	@SuppressWarnings("rawtypes")
	public static final Class[] booleanArgTypes = { boolean.class };

	@SuppressWarnings("rawtypes")
	public static final Class[] startForegroundArgTypes = { int.class,
			Notification.class };
	@SuppressWarnings("rawtypes")
	public static final Class[] stopForegroundArgTypes = { boolean.class };

	@SuppressWarnings({ "rawtypes", "unused" })
	private Method setForegroundMethod, startForegroundMethod,
			stopForegroundMethod;

	private Object[] singleArgs = new Object[1], startArgs = new Object[2],
			stopArgs = new Object[1];

	/**
	 * Errors thrown by the reflected method or by the access check are dropped, so the caller
	 * never learns whether the foreground change happened.
	 */
	private void invokeSafely(final Method method, final Object[] args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e) {
		}
	}

	protected NotificationManager notificationManager;

	protected final void hideForeground() {
		if (stopForegroundMethod != null) {
			// With false, stopForeground leaves the notification posted.
			stopArgs[0] = Boolean.FALSE;
			invokeSafely(stopForegroundMethod, stopArgs);
		} else {
			// On the setForeground path the notification was posted directly with id 101 in
			// showForeground, so it has to be cancelled by hand here.
			this.notificationManager.cancel(101);
			singleArgs[0] = Boolean.FALSE;
			invokeSafely(setForegroundMethod, singleArgs);
		}
	}

	protected final void showForeground(final Notification notification) {

		if (startForegroundMethod != null) {
			// Uses id 101, the same id the fallback path uses with notify and cancel.
			startArgs[0] = Integer.valueOf(101);
			startArgs[1] = notification;
			invokeSafely(startForegroundMethod, startArgs);
		} else {
			singleArgs[0] = Boolean.TRUE;
			invokeSafely(setForegroundMethod, singleArgs);
			this.notificationManager.notify(101, notification);
		}
	}

	private final IBinder binder = new LocalBinder(this);

	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// After this block, either both start and stop methods are set, or both are null and
		// setForegroundMethod is set. If the stopForeground lookup fails, the start lookup is
		// discarded too, so the branches in showForeground and hideForeground stay paired.
		try {
			startForegroundMethod = getClass().getMethod("startForeground",
					startForegroundArgTypes);
			stopForegroundMethod = getClass().getMethod("stopForeground",
					stopForegroundArgTypes);
		} catch (NoSuchMethodException e) {
			stopForegroundMethod = null;
			startForegroundMethod = null;

			try {
				setForegroundMethod = getClass().getMethod("setForeground",
						booleanArgTypes);
			} catch (NoSuchMethodException e2) {
				// Without either method the service has no way to enter the foreground, so
				// creation fails with this exception.
				throw new IllegalStateException(
						"OS doesn't have Service.startForeground OR Service.setForeground!");
			}
		}
	}
}
