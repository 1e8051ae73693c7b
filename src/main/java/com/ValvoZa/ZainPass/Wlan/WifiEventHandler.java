/*
 * Drives WifiConnectionManager's scan handler. Message 0 is a repeating scan loop, 1 a single
 * scan, and 3 delegates to scheduleScan. Message 2 is the connection timeout, which notifies code
 * 16 and clears the current access point.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.os.Handler;
import android.os.Message;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class WifiEventHandler extends Handler
{

	final WifiConnectionManager manager;

	private WifiEventHandler(WifiConnectionManager wifiConnectionManager)
	{
		super();
		manager = wifiConnectionManager;
	}

	WifiEventHandler(WifiConnectionManager wifiConnectionManager, byte marker)
	{
		// The byte argument is ignored; it only selects this package-visible constructor over the
		// private one.
		this(wifiConnectionManager);
	}

	public final void handleMessage(Message message)
	{
		switch(message.what)
		{
		case 0:
		{
			// Scan loop: scan now and schedule the next round
			int interval = manager.scanIntervalMs;
			// Pending scan messages are cancelled before rescheduling; with Wi-Fi disabled the
			// loop ends here because no new message 0 is sent.
			manager.cancelScanMessages();
			if(!manager.wifiManager.isWifiEnabled())
			{
				DebugLog.i("OM.WiFiManager", "scanLoop ignored: WiFi is disabled");
				break;
			}
			manager.requestScan();
			manager.scanHandler.sendEmptyMessageDelayed(0, interval);
			break;
		}
		case 1:
			manager.requestScan();
			break;
		case 2:
			DebugLog.i("OM.WiFiManager", "connection timeout !!");
			manager.mainHandler.post(new WifiNotificationThread(manager, 16, null));
			manager.currentAccessPoint.clear();
			break;
		case 3:
			manager.scheduleScan();
			break;
		default:
			break;
		}
	}
}
