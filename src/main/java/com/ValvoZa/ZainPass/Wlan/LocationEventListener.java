/*
 * Copies the latitude and longitude of each location event into the FalsePositiveHandler's fields.
 * The handler therefore holds the most recent position reported through the event framework.
 */
package com.ValvoZa.ZainPass.Wlan;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.LocationEvent;

final class LocationEventListener extends EventListener<LocationEvent>
{

	final FalsePositiveHandler manager;

	LocationEventListener(FalsePositiveHandler manager, Class eventClass)
	{
		super(eventClass);
		this.manager = manager;
	}

	public final void onEvent(LocationEvent locationEvent)
	{
		manager.latitude = locationEvent.getLat();
		manager.longitude = locationEvent.getLong();
	}
}
