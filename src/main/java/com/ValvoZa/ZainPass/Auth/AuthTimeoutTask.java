/*
 * One-shot timer task: when its AuthTimeoutTimer fires, it logs an error and calls that timer's
 * listener on the Timer's background thread.
 */
package com.ValvoZa.ZainPass.Auth;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.util.TimerTask;

final class AuthTimeoutTask extends TimerTask
{
	final AuthTimeoutTimer owner;
	
	AuthTimeoutTask(AuthTimeoutTimer timer)
	{
		this.owner = timer;
	}
	
	@Override
	public final void run() 
	{
		DebugLog.e("OM.AuthTimeout", "<Auth timeout signalled!!!>");
		owner.listener.onAuthTimeout();		
	}
}
