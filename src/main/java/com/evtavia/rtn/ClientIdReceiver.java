/*
 * Listens for the client-ID broadcast. When the action matches, it asks the shared RtnKeyManager
 * to start an HTTP key exchange; null and other actions are only logged.
 */
package com.evtavia.rtn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * when we receive intent for clientID receiving,then we start the HTTP key
 * exchange mode
 */
final class ClientIdReceiver extends BroadcastReceiver {

    private final RtnKeyManager manager;
    ClientIdReceiver(final RtnKeyManager manager) {
	this.manager = manager;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
	String action = intent.getAction();
	if (action == null) {

	    DebugLog.d(RtnKeyManager.TAG, "null intent action");

	} else {
	    DebugLog.i(RtnKeyManager.TAG, "Received intent: " + action);

	    // This action string must equal the one RtnKeyManager adds to its IntentFilter, or the
	    // exchange is never started from here.
	    if (action.equals("com.ValvoZa.ZainPass.ClientIDReceived")) {
		manager.generateRTNKey(ExchangeMode.HTTP);

	    }
	}
    }

}
