/*
 * Runnable that blocks the thread it runs on for 10 seconds; an interrupt ends the wait early and
 * prints the stack trace. TorchService.checkCallState starts it on a new thread.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

final class SleepRunnable implements Runnable {
	
	final TorchService torchService;
	
	SleepRunnable(TorchService torchService)
	{
		this.torchService = torchService;
	}
	
	@Override
	public final void run() {
		try {
			Thread.sleep(10000);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
	}
}
