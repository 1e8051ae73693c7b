/*
 * Key handler for the geocoding retry dialog that consumes the search and back keys, so neither
 * key closes the dialog; every other key is passed on.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class GeocodingKeyListener implements
		android.content.DialogInterface.OnKeyListener {

	final AddressGeocoder geocoder;

	@Override
	public final boolean onKey(DialogInterface dialoginterface, int keyCode,
			KeyEvent keyevent) {

		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
			consumed = true;
		else
			consumed = false;
		return consumed;
	}

	GeocodingKeyListener(AddressGeocoder geocoder) {
		this.geocoder = geocoder;
	}
}
