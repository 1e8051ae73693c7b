/*
 * Click handler for the cancel button of the geocoding retry dialog; it cancels the dialog and
 * never reads the stored geocoder.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;

final class GeocodingCancelClickListener implements
		android.content.DialogInterface.OnClickListener {

	final AddressGeocoder geocoder;

	@Override
	public final void onClick(DialogInterface dialoginterface, int which) {

		dialoginterface.cancel();
	}

	GeocodingCancelClickListener(AddressGeocoder geocoder) {
		this.geocoder = geocoder;
	}
}
