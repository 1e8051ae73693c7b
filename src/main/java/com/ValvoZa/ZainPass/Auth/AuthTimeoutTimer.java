/*
 * Wraps java.util.Timer to signal one authentication timeout: start schedules an AuthTimeoutTask
 * after the configured seconds, and stop cancels it if called before it fires.
 */
package com.ValvoZa.ZainPass.Auth;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.util.Timer;

public final class AuthTimeoutTimer 
{
	/**
	 * Package-private so AuthTimeoutTask can reach the listener through its owner.
	 */
	AuthTimeoutListener listener;
	
	private Timer timer;
	private int timeoutSeconds = 0;
	
	public AuthTimeoutTimer(AuthTimeoutListener l, int seconds)
	{
		listener = l;
		timeoutSeconds = seconds;
	}

	public final void start()
	{
		timer = new Timer();
		// The delay is in milliseconds, so 40 seconds becomes 40000 ms; each start creates a fresh
		// Timer with its own thread.
		timer.schedule(new AuthTimeoutTask(this), timeoutSeconds * 1000);
		DebugLog.i("OM.AuthTimeout", "<Authentication timeout started>");
	}

	public final void stop()
	{
		if(timer == null)
			DebugLog.i("OM.AuthTimeout", "<Authentication timeout stop ignored -timer not set>");
		else
		{
			timer.cancel();		
			timer = null;
			DebugLog.i("OM.AuthTimeout", "<Authentication timeout stopped>");
		}
	}
}
