/*
 * Drives the torch through the legacy Camera API. turnOn opens the default camera, sets torch
 * flash mode and starts a preview while holding a wake lock, and turnOff undoes these steps. The
 * camera field doubles as the on state, so isOn is true exactly while a camera is held.
 */
package ru.zaldalin.ang.balsan.powertorch.flashlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

/**
 * Implementation of flashlight control using <code>Camera</code> object.
 */
public final class CameraFlashlight extends AbstractFlashlight {

	private SurfaceTexture previewTexture;

	private Camera camera = null;

	public CameraFlashlight(Context context) {
		this.context = context;
	}

	@Override
	@SuppressLint("NewApi")
	public final boolean turnOn() {
		boolean isOn = false;
		// A turnOn call while the torch is already on does nothing and returns false.
		if (camera == null) {
			try {
				acquireWakeLock();
				camera = Camera.open();
				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(p);
				// On Honeycomb and later, a SurfaceTexture is set as the preview target before
				// startPreview is called.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					previewTexture = new SurfaceTexture(0);
					camera.setPreviewTexture(previewTexture);
				}
				camera.startPreview();
				isOn = true;
			} catch (Exception e) {
				// On any failure an opened camera is released, the field cleared and the wake lock
				// released, so isOn stays false.
				if (camera != null)
					camera.release();
				camera = null;
				releaseWakeLock();
			}
		}
		return isOn;
	}

	@Override
	public final boolean turnOff() {
		// The wake lock is dropped first, even if switching the flash off then fails; in that case
		// the camera stays held and isOn keeps returning true.
		releaseWakeLock();
		if (camera != null) {
			try {
				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
				camera.stopPreview();
				camera.release();
				camera = null;
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}

	@Override
	public final boolean isOn() {
		return camera != null;
	}

}
