/*
 * Key handler on the location retry dialog; it consumes search and back, so the user must choose
 * try again or cancel, and it passes every other key through.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LocationDialogKeyListener implements
		android.content.DialogInterface.OnKeyListener {

	final HotspotLocationDetector detector;

	LocationDialogKeyListener(HotspotLocationDetector detector) {
		this.detector = detector;
	}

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
}
