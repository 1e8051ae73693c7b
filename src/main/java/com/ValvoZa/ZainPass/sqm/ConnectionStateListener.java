/*
 * Forwards network state changes to SQMConnectionHelper: each ONLINE event triggers
 * sendConnectionRecords for the helper passed in, and every other state is ignored.
 */
package com.ValvoZa.ZainPass.sqm;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;
import com.ValvoZa.ZainPass.Wlan.ConnectionState;

final class ConnectionStateListener extends EventListener {
    final SQMConnectionHelper connectionHelper;

    ConnectionStateListener(SQMConnectionHelper connectionHelper, Class<NetworkStateEvent> eventClass) {
        super(eventClass);
        this.connectionHelper = connectionHelper;
    }

    public void onEvent(NetworkStateEvent event) {
        if (event.getState() == ConnectionState.ONLINE) {
            SQMConnectionHelper.sendConnectionRecords(connectionHelper);
        }
    }

    @Override
    public final void onEvent(Event event) {
        onEvent((NetworkStateEvent) event);
    }
}
