/*
 * Action that starts a provisioning update through the provisioning manager and returns true at
 * once, without using the callback.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Util.App;

final class UpdateAction extends BaseAction {

	public UpdateAction(String name, ActionScope scope, StoreOwner store, boolean isSynchronous) {
		super(name, scope, store, isSynchronous);
	}

	@Override
	public final boolean execute(ActionCallback callback) {
		ProvisionManager provisionManager = ProvisionManager.getInstance(App.getContext());
		provisionManager.doUpdate();
		return true;
	}

}
