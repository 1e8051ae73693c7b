package com.ValvoZa.ZainPass.Auth;

/**
 * Lets DSService.initializeHotspotAccount run on a worker thread.
 */
final class DSServiceRunnable implements Runnable{

	final DSService service;

	DSServiceRunnable(DSService dsservice){
		super();
		service = dsservice;
	}

	@Override
	public final void run(){
		DSService.initializeHotspotAccount(service);
	}
}
