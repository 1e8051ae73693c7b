/*
 * Settings-button handler for the providers-disabled dialog; it records on the detector that the
 * user was sent away, readable through wasUserRedirectedToSettings.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.content.Intent;

final class LocationSettingsClickListener implements
		android.content.DialogInterface.OnClickListener {

	final HotspotLocationDetector detector;

	LocationSettingsClickListener(HotspotLocationDetector detector) {
		this.detector = detector;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int which) {
		HotspotLocationDetector detector = this.detector;
		detector.userRedirectedToSettings = true;
		Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
		// 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, which lets the activity start from a
		// context that is not an Activity.
		intent.setFlags(0x10000000);
		detector.context.startActivity(intent);
	}
}
