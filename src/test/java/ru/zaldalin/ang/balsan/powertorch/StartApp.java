/*
 * Follows the app from its launcher intent through every activity it starts. Each activity is
 * built to resumed and the host runs services in between, so the last activity built is the screen
 * the user ends on. It prints that screen and whether a dialog is still showing. It then draws the
 * screen, with any showing dialog centred on top, into a PNG file.
 */
package ru.zaldalin.ang.balsan.powertorch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host does: the launcher intent into SActivity, then the screen it opens.
 * Prints that screen and the torch state, and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host host = new Host(true);
		// The intent for the manifest's launcher activity; the package manager returns null if
		// there is none.
		Intent intent = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		Activity activity = launch(intent);
		host.run();
		Intent next;
		// Drains queued starts one at a time, since each new screen may start another.
		while ((next = shadowOf(host.app).getNextStartedActivity()) != null) {
			activity = launch(next);
			host.run();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog of any activity built so far counts only if it is still showing.
		boolean dialogShown = dialog != null && dialog.isShowing();
		System.out.println("Screen: " + activity.getClass().getSimpleName()
				+ (activity.isFinishing() ? " (finished)" : "")
				+ (dialogShown ? ", with the help dialog" : ""));
		System.out.println("Torch: " + (host.torchLit() ? "on" : "off"));

		View root = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size; Bitmap.createBitmap throws if either size is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialogShown) {
			View dialogView = dialog.getWindow().getDecorView();
			// Shifts the canvas by half the size difference so the dialog is drawn centred over
			// the screen.
			canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		// The path is relative to the working directory, and the target directory must already
		// exist or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
	}

	private static Activity launch(final Intent intent) throws ClassNotFoundException {
		// The intent must name a component whose class is an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
