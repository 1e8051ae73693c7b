/*
 * Skip-button handler for the providers-disabled dialog; it posts SKIP_PRESSED with no payload to
 * the detector's handler, which is null under the two-argument constructor.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;

final class LocationSkipClickListener implements
		android.content.DialogInterface.OnClickListener {

	final HotspotLocationDetector detector;

	LocationSkipClickListener(HotspotLocationDetector detector) {
		this.detector = detector;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int which) {
		detector.handler.sendEmptyMessage(HotspotEventType.SKIP_PRESSED.ordinal());
	}
}
