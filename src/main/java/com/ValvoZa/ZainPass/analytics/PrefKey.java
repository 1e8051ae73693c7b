/*
 * Five fixed keys, each tied to a numeric code from 1 to 5 that index() returns.
 */
package com.ValvoZa.ZainPass.analytics;

public enum PrefKey 
{
	USER_PROFILE_ID(1),
	PROFILE_FINDER(2),
	NUM_NETWORKS_EXCLUDED(3),
	NOTIFICATION_STATE(4),
	TAKE_A_TOUR(5);
	
	private PrefKey(int code)
	{
		this.code = code;
	}
	
	public final int index()
	{
		return code;
	}

	private final int code;
}
