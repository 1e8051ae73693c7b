/*
 * Runs on the helper's handler and unregisters the helper from the shared client's location
 * updates.
 */
package com.ValvoZa.ZainPass.Util;

final class RemoveUpdatesTask implements Runnable
{
	final LocationHelper owner;

	RemoveUpdatesTask(LocationHelper owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		LocationHelper.locationClient.removeLocationUpdates(owner);		
	}
}
