/*
 * Five-second one-shot countdown started by RegisterUpdatesTask; if no fix has cancelled it first,
 * onFinish asks the helper to stop location updates.
 */
package com.ValvoZa.ZainPass.Util;

import android.os.CountDownTimer;

final class LocationTimeoutTimer extends CountDownTimer 
{
	final LocationHelper owner;
	
	public LocationTimeoutTimer(LocationHelper owner, long millisInFuture, long countDownInterval) 
	{
		super(millisInFuture, countDownInterval);
	    this.owner = owner;
	}

	@Override
	public final void onTick(long millisUntilFinished) 
	{
		//Do nothing
	}

	@Override
	public final void onFinish() 
	{
		DebugLog.e("OM.LocationHelper", "registerUpdates timer out, removeUpdates");
		owner.removeUpdates();
	}
}
