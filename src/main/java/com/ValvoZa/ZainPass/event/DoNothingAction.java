/*
 * Action that does no work; a notification button that maps to no other action also builds this
 * one.
 */
package com.ValvoZa.ZainPass.event;

final class DoNothingAction extends BaseAction {

	public DoNothingAction(String name, ActionScope scope, StoreOwner owner, boolean sync) {
		super(name, scope, owner, sync);
	}

	@Override
	public final boolean execute(ActionCallback callback) {
		return true;
	}

}
