/*
 * Sorts WifiNetwork entries alphabetically by SSID, ignoring case. The Object overload casts its
 * arguments so the class works as a raw Comparator.
 */
package com.ValvoZa.ZainPass.Wlan;

import java.util.Comparator;

final class SsidComparator	implements	Comparator
{

	final WifiConnectionManager manager;

	SsidComparator(WifiConnectionManager wifiConnectionManager)
	{
		super();
		manager = wifiConnectionManager;
	}

	public final int compare(WifiNetwork first, WifiNetwork second)
	{
		return first.ssid.compareToIgnoreCase(second.ssid);
	}

	public final int compare(Object first, Object second)
	{
		return compare((WifiNetwork)first, (WifiNetwork)second);
	}
}
