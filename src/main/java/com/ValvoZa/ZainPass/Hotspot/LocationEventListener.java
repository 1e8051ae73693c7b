/*
 * Receives LocationEvents from the EventManager for a HotspotLocationDetector and hands the first
 * fix back to it.
 */
package com.ValvoZa.ZainPass.Hotspot;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.LocationEvent;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class LocationEventListener extends EventListener {

	final HotspotLocationDetector detector;

	/**
	 * Stores the coordinates on the detector and detaches this listener, so only the first fix is
	 * handled. It then posts LOCATION_CHANGED with no payload, and readers use getLat and getLong.
	 * It does not dismiss the progress dialog, cancel the timer or remove helper updates.
	 */
	public final void onEvent(LocationEvent locationevent) {
		detector.latitude = locationevent.getLat();
		detector.longitude = locationevent.getLong();
		detector.unRegisterLocationListener();
		DebugLog.i("OM.HotspotDetectCurrentLocation",
				"Hotspot Finder onLocationChanged mLat: " + detector.latitude + ", mLong: " + detector.longitude);
		detector.handler.sendEmptyMessage(HotspotEventType.LOCATION_CHANGED.ordinal());
	}

	@Override
	public final void onEvent(Event event) {
		onEvent((LocationEvent) event);
	}

	LocationEventListener(HotspotLocationDetector detector, Class eventClass) {
		super(eventClass);
		this.detector = detector;
	}

}
