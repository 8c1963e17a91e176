/*
 * Drives the torch through CameraManager torch mode and holds a partial wake lock while it is on.
 * A non-null cameraManager marks the on state. turnOn fetches the manager and camera list only
 * when the field is null, and turnOff clears the field after switching the torch off, so isOn
 * follows these calls rather than the hardware.
 */
package ru.zaldalin.ang.balsan.powertorch.flashlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraManager;

/**
 * Implementation of flashlight control using <code>CameraManager</code> object.
 */
public final class CameraTwoFlashlight extends AbstractFlashlight {

        private CameraManager cameraManager;

        /**
         * Kept from turnOn so that turnOff switches off the same camera id that was switched on.
         */
        private String[] cameraIds;

        public CameraTwoFlashlight(Context context) {
                this.context = context;
        }

        @Override
        @SuppressLint("NewApi")
        public final boolean turnOn() {
                boolean result = false;
                // While the torch is already on, turnOn returns false without touching it.
                if (cameraManager == null) {
                        try {
                                acquireWakeLock();
                                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                                cameraIds = cameraManager.getCameraIdList();
                                // Only the first listed camera is used, and turnOff relies on the
                                // same index. An empty camera list throws here and is handled like
                                // any other failure.
                                cameraManager.setTorchMode(cameraIds[0], true);
                                result = true;
                        } catch (Exception e) {
                                // Clearing the manager after a failure keeps isOn false and lets a
                                // later turnOn try again.
                                cameraManager = null;
                                releaseWakeLock();
                        }
                }
                return result;
        }

        @Override
        @SuppressLint("NewApi")
        public final boolean turnOff() {
                // The wake lock is released before the torch call, so a failing setTorchMode
                // leaves the manager set and isOn returning true.
                releaseWakeLock();
                if (cameraManager != null) {
                        try {
                                cameraManager.setTorchMode(cameraIds[0], false);
                                cameraManager = null;
                                return true;
                        } catch (Exception e) {
                        }
                }
                return false;
        }

        @Override
        public final boolean isOn() {
                return cameraManager != null;
        }

}
