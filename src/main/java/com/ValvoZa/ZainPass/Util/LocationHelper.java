/*
 * Obtains one location fix through the Play services LocationClient. The caller connects first;
 * registerUpdates then posts a task that requests high-accuracy updates and starts a five-second
 * timeout. The first fix is rounded, dispatched as a LocationEvent and stops updates, while the
 * timeout stops them if no fix arrives. Register and remove requests run on the handler created
 * with the instance, and the static client is shared with those tasks.
 */
package com.ValvoZa.ZainPass.Util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.ValvoZa.ZainPass.EventMgr.ConnectionResultEvent;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.LocationEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;

// Wraps the Play services location client
public final class LocationHelper implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener
{
	private static LocationHelper instance = null;
	private LocationManager locationManager;
	/**
	 * Static so the update tasks can reach it through the class; it is set in the constructor.
	 */
	static LocationClient locationClient;
	/**
	 * Set by RegisterUpdatesTask and cancelled by onLocationChanged.
	 */
	LocationTimeoutTimer timeoutTimer;
    private String latitude, longitude, provider;
    /**
     * Bound to the looper of the thread that first calls getInstance, so that thread must have
     * one; register and remove tasks run there.
     */
    private Handler handler = new Handler();
    private final int locationTimeout = 1000*5;
	
	private LocationHelper(Context context)
	{
		locationClient = new LocationClient(context, this, this);
		locationManager = (LocationManager) context.getSystemService("location"); 
	}

	public static LocationHelper getInstance(Context context)
	{
		if (instance == null)
		{
			DebugLog.d("OM.LocationHelper", "Created a new instance of LocationHelper");
			instance = new LocationHelper(context);
		}

		return instance;
	}
	
	public final void connect()
	{
		locationClient.connect();
		DebugLog.i("OM.LocationHelper", "LocationClient connect");
	}
	
	public final Location getLastLocation()
    {
        return locationClient.getLastLocation();
    }

    /**
     * True if either GPS or network location is enabled in system settings.
     */
    public final boolean isAnyProviderEnabled() 
    {
    	return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
    
	public final boolean isConnected()
	{
		return locationClient.isConnected();
	}
	
	public final void onConnected(Bundle connectionHint)
	{
		DebugLog.d("OM.LocationHelper", "onConnected()");
	}

	public final void onConnectionFailed(ConnectionResult connectionResult)
	{
		// Connection failures are forwarded as a ConnectionResultEvent and not retried here.
		EventManager.getInstance().dispatchEvent(new ConnectionResultEvent(connectionResult), 3);
	}

	public final void onDisconnected()
	{
		DebugLog.e("OM.LocationHelper", "onDisconnected()");
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		if (location != null)
			latitude = String.valueOf(Math.round(location.getLatitude() * 100000d)/100000d);
		else
			latitude = String.valueOf(0);
		
		if (location != null)
			longitude = String.valueOf(Math.round(location.getLongitude() * 100000d)/100000d);
		else
			longitude = String.valueOf(0);

		if (location != null)
			provider = location.getProvider();
		else
			provider = "unknown";

		EventManager.getInstance().dispatchEvent(new LocationEvent(latitude, longitude, provider), 3);
		DebugLog.i("OM.LocationHelper", "LocationHelper onLocationChanged mLatitude: " + latitude + ", mLongitude: " + longitude + ", mProvider: " + provider);

		// Note: Cancel timer and remove location updates on first location update
		timeoutTimer.cancel();
		removeUpdates();
	}
	
	public void registerUpdates()
	{
		// When disconnected it only starts a connection and registers nothing, so the caller must
		// call again once connected.
		if (isConnected())
		{
			DebugLog.i("OM.LocationHelper", "registerUpdates.");
			handler.post(new RegisterUpdatesTask(this));
	
		}
		else
		{
			DebugLog.e("OM.LocationHelper", "LocationClient is NOT connected, registerUpdates failed. Try to re-connect it!");
			connect();
		}
	}
	
	public void removeUpdates()
	{
		if (isConnected())
		{
			DebugLog.i("OM.LocationHelper", "removeUpdates.");
			handler.post(new RemoveUpdatesTask(this));
		}
		else
		{
			DebugLog.e("OM.LocationHelper", "LocationClient is NOT connected, removeUpdates failed. Try to re-connect it!");
			connect();
		}
	}
}
