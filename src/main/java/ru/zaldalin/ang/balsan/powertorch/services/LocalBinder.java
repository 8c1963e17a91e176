/*
 * Binder that carries the ForegroundCompatService that created it; that service's onBind returns
 * it.
 */
package ru.zaldalin.ang.balsan.powertorch.services;

import android.os.Binder;

public final class LocalBinder extends Binder {
	
	final ForegroundCompatService service;
	
	public LocalBinder(ForegroundCompatService service) {
		this.service = service;
	}
}
