/*
 * Re-runs registration with the registrar's stored context for each TimerEvent passed to onEvent.
 * GcmRegistrar.initialize attaches this listener.
 */
package com.ValvoZa.ZainPass.GCM;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.TimerEvent;

final class TimerEventListener extends EventListener<TimerEvent>{

	final GcmRegistrar registrar;
	TimerEventListener(GcmRegistrar registrar, Class eventClass) {
		super(eventClass);
		this.registrar = registrar;
	}

	@Override
	public final void onEvent(TimerEvent event) {
		registrar.register(registrar.context);
	}


}
