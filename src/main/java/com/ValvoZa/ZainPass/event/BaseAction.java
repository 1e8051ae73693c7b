/*
 * Shared state for configured actions: a name and scope used for masking, the owning store, the
 * synchronous flag and the aborted flag.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.Wlan.WifiNetwork;

abstract class BaseAction implements Action {

	protected final String name;
	protected final ActionScope scope;
	protected final StoreOwner store;
	protected WifiNetwork network = null;
	private final boolean synchronous;
	/**
	 * Set by NotificationDismissListener when a notification is dismissed without a button;
	 * FirstLaunchAction reads it.
	 */
	protected boolean aborted = false;

	public BaseAction(String name, ActionScope scope, StoreOwner store, boolean isSynchronous) {
		this.name = name;
		this.scope = scope;
		this.store = store;
		this.synchronous = isSynchronous;
	}

	public String getName() {
		return name;
	}

	public ActionScope getScope() {
		return scope;
	}

	public StoreOwner getStore() {
		return store;
	}

	@Override
	public boolean isAborted() {
		return aborted;
	}

	@Override
	public boolean isSynchronous() {
		return synchronous;
	}

	/**
	 * A null callback is allowed, as when an action runs directly from a notification button.
	 */
	protected void onCompleted(ActionCallback callback) {
		if( callback != null ) {
			callback.actionExecuted();
		}
	}

}
