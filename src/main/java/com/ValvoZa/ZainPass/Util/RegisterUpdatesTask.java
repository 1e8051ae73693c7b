/*
 * Runs on the helper's handler, requesting high-accuracy updates with zero intervals through the
 * shared client, then starting a new five-second timeout that replaces the helper's previous timer
 * reference.
 */
package com.ValvoZa.ZainPass.Util;

import com.google.android.gms.location.LocationRequest;

final class RegisterUpdatesTask implements Runnable
{
	final LocationHelper owner;

	RegisterUpdatesTask(LocationHelper owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
			LocationRequest mLocationRequest = LocationRequest.create();
			mLocationRequest.setFastestInterval(0).setInterval(0).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			LocationHelper.locationClient.requestLocationUpdates(mLocationRequest, owner);
			
			// Timeout Timer
			owner.timeoutTimer = new LocationTimeoutTimer(owner, 5000L, 5000L);
			owner.timeoutTimer.start();
	}
}
