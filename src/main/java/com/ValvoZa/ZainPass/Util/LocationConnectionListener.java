/*
 * Handles a location connection-result event in order: it stores the result on the App, logs its
 * error code, asks the App's connection manager to connect, and then notifies the App, which can
 * read the stored result by that point.
 */
package com.ValvoZa.ZainPass.Util;

import com.ValvoZa.ZainPass.EventMgr.ConnectionResultEvent;
import com.ValvoZa.ZainPass.EventMgr.EventListener;

final class LocationConnectionListener extends EventListener<ConnectionResultEvent>
{
    final App app;

    LocationConnectionListener(App app, Class<ConnectionResultEvent> cls)
    {
        super(cls);

        this.app = app;
    }

    @Override
    public final void onEvent(ConnectionResultEvent event)
    {
        app.connectionResult = event.getConnectionResult();
        DebugLog.error("OM.App", "Location connectionResult errorCode is: " + app.connectionResult.getErrorCode());
        app.connectionManager.connect();
        app.onLocationConnectionResult();
    }

}
