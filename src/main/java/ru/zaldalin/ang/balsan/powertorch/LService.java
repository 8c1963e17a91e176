/*
 * Runs the camera flash as a torch: an int command in the "cstring" extra switches it on, off,
 * toggles it or only reports its state. While lit, the service holds a partial wake lock, keeps
 * the Camera open in torch mode, runs an auto-off timer from settings and goes foreground with
 * notification 101. It uses reflection to pick startForeground or the older setForeground. Whether
 * the torch is on is judged only by camera being non-null, and each change is broadcast as action
 * ...a (on) or ...b (off).
 */
package ru.zaldalin.ang.balsan.powertorch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;

@SuppressWarnings("deprecation")
public class LService extends Service {
	
	Context context;
	TelephonyManager telephonyManager;
	
	private Camera camera;
	private Timer timer;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Last command read from the "cstring" extra; -1 matches no case, and the value is kept when a
	 * later start arrives with a null intent.
	 */
	private int command = -1;
	private BroadcastReceiver phoneStateReceiver = null;
	private NotificationManager notificationManager;
	@SuppressWarnings("rawtypes")
	private static final Class[] mSetForegroundSignature = new Class[] {
	    boolean.class};
	@SuppressWarnings("rawtypes")
	private static final Class[] mStartForegroundSignature = new Class[] {
	    int.class, Notification.class};
	@SuppressWarnings("rawtypes")
	private static final Class[] mStopForegroundSignature = new Class[] {
	    boolean.class};
	/**
	 * Set in onCreate: either both start/stop methods are found, or only mSetForeground; turnOn
	 * and onDestroy choose the path by testing the start/stop fields for null.
	 */
	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	private SurfaceTexture surfaceTexture;
	
	/**
	 * Updated only on RINGING and IDLE, not on OFFHOOK, so onCallStateChanged can tell an answered
	 * ringing call from an outgoing one.
	 */
	int lastCallState;
	
	@Override
	public IBinder onBind(Intent intent) {
		return (null);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		lastCallState = telephonyManager.getCallState();
		// Guarded so the receiver is registered once; onDestroy unregisters it and nulls the
		// field.
		if (this.phoneStateReceiver == null) {
			try {
				IntentFilter mIntentFilter = new IntentFilter();
				mIntentFilter.addAction("android.intent.action.PHONE_STATE");
				this.phoneStateReceiver = new PhoneStateReceiver(this);
				registerReceiver(this.phoneStateReceiver, mIntentFilter);
			}
			catch (Exception e) {}
		}
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		try {
		    // Looked up on the runtime class; if either is missing the code falls back to
		    // setForeground, and if that is missing too the IllegalStateException makes service
		    // creation fail.
		    mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
		    mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
		}
		catch (NoSuchMethodException e) {
		    // Running on an older platform.
		    mStartForeground = mStopForeground = null;
		    try {
				mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
			}
		    catch (NoSuchMethodException ex) {
		        throw new IllegalStateException(
		                "OS doesn't have Service.startForeground OR Service.setForeground!");
		    }
		}
	}
	@SuppressWarnings("incomplete-switch")
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With a null intent the previous command runs again. Example: cstring 2 with the camera
		// open calls turnOff, and with it closed calls turnOn; 3 only broadcasts the current
		// state, and any other value does nothing.
		if (intent != null)
			command = intent.getIntExtra("cstring", -1);
		switch (command) {
			case 0:
				turnOff();
			break;
			case 1:
				turnOn();
			break;
			case 2:
				if (isCameraExists())
					turnOff();
				else
					turnOn();
			break;
			case 3:
				sendBroadcastState();
			break;
		}
		return (START_NOT_STICKY);
	}
	
	/**
	 * Calls the reflected method on this service; invocation and access exceptions are swallowed,
	 * so a failed foreground change goes unnoticed.
	 */
	private void invokeMethod(Method method, Object[] args) {
	    try {
	        method.invoke(this, args);
	    } catch (InvocationTargetException e) {
	        // Should not happen.
	    } catch (IllegalAccessException e) {
	        // Should not happen.
	    }
	}

	private void turnOn() {
		@SuppressWarnings("unused")
		String errorMessage;
		TorchState.setState(context, 1);
		// When the camera is already open, only the timer and notification below are refreshed, so
		// a repeated on command restarts the auto-off countdown.
		if (camera == null) {
			try {
				PowerManager mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
				// Any wake lock still held is dropped before a new partial one is taken; it keeps
				// the CPU awake while lit and is released in turnOff.
				if ((wakeLock != null) && wakeLock.isHeld())
					wakeLock.release();
				wakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LedService");
				wakeLock.acquire();
				camera = Camera.open();	
				Camera.Parameters mCameraParameters = camera.getParameters();
				mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(mCameraParameters);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					// On HONEYCOMB_MR2 and later, a SurfaceTexture with name 0 is set as the
					// preview target before startPreview.
					surfaceTexture = new SurfaceTexture(0);
					camera.setPreviewTexture(surfaceTexture);
				}
				camera.startPreview();
			} catch (Exception e) {
				errorMessage = "on()... " + e;
				TorchState.setState(context, 0);
				// Undoes everything taken so far and stops the service, leaving camera null so the
				// torch counts as off.
				if ((wakeLock != null) && wakeLock.isHeld())
					wakeLock.release();
				if (camera != null)
					camera.release();
				camera = null;
				System.gc();
				stopSelf();
			}
		}
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Minutes until auto-off, stored as a string; "0" disables the timer. Example: the default
		// "5" gives 1000 * 60 * 5 = 300000 ms before TimeoutTask is scheduled to run.
		String tOff = preferences.getString("toff_key", "5");
		if (tOff.equals("0") == false) {
			long timeOff = 1000 * 60 * Long.valueOf(tOff);
			@SuppressWarnings("unused")
			String str = "... timer = " + (timeOff / 1000 / 60) + " min.";
            timer.schedule(new TimeoutTask(this), timeOff);
		}
		sendBroadcastState();
		
		Context context = this.context.getApplicationContext();
		// The PendingIntent opens SActivity with cstring 0 in its extras; FLAG_UPDATE_CURRENT
		// replaces the extras of a matching existing PendingIntent.
		PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, SActivity.class).putExtra("cstring", 0), PendingIntent.FLAG_UPDATE_CURRENT);
		
		a.a.a.a.h notificationBuilder = new a.a.a.a.h(context);
		notificationBuilder.b();
		notificationBuilder.a(context.getResources().getString(R.string.notification_title));
		notificationBuilder.b(context.getResources().getString(R.string.notification_text));
		notificationBuilder.a().c();
		notificationBuilder.a(mPendingIntent);
		notificationBuilder.a(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		
		Notification notification = notificationBuilder.d();

        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        
        // Id 101 is shared with onDestroy, which cancels the same notification on the
        // setForeground path.
        if (mStartForeground != null) {
        	mStartForegroundArgs[0] = Integer.valueOf(101);
        	mStartForegroundArgs[1] = notification;
        	invokeMethod(mStartForeground, mStartForegroundArgs);
        }
        // Earlier OS API
        else {
        	mSetForegroundArgs[0] = Boolean.TRUE;
        	invokeMethod(mSetForeground, mSetForegroundArgs);
        	notificationManager.notify(101, notification);
        }
	}
	final void turnOff() {
		@SuppressWarnings("unused")
		String errorMessage;
		// Does nothing while the camera is closed, so a repeated off command has no effect.
		if (camera != null) {
			TorchState.setState(context, 0);
			NotificationManager mNotificationManager = (NotificationManager) (context.getApplicationContext())
					.getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
			if (camera != null) {
				try {
					// The flash is switched off before preview stops and the camera is released;
					// on an error the camera is still released and nulled, so the state ends as
					// off.
					Camera.Parameters mCameraParameters = camera.getParameters();
					mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(mCameraParameters);
					camera.stopPreview();
					camera.release();
					camera = null;
				} catch (Exception e) {
					errorMessage = "off()... " + e;
					camera.release();
					camera = null;
					System.gc();
					TorchState.setState(context, 0);
				}
			}
			// Broadcast after camera is nulled, so listeners get the off action ...b; stopSelf
			// then leads to onDestroy, which leaves foreground and unregisters the phone receiver.
			sendBroadcastState();
			timer.cancel();
			stopSelf();
		}
	}
	// Turns the torch off when a ringing call is answered (if enabled in settings)
	void onCallStateChanged() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Example: RINGING then OFFHOOK with ppc_key true turns the torch off, while IDLE then
		// OFFHOOK leaves it on.
		int callState = telephonyManager.getCallState();
		switch (callState) {
			case TelephonyManager.CALL_STATE_IDLE:
				new Thread(new CallEndRunnable(this)).start();
				lastCallState = callState;
			break;
			case TelephonyManager.CALL_STATE_RINGING:
				lastCallState = callState;
			break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (preferences.getBoolean("ppc_key", true) && lastCallState == TelephonyManager.CALL_STATE_RINGING)
					turnOff();
			break;
			default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mStopForeground != null) {
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mStopForeground, mStopForegroundArgs);
		}
		else
		{
        	notificationManager.cancel(101);
        	mSetForegroundArgs[0] = Boolean.FALSE;
        	invokeMethod(mSetForeground, mSetForegroundArgs);
		}
		if (this.phoneStateReceiver != null) {
			unregisterReceiver(this.phoneStateReceiver);
			this.phoneStateReceiver = null;
		}
	}
	private void sendBroadcastState() {
		// PBService registers a receiver for both of these actions.
		if (isCameraExists())
			context.sendBroadcast(new Intent("ru.zaldalin.ang.balsan.powertorch.a"));
		else
			context.sendBroadcast(new Intent("ru.zaldalin.ang.balsan.powertorch.b"));
	}
	private boolean isCameraExists() {
		return (camera != null);
	}
}
