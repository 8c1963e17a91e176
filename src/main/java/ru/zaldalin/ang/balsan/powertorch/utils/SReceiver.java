package ru.zaldalin.ang.balsan.powertorch.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.zaldalin.ang.balsan.powertorch.dpref.PreferenceStore;
import ru.zaldalin.ang.balsan.powertorch.services.ServiceStarter;

/**
 * Receives the boot actions of SettingsUtils.bootActions and ACTION_STOP_PBSERVICE: counts each
 * action and starts the power-button service while peps_key is on.
 */
public class SReceiver extends BroadcastReceiver {
    private static final String simpleClassName = SReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsUtils.incrementCounter(intent.getAction(), context);
        if (SettingsUtils.isPepsEnabled(new PreferenceStore(context, "default"))) {
            ServiceStarter.startPowerService(context);
        }
    }
}
