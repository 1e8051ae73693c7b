/*
 * Action that deactivates and restarts the app through the provisioning manager, then returns true
 * without firing the callback.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Util.App;

final class DeactivateAction extends BaseAction {

	public DeactivateAction(String name, ActionScope scope, StoreOwner owner, boolean sync) {
		super(name, scope, owner, sync);
	}

	@Override
	public final boolean execute(ActionCallback callback) {

		ProvisionManager provisionManager = ProvisionManager.getInstance(App.getContext());
		provisionManager.deactivateAndRestart(true);
		return true;
	}

}
