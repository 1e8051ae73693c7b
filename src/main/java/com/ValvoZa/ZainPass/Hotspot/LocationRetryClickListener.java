/*
 * Try-again handler for the location retry dialog; it restarts detection from scratch, re-checking
 * providers and creating a new timer, listener and progress dialog.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;

final class LocationRetryClickListener implements
		android.content.DialogInterface.OnClickListener {

	final HotspotLocationDetector detector;

	LocationRetryClickListener(HotspotLocationDetector detector) {
		this.detector = detector;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int which) {

		detector.detectCurrentLocation();
	}
}
