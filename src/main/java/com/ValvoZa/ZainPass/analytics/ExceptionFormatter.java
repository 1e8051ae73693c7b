/*
 * Formats an uncaught exception for analytics crash reports as the thread name plus the full
 * printed stack trace. An example is "Thread: main, Exception: java.lang.NullPointerException"
 * followed by the frame lines.
 */
package com.ValvoZa.ZainPass.analytics;

import com.google.analytics.tracking.android.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionFormatter implements ExceptionParser
{
	@Override
	public final String getDescription(String threadName, Throwable throwable)
	{
		Object formatArgs[] = new Object[2];
		formatArgs[0] = threadName;
		StringWriter stringwriter = new StringWriter();
		PrintWriter printwriter = new PrintWriter(stringwriter);
		// printStackTrace writes the class, message, frames and causes into the StringWriter.
		throwable.printStackTrace(printwriter);
		String stackTrace = stringwriter.toString();
		printwriter.close();
		formatArgs[1] = stackTrace;
		return String.format("Thread: %s, Exception: %s", formatArgs);
	}
}
