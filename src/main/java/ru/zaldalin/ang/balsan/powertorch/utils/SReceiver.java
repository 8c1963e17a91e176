package ru.zaldalin.ang.balsan.powertorch.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered broadcasts arrive in onReceive on the main thread; this receiver takes no action on
 * any intent.
 */
public class SReceiver extends BroadcastReceiver {
    private static final String simpleClassName = SReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The tag is assigned but never read, so each broadcast is received and ignored.
        String tag = simpleClassName;
    }
}
