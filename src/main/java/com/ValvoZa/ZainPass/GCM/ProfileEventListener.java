/*
 * Re-runs registration with the registrar's stored context for each GenericEvent passed to
 * onEvent. GcmRegistrar.initialize attaches this listener.
 */
package com.ValvoZa.ZainPass.GCM;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.GenericEvent;

final class ProfileEventListener extends EventListener<GenericEvent> {
	final GcmRegistrar registrar;

	ProfileEventListener(GcmRegistrar registrar, Class eventClass) {
		super(eventClass);
		this.registrar = registrar;
	}

	@Override
	public final void onEvent(GenericEvent event) {
		registrar.register(registrar.context);
	}
}
