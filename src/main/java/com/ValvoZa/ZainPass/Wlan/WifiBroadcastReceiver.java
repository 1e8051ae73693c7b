package com.ValvoZa.ZainPass.Wlan;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;

import com.ValvoZa.ZainPass.broadcast.EventBus;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Turns Wi-Fi system broadcasts into manager state changes and listener notifications.
 */
final class WifiBroadcastReceiver extends BroadcastReceiver
{

	final WifiConnectionManager manager;

	WifiBroadcastReceiver(WifiConnectionManager manager1)
	{
		super();
		this.manager = manager1;
	}

	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		WifiInfo wifiInfo = manager.wifiManager.getConnectionInfo();
		String ssid = WifiNetwork.stripSsidQuotes(wifiInfo.getSSID());
		// Scan results arrive often, so they are only logged when the log level is 2.
		if(!action.equals("android.net.wifi.SCAN_RESULTS") || DebugLog.getLogLevel() == 2)
			DebugLog.i((new StringBuilder()).append("OM.").append("WiFiManager").toString(), (new StringBuilder()).append("received Wi-Fi intent: ").append(action).append(" ").append(ssid).toString());
		if(action.equals("android.net.wifi.STATE_CHANGE"))
		{
			WifiConnectionManager wifimanager = manager;
			NetworkInfo networkinfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
			String bssid = intent.getStringExtra("bssid");
			NetworkInfo.DetailedState detailedstate = networkinfo.getDetailedState();
			DebugLog.i((new StringBuilder()).append("OM.").append("WiFiManager").toString(), (new StringBuilder()).append("onNetworkStateChanged").append(networkinfo.toString()).append(" BSSID: ").append(bssid).append(" detailed state: ").append(detailedstate).toString());
			wifimanager.onConnectionChanged();
			switch(detailedstate)
			{
			case CONNECTED:
				// A repeated CONNECTED broadcast is ignored so listeners are told of each
				// association once.
				if(wifimanager.associated)
				{
					DebugLog.i((new StringBuilder()).append("OM.").append("WiFiManager").toString(), "ignoring duplicate CONNECTED state");
					break;
				}
				wifimanager.associated = true;
				// message 2 is the pending connection timeout
				if(wifimanager.scanHandler.hasMessages(2))
				{
					DebugLog.i((new StringBuilder()).append("OM.").append("WiFiManager").toString(), "removing timeout messages");
					wifimanager.scanHandler.removeMessages(2);
				}
				// A clone is posted because the current access point is cleared on disconnect
				// before the posted notification may run.
				wifimanager.mainHandler.post(new WifiNotificationThread(manager, 12, wifimanager.currentAccessPoint.clone()));
				break;

			case DISCONNECTING:
				wifimanager.mainHandler.post(new WifiNotificationThread(manager, 11, wifimanager.currentAccessPoint.clone()));
				break;

			case DISCONNECTED:
			case FAILED:
				wifimanager.associated = false;
				wifimanager.mainHandler.post(new WifiNotificationThread(manager, 24, wifimanager.currentAccessPoint.clone()));
				// Cleared after the clone is taken, so the disconnect notification still carries
				// the old network.
				wifimanager.currentAccessPoint.clear();
				// Uses the state from the previous broadcast; losing the link while obtaining an
				// address is reported as an IP configuration failure.
				if(wifimanager.detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR)
				{
					DebugLog.e((new StringBuilder()).append("OM.").append("WiFiManager").toString(), "ip configuration failed!!");
					wifimanager.scanHandler.removeMessages(2);
					wifimanager.mainHandler.post(new WifiNotificationThread(manager, 17, wifimanager.currentAccessPoint.clone()));
				}
				wifimanager.detailedState = NetworkInfo.DetailedState.IDLE;
				break;

			default:
				break;

			case OBTAINING_IPADDR:
				DebugLog.i((new StringBuilder()).append("OM.").append("WiFiManager").toString(), "obtaining ip address");
				// Unlike the other cases this passes the live object, so later changes to it are
				// visible to the listener.
				wifimanager.mainHandler.post(new WifiNotificationThread(manager, 10, wifimanager.currentAccessPoint));
				break;
			}
			// Recorded after the switch so the cases above compare against the previous state.
			wifimanager.detailedState = detailedstate;
		} else
		if(action.equals("android.net.wifi.SCAN_RESULTS"))
		{
			DebugLog.i((new StringBuilder()).append("OM.").append("WiFiManager").toString(), "received intent SCAN_RESULTS_AVAILABLE_ACTION");
			manager.updateScanResults();
		} else
		if(action.equals("android.net.wifi.supplicant.CONNECTION_CHANGE"))
		{
			DebugLog.i((new StringBuilder()).append("OM.").append("WiFiManager").toString(), String.format("EXTRA_SUPPLICANT_CONNECTED=%s", new Object[] {
				Boolean.toString(intent.getBooleanExtra("connected", true))
			}));
		} else
		if(action.equals("android.net.wifi.supplicant.STATE_CHANGE"))
		{
			manager.onConnectionChanged();
			SupplicantState supplicantstate = (SupplicantState)intent.getParcelableExtra("newState");
			int supplicantError = intent.getIntExtra("supplicantError", -1);
			DebugLog.i((new StringBuilder()).append("OM.").append("WiFiManager").toString(), String.format("EXTRA_NEW_STATE: Previous=%s, Current=%s EXTRA_SUPPLICANT_ERROR=%d", new Object[] {
				manager.supplicantState.toString(), supplicantstate.toString(), Integer.valueOf(supplicantError)
			}));
			// Association ends the connection timeout only for non-802.1X networks, which still
			// have authentication to finish.
			if(supplicantstate == SupplicantState.ASSOCIATED)
			{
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
			if(supplicantError == 1 && supplicantstate == SupplicantState.DISCONNECTED)
			{
				DebugLog.e((new StringBuilder()).append("OM.").append("WiFiManager").toString(), "AUTHENTICATION FAILED");
				manager.scanHandler.removeMessages(2);
				manager.mainHandler.post(new WifiNotificationThread(manager, 18, null));
				manager.currentAccessPoint.clear();
			}
			manager.supplicantState = supplicantstate;
		} else
		if(action.equals("android.net.wifi.WIFI_STATE_CHANGED"))
		{
			int wifiState = intent.getIntExtra("wifi_state", 4);
			int previousWifiState = intent.getIntExtra("previous_wifi_state", 4);
			WifiConnectionManager wifimanager1 = manager;
			DebugLog.i((new StringBuilder()).append("OM.").append("WiFiManager").toString(), (new StringBuilder()).append("Received Wi-Fi status changed from ").append(WifiConnectionManager.getHumanReadableWifiState(previousWifiState)).append(" to ").append(WifiConnectionManager.getHumanReadableWifiState(wifiState)).toString());
			if(wifimanager1.listener != null)
				wifimanager1.mainHandler.post(new WifiNotificationThread(manager, 8, new WifiStatus(wifiState)));
			wifimanager1.wifiState = wifiState;
			// State 1 means Wi-Fi disabled; notification 0 is cancelled as well.
			if(wifiState == 1)
			{
				wifimanager1.currentAccessPoint.clear();
				DebugLog.i((new StringBuilder()).append("OM.").append("WiFiManager").toString(), "WIFI disabled");
				((NotificationManager)wifimanager1.context.getSystemService("notification")).cancel(0);
			}
		} else
		if(!action.equals("android.net.wifi.NETWORK_IDS_CHANGED") && action.equals("android.net.wifi.RSSI_CHANGED"))
		{
			// -65 is used when the broadcast carries no RSSI value.
			int rssi = intent.getIntExtra("newRssi", -65);
			DebugLog.i((new StringBuilder()).append("OM.").append("WiFiManager").toString(), (new StringBuilder()).append("received rssi: ").append(rssi).toString());
			EventBus.getInstance().broadcast(new RssiChangedEvent(rssi));
		}
	}
}
