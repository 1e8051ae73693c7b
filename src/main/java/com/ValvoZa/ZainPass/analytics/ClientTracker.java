/*
 * Static wrappers over the Google Analytics EasyTracker for activity start and stop, events,
 * custom dimensions and the app opt-out. setContext has to run first. It gives the tracker its
 * context, keeps that context for setAppOptOut, and installs ExceptionFormatter when crash
 * reporting goes through ExceptionReporter.
 */
package com.ValvoZa.ZainPass.analytics;

import android.app.Activity;
import android.content.Context;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public final class ClientTracker 
{
	public ClientTracker(){}
	
	public static void sendActivityStart(Activity activity)
	{
		EasyTracker.getInstance().activityStart(activity);
	}
	
	public static void sendActivityStop(Activity activity)
	{
		EasyTracker.getInstance().activityStop(activity);
	}
	
	public static void sendCustomDimension(int index, String value)
	{
		DebugLog.info(tag, "sending custom dimension");
		try
		{
			Tracker tracker = EasyTracker.getTracker();
			// The dimension is set on the tracker and goes out with the view hit sent right after.
			tracker.setCustomDimension(index, value);
			tracker.sendView();
		}
		catch(IllegalStateException illegalstateexception)
		{
			// Failures are only logged, so callers are not interrupted.
			DebugLog.error(tag, illegalstateexception.getMessage());
		}
	}
	
	public static void sendEvent(String category, String action, String label, Long value)
	{
		DebugLog.info(tag, "sending event");
		EasyTracker.getTracker().sendEvent(category, action, label, value);
	}
	
	public static void setAppOptOut(boolean optOut)
	{
		DebugLog.debug(tag, "OptOut=", Boolean.toString(optOut));
		GoogleAnalytics.getInstance(ClientTracker.context).setAppOptOut(optOut);
		// On opt-out the dispatch period is set to -1. On opt-in, queued hits are dispatched at
		// once and the period is then set to 60 seconds.
		if (optOut)
		{
			GAServiceManager.getInstance().setDispatchPeriod(-1);
		}
		else
		{
			GAServiceManager.getInstance().dispatch();
			GAServiceManager.getInstance().setDispatchPeriod(60);
		}
	}
	
	public static void setContext(Context context)
	{
		EasyTracker.getInstance().setContext(context);
		ClientTracker.context = context;
		try
		{
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			// The parser is replaced only when the default handler is Analytics'
			// ExceptionReporter; any other handler is left alone.
			if (handler instanceof ExceptionReporter)
			{
				((ExceptionReporter) handler).setExceptionParser(new ExceptionFormatter());
			}
		}
		catch (Exception exception)
		{
			DebugLog.error(tag, exception.getMessage());
		}
	}
	
	private static String tag = "OM.ClientTracker";
	private static Context context;
}
