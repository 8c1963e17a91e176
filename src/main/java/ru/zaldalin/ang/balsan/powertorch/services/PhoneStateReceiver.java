/*
 * Forwards every broadcast it receives, whatever its action, to TorchService.checkCallState,
 * passing the service it was built with. The intent is not read.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each phone-state broadcast to the torch service.
 */
final class PhoneStateReceiver extends BroadcastReceiver {
	final TorchService service;

	PhoneStateReceiver(TorchService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context c, Intent i) {
		TorchService.checkCallState(service);
	}
}
