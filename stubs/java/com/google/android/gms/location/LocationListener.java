// Stand-in for Google Play services' com.google.android.gms.location.LocationListener.
package com.google.android.gms.location;

import android.location.Location;

/** Receives the locations requested from a LocationClient. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
