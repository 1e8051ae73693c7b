package com.ValvoZa.ZainPass.Update;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.LocationEvent;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * A class to isolate the EventListener derivation from the ProvisionManager.
 * It stores the reported location in the ProvisionManager.
 */
final class ProvisionLocationListener extends EventListener
{
    /**
     * Stores the latitude and longitude of a location event.
     */
    public final void onEvent(LocationEvent locationEvent)
    {
       // Overwrites the last stored location; only the most recent event is kept.
       manager.latitude   = locationEvent.getLat();
       manager.longitude  = locationEvent.getLong();
       
       DebugLog.i(TAG, "mLatitude = " + manager.latitude + ", mLongitude = " + manager.longitude);
    }

    @Override
    public final void onEvent(Event event)
    {
       // The cast assumes this listener is attached only for LocationEvent, matching its
       // constructor's event class.
       onEvent((LocationEvent) event);
    }
    /**
     * @param m - The ProvisionManager that receives the location.
     * @param e - The event class to listen for.
     */
    ProvisionLocationListener(ProvisionManager m, Class e)
    {
       super(e);
       manager = m;
    }

    final ProvisionManager  manager;

    private final static String  TAG      = "OM.ProvisionManager";
}
