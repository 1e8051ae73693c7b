/*
 * Re-runs registration with the registrar's stored context for each StatusEvent passed to onEvent.
 * GcmRegistrar.initialize attaches this listener.
 */
package com.ValvoZa.ZainPass.GCM;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.StatusEvent;

final class StatusEventListener extends EventListener<StatusEvent>{

	final GcmRegistrar registrar;
	StatusEventListener(GcmRegistrar registrar, Class eventClass) {
		super(eventClass);
		this.registrar = registrar;
	}

	@Override
	public final void onEvent(StatusEvent event) {
		registrar.register(registrar.context);
	}


}
