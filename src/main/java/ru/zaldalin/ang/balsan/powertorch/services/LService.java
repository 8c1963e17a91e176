/*
 * TorchService variant that sets logTag to its own class name and then hands each start command to
 * TorchService.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import android.content.Intent;

public class LService extends TorchService {
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		logTag = LService.class.getSimpleName();
		return super.onStartCommand(intent, flags, startId);
	}
}
