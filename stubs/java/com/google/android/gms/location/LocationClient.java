// Stand-in for Google Play services' com.google.android.gms.location.LocationClient (the old fused
// location client), backed by the host's android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Location client over LocationManager: the last known location is the newest one of the enabled
 * providers, and updates come from every enabled provider (GPS only at high accuracy). Connection
 * callbacks are posted to the main looper, as the real client calls back later.
 */
public class LocationClient implements GooglePlayServicesClient {
    private final LocationManager manager;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> updates =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean connected;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        if (connected) {
            return;
        }
        if (manager == null) {
            handler.post(new Runnable() {
                public void run() {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
                }
            });
            return;
        }
        connected = true;
        handler.post(new Runnable() {
            public void run() {
                callbacks.onConnected((Bundle) null);
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /** The newest last known location of the enabled providers, or null. */
    public Location getLastLocation() {
        if (!connected) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        android.location.LocationListener relay = new android.location.LocationListener() {
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        updates.put(listener, relay);
        for (String provider : manager.getProviders(true)) {
            if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    || !LocationManager.GPS_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, request.interval, 0f,
                        relay, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener relay = updates.remove(listener);
        if (relay != null) {
            manager.removeUpdates(relay);
        }
    }
}
