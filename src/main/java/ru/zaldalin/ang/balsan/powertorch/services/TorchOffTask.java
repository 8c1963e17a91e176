/*
 * Timer task that turns the torch off through TorchService.stopTorch; startTorch schedules it as
 * the auto-off timeout.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import java.util.TimerTask;

final class TorchOffTask extends TimerTask {
	
	final TorchService torchService;
	
	TorchOffTask(TorchService torchService) {
		this.torchService = torchService;
	}
	
	@Override
	public final void run() {
		torchService.stopTorch();
	}
}
