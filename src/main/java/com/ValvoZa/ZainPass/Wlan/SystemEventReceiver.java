/*
 * Dispatches system and app broadcasts to ConnectionManager: client ID arrival, connectivity
 * changes, screen on and off, and shutdown. Each branch returns after its action, and other
 * actions are only logged.
 */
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
		String action = intent.getAction();
		if (action == null) {
			DebugLog.info("OM.ConnectionMgr",
					"no action specified in the intent");
			return;
		}
		DebugLog
				.info("OM.ConnectionMgr", "Received intent " + action);
		if (action.equals("com.ValvoZa.ZainPass.ClientIDReceived")) {
			ApplicationPrefs applicationprefs;
			applicationprefs = ApplicationPrefs.getInstance(context);
			owner.mDSA
					.initialize(applicationprefs.getValidClientId());
			return;
		}
		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			owner.handleConnectivityChange(context);
			return;
		}
		if (action.equals("android.intent.action.SCREEN_ON")) {
			// Screen on resumes the scanning and traffic polling that screen off stopped.
			owner.mWiFiManager.startScan();
			owner.wakeTestConnection();
			owner.autoConnectMgr.onScreenStateChanged(true);
			owner.mHandler.pollTrafficStats();
			return;
		}
		if (action.equals("android.intent.action.SCREEN_OFF")) {
			// With forced auto-connect, scanning continues in a cycle of longPollSeconds while the
			// screen is off; otherwise it stops until screen on.
			if (owner.autoConnectForced)
				owner.mWiFiManager.startScanCycle(owner.longPollSeconds);
			else
				owner.mWiFiManager.stopScan();
			owner.autoConnectMgr.onScreenStateChanged(false);
			owner.mHandler.stopPollingTrafficStats();
			return;
		}
		// Usage counters are saved on shutdown.
		if (action.equals("android.intent.action.ACTION_SHUTDOWN"))
			owner.mUsageHelper.writeCounters();
	}
}
