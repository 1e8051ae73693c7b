/*
 * Cancel-button handler for the location retry dialog shown on timeout; it only cancels the
 * dialog, so detection stays stopped.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;

final class LocationCancelClickListener implements
		android.content.DialogInterface.OnClickListener {

	final HotspotLocationDetector detector;

	LocationCancelClickListener(HotspotLocationDetector detector) {
		this.detector = detector;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int which) {

		dialoginterface.cancel();
	}
}
