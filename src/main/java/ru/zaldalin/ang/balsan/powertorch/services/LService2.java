/*
 * TorchService variant that only sets logTag to its own class name before delegating every start
 * command to TorchService.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import android.content.Intent;

public class LService2 extends TorchService {
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		logTag = LService2.class.getSimpleName();
		return super.onStartCommand(intent, flags, startId);
	}
}
