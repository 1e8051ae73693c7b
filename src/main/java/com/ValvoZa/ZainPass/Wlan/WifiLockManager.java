/*
 * Wraps one WifiManager lock of the given type, created at construction. acquire and release act
 * only when the held state requires it, so repeated calls do not stack. Each returns the state
 * observed afterwards, and both return false when createWifiLock gave null.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.net.wifi.WifiManager;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class WifiLockManager
{

	final WifiConnectionManager manager;
	private final String logTag;
	private WifiManager.WifiLock wifiLock;

	public WifiLockManager(WifiConnectionManager wifiConnectionManager, int lockType)
	{
		super();
		manager = wifiConnectionManager;
		logTag = "OM.WifiLockManager";
		wifiLock = manager.wifiManager.createWifiLock(lockType, "OM.WifiLockManager");
	}

	public final boolean acquire()
	{
		boolean held = false;
		if(wifiLock != null)
		{
			DebugLog.i("OM.WifiLockManager", "Lock :" + wifiLock.toString());
			if(!wifiLock.isHeld())
			{
				DebugLog.i("OM.WifiLockManager", "Acquiring lock");
				wifiLock.acquire();
			}
			held = wifiLock.isHeld();
		}
		DebugLog.i("OM.WifiLockManager", "Lock Acquired? " + held);
		return held;
	}

	public final boolean release()
	{
		boolean released = false;
		if(wifiLock != null)
		{
			DebugLog.i("OM.WifiLockManager", "Lock :" + wifiLock.toString());
			if(wifiLock.isHeld())
			{
				DebugLog.i("OM.WifiLockManager", "Releasing lock");
				wifiLock.release();
			}
			// Reports true whenever the lock ends up not held, including when it was never held.
			released = !wifiLock.isHeld();
		}
		DebugLog.i("OM.WifiLockManager", "Lock Released? " + released);
		return released;
	}
}
