package com.ValvoZa.ZainPass.Wlan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;

final class SystemEventReceiver extends BroadcastReceiver {

	final ConnectionManager owner;

	SystemEventReceiver(ConnectionManager connectionManager) {
		owner = connectionManager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String s = intent.getAction();
		if (s == null) {
			DebugLog.info("OM.ConnectionMgr",
					"no action specified in the intent");
			return;
		}
		DebugLog
				.info("OM.ConnectionMgr", (new StringBuilder())
						.append("Received intent ").append(s).toString());
		// Reinitialises the authenticator with the client id just saved in preferences.
		if (s.equals("com.ValvoZa.ZainPass.ClientIDReceived")) {
			ApplicationPrefs applicationprefs;
			applicationprefs = ApplicationPrefs.getInstance(context);
			owner.ixvirioAuthenticator
					.initialize(applicationprefs.getValidClientId());
			return;
		}
		if (s.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			ConnectionManager.access$600(owner, context);
			return;
		}
		if (s.equals("android.intent.action.SCREEN_ON")) {
			// On screen on, scan immediately and restart traffic polling.
			owner.wifiManager.startScan();
			owner.wakeTestConnection();
			owner.connectionEventRecorder.onScreenStateChanged(true);
			owner.messageHandler.pollTrafficStats();
			return;
		}
		if (s.equals("android.intent.action.SCREEN_OFF")) {
			// When auto-connect is forced, scanning continues at the long poll interval with the
			// screen off; otherwise it stops.
			if (owner.autoConnectForced)
				owner.wifiManager.startScanCycle(owner.longPollSeconds);
			else
				owner.wifiManager.stopScan();
			owner.connectionEventRecorder.onScreenStateChanged(false);
			owner.messageHandler.stopPollingTrafficStats();
			return;
		}
		if (s.equals("android.intent.action.ACTION_SHUTDOWN"))
			owner.usageHelper.writeCounters();
	}
}
