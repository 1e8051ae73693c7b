/*
 * Forwards the integer "results" extra of each login-complete broadcast to the owning
 * DSAuthenticator's callback, using 0 when the extra is absent; other actions are only logged.
 */
package com.ValvoZa.ZainPass.Auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class DSLoginReceiver extends BroadcastReceiver{

	/**
	 * The authenticator whose constructor registered this receiver.
	 */
	final DSAuthenticator authenticator;

	DSLoginReceiver(DSAuthenticator dsAuthenticator){
		super();
		authenticator = dsAuthenticator;
	}

	@Override
	public final void onReceive(Context context, Intent intent){

		String action = intent.getAction();
		DebugLog.i(DSAuthenticator.logTag, hashCode() + "onReceive: " + intent.getAction());

		if(action.equals("com.iPass.intent.DSLoginComplete")){
			int errCode = intent.getIntExtra("results", 0);
			DebugLog.i(DSAuthenticator.logTag, "EXTRA_LOGIN_RESULT: " + errCode);
			authenticator.callback.dsAuthenticatorCallback(errCode);
		}
	}
}
