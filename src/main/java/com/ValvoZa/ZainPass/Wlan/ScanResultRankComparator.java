package com.ValvoZa.ZainPass.Wlan;

import java.util.Comparator;

/**
 * Orders networks for display; it is not symmetric when both networks are sort-to-top, since each
 * call returns -1.
 */
final class ScanResultRankComparator	implements	Comparator
{

	final WifiConnectionManager manager;

	ScanResultRankComparator(WifiConnectionManager manager1)
	{
		super();
		manager = manager1;
	}

	// Profiles marked sort-to-top first, then higher flags, then stronger signal
	public final int compare(WifiNetwork wifinetwork, WifiNetwork wifinetwork1)
	{
		if(wifinetwork.profileRecord != null && wifinetwork.profileRecord.getSortToTop())
			return -1;
		if(wifinetwork1.profileRecord != null && wifinetwork1.profileRecord.getSortToTop())
			return 1;
		// Higher flags, then higher signal level, sort first, giving a descending order.
		if(wifinetwork.flags < wifinetwork1.flags)
			return 1;
		if(wifinetwork.flags > wifinetwork1.flags)
			return -1;
		if(wifinetwork.signalLevel < wifinetwork1.signalLevel)
			return 1;
		return wifinetwork.signalLevel == wifinetwork1.signalLevel ? 0 : -1;
	}

	public final int compare(Object obj, Object obj1)
	{
		return compare((WifiNetwork)obj, (WifiNetwork)obj1);
	}
}
