// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.GoogleAnalytics (the
// library's global settings); here only the app-level opt-out.
package com.google.analytics.tracking.android;

import android.content.Context;

/** Global analytics settings. While the app is opted out, Tracker keeps no hit. */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    static volatile boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }
}
