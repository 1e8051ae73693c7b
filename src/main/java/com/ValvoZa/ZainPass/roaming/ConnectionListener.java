/*
 * Reacts to network state events for PolicyManager's Wi-Fi session limit. When Wi-Fi goes online,
 * session control starts only if several conditions hold. The connected network's flags must equal
 * 2, its directory record must not force auto-connect, timeouts must be enabled and control must
 * not already be running. When Wi-Fi disconnects, it cancels the alert, marks control as stopped
 * and broadcasts a local session intent with a "disconnect" extra. Other states and non-Wi-Fi
 * types do nothing.
 */
package com.ValvoZa.ZainPass.roaming;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.DirectoryRecord;

final class ConnectionListener extends EventListener
{
    ConnectionListener(PolicyManager policymanager, Class class1)
    {
        super(class1);
        manager = policymanager;
    }

    public final void onEvent(NetworkStateEvent networkstateevent)
    {
        PolicyManager policymanager = manager;
        switch(networkstateevent.getState())
        {
        case ONLINE:
            DebugLog.info("OM.CMPolicyManager", "connection type is ", networkstateevent.getNetworkType());
            if(networkstateevent.getNetworkType().equals("wifi"))
            {
                WifiNetwork wifinetwork = ConnectionManager.getInstance(PolicyManager.appContext).getConnectedNetwork();
                String dirId = wifinetwork.getDirID();
                // A missing directory record counts as no forced auto-connect.
                DirectoryRecord directoryrecord = ConfigManager.getInstance(PolicyManager.appContext).getDirectoryRecord(dirId);
                boolean forcedAutoConnect;
                if(directoryrecord != null)
                    forcedAutoConnect = directoryrecord.getForcedAutoConnect();
                else
                    forcedAutoConnect = false;
                if(wifinetwork.flags == 2 && !forcedAutoConnect)
                {
                    DebugLog.info("OM.CMPolicyManager", "starting wifi session control");
                    // Each getWIFISessionLimit call returns a new SessionLimitController object.
                    // The running check keeps control from being started twice.
                    if(policymanager.getWIFISessionLimit().isTimeoutEnabled() && !policymanager.getWIFISessionLimit().isSessionControlRunning())
                        policymanager.getWIFISessionLimit().startControl(PolicyManager.appContext);
                }
            }
            break;

        case DISCONNECTED:
            if(networkstateevent.getNetworkType().equals("wifi"))
            {
                DebugLog.info("OM.CMPolicyManager", "network disconnected");
                policymanager.getWIFISessionLimit().cancelAlert(PolicyManager.appContext);
                Intent intent = new Intent("com.ValvoZa.ZainPass.intent.Session");
                policymanager.getWIFISessionLimit().setSessionControlRunning(false);
                intent.putExtra("com.ValvoZa.ZainPass.SESSION_LIMIT_EVENT", "disconnect");
                // Sent through LocalBroadcastManager, so only receivers inside this app get it.
                LocalBroadcastManager.getInstance(PolicyManager.appContext).sendBroadcast(intent);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public final void onEvent(Event event)
    {
        // Any other Event type throws ClassCastException on this cast.
        onEvent((NetworkStateEvent) event);
    }

    final PolicyManager manager;
}
