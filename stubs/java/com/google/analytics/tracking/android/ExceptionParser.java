// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.ExceptionParser.
package com.google.analytics.tracking.android;

/** Turns an uncaught exception into the description reported with it. */
public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
