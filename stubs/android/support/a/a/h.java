/*
 * Stand-in for an obfuscated copy of a support-library notification builder that no registry
 * serves under this name. It holds only the members that utils/NotificationHelper uses and hands
 * the work to android.app.Notification.Builder.
 */
package android.support.a.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class h {
	private final Context context;
	private CharSequence title;
	private CharSequence text;
	private int smallIcon;

	/** Priority. */
	public int j;
	/** Its flags are merged into the built notification. */
	public Notification B = new Notification();
	/** Content intent. */
	public PendingIntent d;
	/** Large icon. */
	public Bitmap g;

	public h(Context context) {
		this.context = context;
	}

	/** Content title. */
	public h a(CharSequence title) {
		this.title = title;
		return this;
	}

	/** Content text. */
	public h b(CharSequence text) {
		this.text = text;
		return this;
	}

	/** Small icon. */
	public h a(int icon) {
		smallIcon = icon;
		return this;
	}

	/** Builds the notification. */
	@SuppressWarnings("deprecation")
	public Notification a() {
		Notification notification = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(text)
				.setSmallIcon(smallIcon)
				.setPriority(j)
				.setContentIntent(d)
				.setLargeIcon(g)
				.build();
		notification.flags |= B.flags;
		return notification;
	}
}
