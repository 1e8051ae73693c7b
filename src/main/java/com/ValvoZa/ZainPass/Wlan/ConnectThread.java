/*
 * Runs one Wi-Fi connection attempt on its own thread for a ConnectionManager, first resetting the
 * manager's auth state to UNKNOWN. If connect fails or throws, it records an error trace, notifies
 * status listeners with -1 and sets the manager back to IDLE.
 */
package com.ValvoZa.ZainPass.Wlan;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class ConnectThread extends Thread
{
	public ConnectThread(ConnectionManager connectionManager, WifiNetwork network)
	{
		super();
		owner = connectionManager;
		this.network = network;
	}
	
	@Override
	public final void run()
	{
		try
		{
			owner.setAuthState(AuthState.UNKNOWN);
			if (owner.mWiFiManager.connect(network))
			{
				// On success the manager's state is left as it is.
				return;
			}
		}
		catch (Exception e)
		{
			DebugLog.info("OM.ConnectionMgr", e.toString());
			owner.zrecord.addErrorTrace(e.getMessage(), DebugLog.getStackTraceString(e));
			owner.notifyStatusListener(-1, null);
			owner.mState = ConnectionState.IDLE;
			return;
		}
		owner.zrecord.addErrorTrace("Failed to associate...", "");
		owner.notifyStatusListener(-1, null);
		owner.mState = ConnectionState.IDLE;
	}
	
	final ConnectionManager owner;
	WifiNetwork network;
}
