/*
 * Key handler for the detecting-location progress dialog: search is swallowed, and back dismisses
 * the dialog and timer, removes helper updates and detaches the event listener, without posting
 * anything to the handler.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LocationProgressKeyListener implements
		android.content.DialogInterface.OnKeyListener {

	final HotspotLocationDetector detector;

	LocationProgressKeyListener(HotspotLocationDetector detector) {
		this.detector = detector;
	}

	@Override
	public final boolean onKey(DialogInterface dialoginterface, int keyCode,
			KeyEvent keyevent) {

		boolean consumed;
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			consumed = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			detector.dismissDetectingGPSProgressBar();
			detector.stopListeningToLocationUpdates();
			detector.unRegisterLocationListener();
			consumed = true;
		} else {
			consumed = false;
		}
		return consumed;
	}
}
