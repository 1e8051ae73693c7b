/*
 * Key handler for the providers-disabled dialog; consuming search and back, with outside touches
 * also disabled, leaves skip or settings as the only way to close it.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LocationSettingsKeyListener implements
		android.content.DialogInterface.OnKeyListener {

	final HotspotLocationDetector detector;

	LocationSettingsKeyListener(HotspotLocationDetector detector) {
		this.detector = detector;
	}

	@Override
	public final boolean onKey(DialogInterface dialoginterface, int keyCode,
			KeyEvent keyevent) {

		boolean consumed;
		if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
			consumed = true;
		else
			consumed = false;
		return consumed;
	}
}
