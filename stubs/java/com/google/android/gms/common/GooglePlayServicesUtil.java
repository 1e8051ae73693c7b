// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (the
// availability check). The stand-in library is always there, so the check reports SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

/** Availability check for Play services. */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** A missing service could be installed by the user; other errors cannot be mended. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }
}
