/*
 * Static helpers that start PBService, or start LService with an int command in the "cstring"
 * extra. TorchService.onStartCommand reads that command: 0 off, 1 on, 2 toggle, 3 LED broadcast, 4
 * stop.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import android.content.Context;
import android.content.Intent;

public final class ServiceStarter {
	
	public static void startPowerService(Context context) {
		context.startService(new Intent(context, PBService.class));
	}
	
	public static void startTorchService(Context context, int command) {
		final Intent torchService = new Intent(context, LService.class);
		torchService.putExtra("cstring", command);
		context.startService(torchService);
	}
}
