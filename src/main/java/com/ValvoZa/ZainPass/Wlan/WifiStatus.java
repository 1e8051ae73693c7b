/*
 * Holds one integer Wi-Fi status, which only the constructor sets.
 */
package com.ValvoZa.ZainPass.Wlan;

public final class WifiStatus 
{
	public WifiStatus(int status)
	{
		wifiStatus = status;
	}
	
	public final int getWifiStatus()
	{
		return wifiStatus;
	}
	
	private int wifiStatus;
}
