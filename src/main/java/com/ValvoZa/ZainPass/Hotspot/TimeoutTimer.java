package com.ValvoZa.ZainPass.Hotspot;

import android.os.CountDownTimer;

/**
 * One-shot timeout for geocoding; ticks are ignored and only expiry matters.
 */
final class TimeoutTimer extends CountDownTimer
{
    final AddressGeocoder geocoder;

    public TimeoutTimer(AddressGeocoder geocoder, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.geocoder = geocoder;
    }

    public final void onFinish()
    {
    	// Runs on expiry unless the timer was cancelled first, so callers must cancel it once a
    	// result arrives.
    	geocoder.displayNoGeocodingFoundDialog();
    	/**
    	 * This method is invoked when the time expires and it displays error dialog for no geocoding info
    	 * 
    	 **/
    }

    public final void onTick(long millisUntilFinished)
    {
    }
}
