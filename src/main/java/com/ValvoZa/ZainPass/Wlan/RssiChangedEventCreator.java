/*
 * Parcelable creator that rebuilds an RssiChangedEvent through its Parcel constructor and
 * allocates RssiChangedEvent arrays of the requested size.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.os.Parcel;
import android.os.Parcelable;

final class RssiChangedEventCreator
	implements	Parcelable.Creator
{

	RssiChangedEventCreator()
	{
		super();
	}

	public final RssiChangedEvent createFromParcel(Parcel parcel)
	{
		return new RssiChangedEvent(parcel);
	}

	public final RssiChangedEvent[] newArray(int size)
	{
		return new RssiChangedEvent[size];
	}
}
