/*
 * Action that either reports the pending pre-connect network as a scan event or, when no such
 * network exists, requests a connection to a scanned network whose SSID matches the configured
 * one.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.NetworkScanEvent;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;

import java.util.Iterator;

final class ConnectAction extends BaseAction {

	private String ssid = null;

	public ConnectAction(String name, ActionScope scope, StoreOwner owner, boolean isSynchronous, String ssid) {
		super(name, scope, owner, isSynchronous);
		this.ssid = ssid;
	}

	@Override
	public final boolean execute(ActionCallback callback) {

		ConnectionManager manager = ConnectionManager.getInstance(App.getContext());
		// Set by handlePreconnectEvent and held weakly, so it may be null here.
		WifiNetwork network = EventActionMgr.getInstance().getNetwork();
		if( network != null ) {
			EventManager.getInstance().dispatchEvent(new NetworkScanEvent(network), 4);
		}
		else if( ssid != null && !manager.isWifiConnectedOrConnecting() ) {
			// Reached only with no pre-connect network and a configured SSID, and only while Wi-Fi
			// is neither connected nor connecting.
			Iterator it = manager.getScanList().iterator();
			while( it.hasNext() ) {
				network = (WifiNetwork) it.next();
				// Scanned SSIDs are compared with their quotes stripped, and only the first match
				// is requested.
				if( WifiNetwork.stripSsidQuotes(network.ssid).equals(ssid) ) {
					manager.connectRequest(network);
					break;
				}
			}
		}
		return true;
	}
}
