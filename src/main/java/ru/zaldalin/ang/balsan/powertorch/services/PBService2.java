/*
 * PowerBaseService variant that only relabels logTag with its own class name before delegating
 * each start command to PowerBaseService.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import android.content.Intent;

public class PBService2 extends PowerBaseService {
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		logTag = PBService2.class.getSimpleName();
		return super.onStartCommand(intent, flags, startId);
	}
}
