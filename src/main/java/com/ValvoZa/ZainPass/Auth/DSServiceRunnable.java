package com.ValvoZa.ZainPass.Auth;

/**
 * Lets DSService.runScheduledTask be posted to a Handler.
 */
final class DSServiceRunnable implements Runnable{

	final DSService service;

	DSServiceRunnable(DSService dsservice){
		super();
		service = dsservice;
	}

	@Override
	public final void run(){
		service.runScheduledTask();
	}
}
