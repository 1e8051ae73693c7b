package com.ValvoZa.ZainPass.Hotspot;

import android.os.CountDownTimer;

/**
 * One-shot timeout for geocoding; ticks are ignored and only expiry matters.
 */
final class TimeoutTimer extends CountDownTimer
{
    final AddressGeocoder activity;

    public TimeoutTimer(AddressGeocoder activitygeocodingui, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        activity = activitygeocodingui;
    }

    public final void onFinish()
    {
    	// Runs on expiry unless the timer was cancelled first, so callers must cancel it once a
    	// result arrives.
    	activity.displayNoGeocodingFoundDialog();
    	/**
    	 * This method is invoked when the time expires and it displays error dialog for no geocoding info
    	 * 
    	 **/
    }

    public final void onTick(long millisUntilFinished)
    {
    }
}
