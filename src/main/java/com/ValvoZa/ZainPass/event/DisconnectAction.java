/*
 * Action that disconnects the currently connected Wi-Fi network; it does nothing when none is
 * connected, and it does not use the callback.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;

final class DisconnectAction extends BaseAction {

	public DisconnectAction(String name, ActionScope scope, StoreOwner owner, boolean sync) {
		super(name, scope, owner, sync);
	}

	@Override
	public final boolean execute(ActionCallback callback) {

		ConnectionManager manager = ConnectionManager.getInstance(App.getContext());
		WifiNetwork wn = manager.getConnectedNetwork();
		if( wn != null ) {
			manager.disconnect(wn);
		}
		return true;
	}
}
