/*
 * Copies each location event's latitude, longitude and source into ConnectionManager fields and
 * logs them.
 */
package com.ValvoZa.ZainPass.Wlan;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.LocationEvent;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class LocationEventListener2 extends EventListener {

	final ConnectionManager owner;

	LocationEventListener2(ConnectionManager connectionManager, Class eventClass) {
		super(eventClass);
		owner = connectionManager;
	}

	public final void onEvent(LocationEvent locationevent) {
		owner.locationPrimary = locationevent.getLat();
		owner.locationSecondary = locationevent.getLong();
		String provider = locationevent.getProvider();
		// Only a provider equal to GPS, ignoring case, counts as GPS; any other provider,
		// including null, is stored as Other.
		if (provider != null && provider.equalsIgnoreCase("GPS"))
			owner.locationExtra = "GPS";
		else
			owner.locationExtra = "Other";
		DebugLog
				.info("OM.ConnectionMgr", "OnNet onLocationChanged mLat: "
						+ owner.locationPrimary
						+ ", mLong: " + owner.locationSecondary
						+ ", mSource: " + owner.locationExtra);
	}

	@Override
	public final void onEvent(Event event) {
		// The cast expects a LocationEvent, so the listener must be registered only for that event
		// class.
		onEvent((LocationEvent) event);
	}
}
