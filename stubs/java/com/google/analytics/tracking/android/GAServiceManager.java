// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.GAServiceManager (hit
// dispatching). There is no analytics server here: hits are kept by Tracker when sent, so nothing
// waits for dispatch.
package com.google.analytics.tracking.android;

/** Dispatch settings: the period (seconds, -1 = no automatic dispatch) is kept. */
public class GAServiceManager {
    private static GAServiceManager instance;
    private volatile int dispatchPeriod = 1800;

    private GAServiceManager() {
    }

    public static synchronized GAServiceManager getInstance() {
        if (instance == null) {
            instance = new GAServiceManager();
        }
        return instance;
    }

    /** Flushes queued hits; Tracker keeps each hit at once, so the queue is always empty. */
    public void dispatch() {
    }

    public void setDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }
}
