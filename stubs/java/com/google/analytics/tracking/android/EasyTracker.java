// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.EasyTracker (the
// one-tracker helper driven from activities).
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the app's one Tracker. setContext creates it and installs an ExceptionReporter in front of
 * the current default uncaught-exception handler; activityStart sends a view named after the
 * activity class.
 */
public class EasyTracker {
    private static EasyTracker instance;
    private Context context;
    private Tracker tracker;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance() {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /** The tracker; throws IllegalStateException before setContext or activityStart has run. */
    public static Tracker getTracker() {
        EasyTracker easyTracker = getInstance();
        synchronized (easyTracker) {
            if (easyTracker.tracker == null) {
                throw new IllegalStateException("setContext must be called before getTracker");
            }
            return easyTracker.tracker;
        }
    }

    public synchronized void setContext(Context ctx) {
        if (ctx == null || context != null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        tracker = new Tracker();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof ExceptionReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(tracker, current));
        }
    }

    public void activityStart(Activity activity) {
        setContext(activity);
        getTracker().sendView(activity.getClass().getCanonicalName());
    }

    /** Nothing is sent when an activity stops; the tracker stays set up. */
    public void activityStop(Activity activity) {
        setContext(activity);
    }
}
