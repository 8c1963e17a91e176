/*
 * PowerBaseService variant that only sets logTag to its own class name before passing each start
 * command to PowerBaseService.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import android.content.Intent;

public class PBService extends PowerBaseService {

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		logTag = PBService.class.getSimpleName();
		return super.onStartCommand(intent, flags, startId);
	}
}
