// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.ExceptionReporter (the
// uncaught-exception handler EasyTracker installs).
package com.google.analytics.tracking.android;

/**
 * Sends an uncaught exception as a fatal exception hit, then hands it on to the handler that was
 * installed before. Without a parser the description is the exception's class name.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler original;
    private ExceptionParser parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original) {
        this.tracker = tracker;
        this.original = original;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = parser != null ? parser.getDescription(thread.getName(), throwable)
                : throwable.getClass().getSimpleName();
        tracker.sendException(description, true);
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
