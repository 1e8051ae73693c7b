package com.ValvoZa.ZainPass.Wlan;

import java.util.Comparator;

/**
 * Orders networks by SSID ignoring case; a null SSID on the left throws.
 */
final class SsidComparator	implements	Comparator
{

	final WifiConnectionManager manager;

	SsidComparator(WifiConnectionManager manager1)
	{
		super();
		manager = manager1;
	}

	public final int compare(WifiNetwork wifinetwork, WifiNetwork wifinetwork1)
	{
		return wifinetwork.ssid.compareToIgnoreCase(wifinetwork1.ssid);
	}

	public final int compare(Object obj, Object obj1)
	{
		return compare((WifiNetwork)obj, (WifiNetwork)obj1);
	}
}
