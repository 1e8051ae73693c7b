/*
 * Orders WifiNetwork entries for a ranked list. The Object overload casts both arguments, so the
 * class can serve as a raw Comparator. The stored manager reference is not read here.
 */
package com.ValvoZa.ZainPass.Wlan;

import java.util.Comparator;

final class ScanResultRankComparator	implements	Comparator
{

	final WifiConnectionManager manager;

	ScanResultRankComparator(WifiConnectionManager wifiConnectionManager)
	{
		super();
		manager = wifiConnectionManager;
	}

	// Profiles marked sort-to-top first, then higher flags, then stronger signal
	public final int compare(WifiNetwork first, WifiNetwork second)
	{
		if(first.profileRecord != null && first.profileRecord.getSortToTop())
			return -1;
		if(second.profileRecord != null && second.profileRecord.getSortToTop())
			return 1;
		// Returning 1 when first has fewer flags places larger flag values earlier: flags 3
		// against 1 gives -1, so the 3 sorts first, and signal level decides the same way.
		if(first.flags < second.flags)
			return 1;
		if(first.flags > second.flags)
			return -1;
		if(first.signalLevel < second.signalLevel)
			return 1;
		return first.signalLevel == second.signalLevel ? 0 : -1;
	}

	public final int compare(Object first, Object second)
	{
		return compare((WifiNetwork)first, (WifiNetwork)second);
	}
}
