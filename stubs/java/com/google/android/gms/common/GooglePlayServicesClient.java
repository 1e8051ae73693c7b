// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesClient (the
// old client interface) and its ConnectionCallbacks / OnConnectionFailedListener callbacks.
package com.google.android.gms.common;

import android.os.Bundle;

/** A client that connects to Play services; LocationClient is one. */
public interface GooglePlayServicesClient {
    void connect();

    boolean isConnected();

    /** Told when the client has connected, or has been disconnected. */
    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    /** Told when a connection attempt fails. */
    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
