/*
 * Click handler for the retry dialog's try-again button; it reruns the whole lookup, including the
 * connectivity check, a new timer and a new progress dialog.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;

final class GeocodingRetryClickListener implements
		android.content.DialogInterface.OnClickListener {

	final AddressGeocoder geocoder;

	@Override
	public final void onClick(DialogInterface dialoginterface, int which) {

		geocoder.GeocodingLoction();
	}

	GeocodingRetryClickListener(AddressGeocoder geocoder) {
		this.geocoder = geocoder;
	}
}
