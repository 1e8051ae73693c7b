package com.ValvoZa.ZainPass.analytics;

import com.google.analytics.tracking.android.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Formats the description reported to analytics as the thread name plus the full stack trace,
 * instead of only the exception class.
 */
public final class ExceptionFormatter implements ExceptionParser
{
	@Override
	public final String getDescription(String s, Throwable throwable)
	{
		Object aobj[] = new Object[2];
		aobj[0] = s;
		StringWriter stringwriter = new StringWriter();
		PrintWriter printwriter = new PrintWriter(stringwriter);
		throwable.printStackTrace(printwriter);
		String s1 = stringwriter.toString();
		// Closing the PrintWriter also closes the StringWriter, which is harmless here because its
		// text has already been read.
		printwriter.close();
		aobj[1] = s1;
		return String.format("Thread: %s, Exception: %s", aobj);
	}
}
