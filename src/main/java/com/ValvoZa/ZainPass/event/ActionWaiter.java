/*
 * Callback that wakes one thread waiting on the runner's monitor when an action completes.
 */
package com.ValvoZa.ZainPass.event;

final class ActionWaiter implements ActionCallback {

	final ActionRunner runner;

	ActionWaiter(ActionRunner runner) {
		this.runner = runner;
	}

	@Override
	public final void actionExecuted() {
		synchronized( runner.monitor ) {
			runner.monitor.notify();
		}
	}

}
