/*
 * Receives Wi-Fi system broadcasts and turns them into state on the owning WifiConnectionManager.
 * It also posts notification codes as WifiNotificationThread runnables to the manager's main
 * handler, where run executes on that handler's thread rather than as a new thread. Network-state
 * changes track association and the connection timeout, supplicant changes detect handshake and
 * authentication failures, and scan results go to updateScanResults. Wi-Fi on/off updates
 * wifiState, and RSSI readings are republished on the EventBus. The previous detailedState and
 * supplicantState are read before being overwritten at the end of their branches, so that order
 * matters.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ValvoZa.ZainPass.broadcast.EventBus;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class WifiBroadcastReceiver extends BroadcastReceiver
{

	final WifiConnectionManager manager;

	WifiBroadcastReceiver(WifiConnectionManager wifiConnectionManager)
	{
		super();
		this.manager = wifiConnectionManager;
	}

	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		WifiInfo wifiInfo = manager.wifiManager.getConnectionInfo();
		// The SSID from the current connection info is used only in the log line below.
		String ssid = WifiNetwork.stripSsidQuotes(wifiInfo.getSSID());
		// Every action except SCAN_RESULTS is logged; SCAN_RESULTS is logged only when the log
		// level is 2.
		if(!action.equals("android.net.wifi.SCAN_RESULTS") || DebugLog.getLogLevel() == 2)
			DebugLog.i("OM.WiFiManager", "received Wi-Fi intent: " + action + " " + ssid);
		if(action.equals("android.net.wifi.STATE_CHANGE"))
		{
			NetworkInfo networkinfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
			String bssid = intent.getStringExtra("bssid");
			NetworkInfo.DetailedState detailedstate = networkinfo.getDetailedState();
			DebugLog.i("OM.WiFiManager", "onNetworkStateChanged" + networkinfo.toString() + " BSSID: " + bssid + " detailed state: " + detailedstate);
			// onConnectionChanged runs for every network-state broadcast, before the switch,
			// including a duplicate CONNECTED.
			manager.onConnectionChanged();
			switch(detailedstate)
			{
			case CONNECTED:
				// Only the first CONNECTED after a disconnect is acted on; associated is cleared
				// again in the DISCONNECTED/FAILED case.
				if(manager.associated)
				{
					DebugLog.i("OM.WiFiManager", "ignoring duplicate CONNECTED state");
					break;
				}
				manager.associated = true;
				// message 2 is the pending connection timeout
				if(manager.scanHandler.hasMessages(2))
				{
					DebugLog.i("OM.WiFiManager", "removing timeout messages");
					manager.scanHandler.removeMessages(2);
				}
				manager.mainHandler.post(new WifiNotificationThread(manager, 12, manager.currentAccessPoint.clone()));
				break;

			case DISCONNECTING:
				manager.mainHandler.post(new WifiNotificationThread(manager, 11, manager.currentAccessPoint.clone()));
				break;

			case DISCONNECTED:
			case FAILED:
				manager.associated = false;
				// Code 24 is posted with the access point taken before the clear() on the next
				// line, while the IP failure notice below is built after it.
				manager.mainHandler.post(new WifiNotificationThread(manager, 24, manager.currentAccessPoint.clone()));
				manager.currentAccessPoint.clear();
				// detailedState still holds the previous state here, so a drop straight from
				// OBTAINING_IPADDR also cancels the timeout and reports code 17.
				if(manager.detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR)
				{
					DebugLog.e("OM.WiFiManager", "ip configuration failed!!");
					manager.scanHandler.removeMessages(2);
					manager.mainHandler.post(new WifiNotificationThread(manager, 17, manager.currentAccessPoint.clone()));
				}
				manager.detailedState = NetworkInfo.DetailedState.IDLE;
				break;

			default:
				break;

			case OBTAINING_IPADDR:
				DebugLog.i("OM.WiFiManager", "obtaining ip address");
				manager.mainHandler.post(new WifiNotificationThread(manager, 10, manager.currentAccessPoint));
				break;
			}
			// Recording the new detailed state last lets the next broadcast compare against it.
			manager.detailedState = detailedstate;
		} else
		if(action.equals("android.net.wifi.SCAN_RESULTS"))
		{
			DebugLog.i("OM.WiFiManager", "received intent SCAN_RESULTS_AVAILABLE_ACTION");
			manager.updateScanResults();
		} else
		if(action.equals("android.net.wifi.supplicant.CONNECTION_CHANGE"))
		{
			DebugLog.i("OM.WiFiManager", String.format("EXTRA_SUPPLICANT_CONNECTED=%s",
				Boolean.toString(intent.getBooleanExtra("connected", true))));
		} else
		if(action.equals("android.net.wifi.supplicant.STATE_CHANGE"))
		{
			// As in the network-state branch, onConnectionChanged runs before the supplicant
			// transition is examined.
			manager.onConnectionChanged();
			SupplicantState supplicantstate = (SupplicantState)intent.getParcelableExtra("newState");
			int supplicantError = intent.getIntExtra("supplicantError", -1);
			DebugLog.i("OM.WiFiManager", String.format("EXTRA_NEW_STATE: Previous=%s, Current=%s EXTRA_SUPPLICANT_ERROR=%d",
				manager.supplicantState.toString(), supplicantstate.toString(), Integer.valueOf(supplicantError)));
			// manager.supplicantState still holds the previous state, which the FOUR_WAY_HANDSHAKE
			// test relies on; it is replaced only at the end of this branch.
			if(supplicantstate == SupplicantState.ASSOCIATED)
			{
				// For a non-802.1X profile, reaching ASSOCIATED cancels the connection timeout;
				// for 802.1X it stays pending through the later steps.
				if(manager.currentAccessPoint.currentRecord != null && !manager.currentAccessPoint.currentRecord.is8021X())
					manager.scanHandler.removeMessages(2);
			} else
			if(supplicantstate == SupplicantState.DISCONNECTED && manager.supplicantState == SupplicantState.FOUR_WAY_HANDSHAKE)
			{
				// dropped during the handshake of a non-802.1X network
				if(manager.currentAccessPoint.currentRecord != null && !manager.currentAccessPoint.currentRecord.is8021X())
				{
					manager.mainHandler.post(new WifiNotificationThread(manager, 29, null));
					manager.currentAccessPoint.clear();
				}
			} else
			if(supplicantError == WifiManager.ERROR_AUTHENTICATING && supplicantstate == SupplicantState.DISCONNECTED)
			{
				DebugLog.e("OM.WiFiManager", "AUTHENTICATION FAILED");
				manager.scanHandler.removeMessages(2);
				manager.mainHandler.post(new WifiNotificationThread(manager, 18, null));
				manager.currentAccessPoint.clear();
			}
			manager.supplicantState = supplicantstate;
		} else
		if(action.equals("android.net.wifi.WIFI_STATE_CHANGED"))
		{
			// Missing extras default to 4, the value of WifiManager.WIFI_STATE_UNKNOWN.
			int wifiState = intent.getIntExtra("wifi_state", 4);
			int previousWifiState = intent.getIntExtra("previous_wifi_state", 4);
			DebugLog.i("OM.WiFiManager", "Received Wi-Fi status changed from " + WifiConnectionManager.getHumanReadableWifiState(previousWifiState) + " to " + WifiConnectionManager.getHumanReadableWifiState(wifiState));
			// The status is posted only when a listener is set, and WifiNotificationThread checks
			// the listener again when it runs.
			if(manager.listener != null)
				manager.mainHandler.post(new WifiNotificationThread(manager, 8, new WifiStatus(wifiState)));
			manager.wifiState = wifiState;
			// Turning Wi-Fi off forgets the current access point and cancels notification id 0.
			if(wifiState == WifiManager.WIFI_STATE_DISABLED)
			{
				manager.currentAccessPoint.clear();
				DebugLog.i("OM.WiFiManager", "WIFI disabled");
				((NotificationManager)manager.context.getSystemService("notification")).cancel(0);
			}
		} else
		if(!action.equals("android.net.wifi.NETWORK_IDS_CHANGED") && action.equals("android.net.wifi.RSSI_CHANGED"))
		{
			// Only RSSI_CHANGED reaches here; the reading defaults to -65 when the extra is
			// missing.
			int rssi = intent.getIntExtra("newRssi", -65);
			DebugLog.i("OM.WiFiManager", "received rssi: " + rssi);
			EventBus.getInstance().broadcast(new RssiChangedEvent(rssi));
		}
	}
}
