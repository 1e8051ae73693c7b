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
	
	/**
	 * Custom dimensions are sent along with a view hit; without sendView() the value would not be
	 * sent.
	 */
	public static void sendCustomDimension(int i, String s)
	{
		DebugLog.info(tag, "sending custom dimension");
		try
		{
			Tracker tracker = EasyTracker.getTracker();
			tracker.setCustomDimension(i, s);
			tracker.sendView();
		}
		catch(IllegalStateException illegalstateexception)
		{
			DebugLog.error(tag, illegalstateexception.getMessage());
		}
	}
	
	public static void sendEvent(String s, String s1, String s2, Long aLong)
	{
		DebugLog.info(tag, "sending event");
		EasyTracker.getTracker().sendEvent(s, s1, s2, aLong);
	}
	
	/**
	 * setContext must run first, because this call uses the stored context.
	 */
	public static void setAppOptOut(boolean flag)
	{
		DebugLog.debug(tag, "OptOut=", Boolean.toString(flag));
		GoogleAnalytics.getInstance(ClientTracker.context).setAppOptOut(flag);
		if (flag)
		{
			// A period of -1 stops automatic dispatch while opted out.
			GAServiceManager.getInstance().setDispatchPeriod(-1);
		}
		else
		{
			// On opt-in, queued hits are flushed at once, then dispatch resumes every 60 seconds.
			GAServiceManager.getInstance().dispatch();
			GAServiceManager.getInstance().setDispatchPeriod(60);
		}
	}
	
	public static void setContext(Context context1)
	{
		EasyTracker.getInstance().setContext(context1);
		ClientTracker.context = context1;
		try
		{
			// The formatter is attached only if EasyTracker has already installed its
			// ExceptionReporter as the default handler.
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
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
