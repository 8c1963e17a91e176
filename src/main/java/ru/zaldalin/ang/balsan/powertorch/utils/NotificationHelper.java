package ru.zaldalin.ang.balsan.powertorch.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import ru.zaldalin.ang.balsan.powertorch.R;
import ru.zaldalin.ang.balsan.powertorch.SActivity;

/**
 * Builds the notification that toggles the torch from the status bar.
 */
public final class NotificationHelper {

	/**
	 * Builds the ongoing notification for the given torch state
	 */
	@SuppressWarnings("deprecation")
	public static Notification buildNotification(final int cState, final Context context) {
		final Intent notificationIntent; // intent that is activated on notification click
		final Notification.Builder builder; // Notification builder
		final Notification notification; // Builded Notification

		// The application context is used for the builder
		Context appContext = context.getApplicationContext();

		builder = new Notification.Builder(appContext);

		// State 1 is off; the click intent then carries 1 to ask SActivity to switch on, and state
		// 0 carries 0 to switch off.
		if (cState == 1) {// state 1 = off
			// Intent for the case of notification clicked
			notificationIntent = new Intent(appContext, SActivity.class); // target activity
			
			// Put extra section to turn the screen on
			notificationIntent.putExtra("cstring", 1 /* switching on (off state - 1) */);

			builder.setContentTitle(appContext.getResources().getString(R.string.notification_title_off));
			builder.setContentText(appContext.getResources().getString(R.string.notification_text_on));
			if (SettingsUtils.isNotificationIconShown(appContext)) {
				builder.setSmallIcon(R.drawable.ic_small_off /* switch on button */).setPriority(Notification.PRIORITY_MAX);
			} else {
				// When the icon setting is off, API levels below 16 use a different drawable at
				// maximum priority, while newer ones use minimum priority so the icon is hidden.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					builder.setSmallIcon(R.drawable.ic_tr_small_1).setPriority(Notification.PRIORITY_MAX);
				} else {
					builder.setSmallIcon(R.drawable.ic_small_off).setPriority(Notification.PRIORITY_MIN); 
				}
			}
		} else { // cState = 0 (on)
			// intent for the case of notification clicked
			notificationIntent = new Intent(appContext, SActivity.class); // target activity
			
			// Put extra section to turn the screen off
			notificationIntent.putExtra("cstring", 0 /* switching off (on state - 0) */); 

			builder.setContentTitle(appContext.getResources().getString(R.string.notification_title_on));
			builder.setContentText(appContext.getResources().getString(R.string.notification_text_off));
			builder.setSmallIcon(R.drawable.ic_small_on).setPriority(Notification.PRIORITY_MAX);
		}

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each rebuild
		// replaces the previous extras instead of adding intents.
		PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0 /* always 0 as request code */, 
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setAutoCancel(true);
		builder.setContentIntent(contentIntent);
		builder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher));

		notification = builder.build();
		
		// Set it to ongoing (non-discardable)
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		return notification;
	}

}
