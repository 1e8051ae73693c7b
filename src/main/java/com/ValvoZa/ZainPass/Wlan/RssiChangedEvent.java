/*
 * Carries one RSSI value as a parcelable broadcast event, parcelled as a single int.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.ValvoZa.ZainPass.broadcast.BroadcastEvent;

public class RssiChangedEvent implements Parcelable, BroadcastEvent {
	private int rssi;

	public static final Parcelable.Creator CREATOR = new RssiChangedEventCreator();

	public RssiChangedEvent(int rssi) {
		super();
		this.rssi = rssi;
	}

	/**
	 * Reads the int written by writeToParcel.
	 */
	public RssiChangedEvent(Parcel in) {

		rssi = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public Intent getIntent() {
		// The full class name serves as the intent action, the "class-name" extra and the key
		// under which the event itself is stored.
		String sClassName = RssiChangedEvent.class.getName();
		Intent intent = new Intent(sClassName);
		intent.putExtra("class-name", sClassName);
		intent.putExtra(sClassName, this);
		return intent;
	}

	public int getRssi() {
		return rssi;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(rssi);
	}

}
