/*
 * Single process-wide coordinator for roaming and preconnect policies. initialize stores the app
 * context in a static field that the listeners read and loads the roaming policies. It then swaps
 * in fresh listeners for network state, auth and roaming events and parses each policy file into
 * the policies map through StoreInfoCollector. getPolicyIds turns that map into a query fragment.
 * reinit reloads the files and stops session control when its timeout has been turned off.
 */
package com.ValvoZa.ZainPass.roaming;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.NetworkScanEvent;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.PolicyXmlParser;
import com.ValvoZa.ZainPass.event.EventActionMgr;
import com.ValvoZa.ZainPass.event.EventType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PolicyManager
{
    /**
     * policies and roamingChecker are ready after construction; appContext and the listeners are
     * set only by initialize.
     */
    private PolicyManager()
    {
        policies = null;
        policies = new HashMap();
        roamingChecker = new RoamingController();
    }

    static void dispatchPreconnectEvent(WifiNetwork wifinetwork)
    {
        // If EventActionMgr handles the preconnect event and returns true, no scan event is
        // dispatched. Otherwise a NetworkScanEvent for the network is dispatched with the value 4.
        if(!EventActionMgr.getInstance().handlePreconnectEvent(wifinetwork))
            EventManager.getInstance().dispatchEvent(new NetworkScanEvent(wifinetwork), 4);
    }

    public static PolicyManager getInstance()
    {
        // Created on the first call and shared after that.
        if(instance == null)
            instance = new PolicyManager();
        return instance;
    }

    /**
     * Builds a query fragment such as "&policyid=" followed by policy id, separator and version for each entry,
     * so two entries give "&policyid=AT1&policyid=BT2".
     */
    public final String getPolicyIds()
    {
        StringBuilder stringbuilder = new StringBuilder();
        if(policies != null)
        {
            // HashMap iteration order, so the order of the policyid parts is not fixed.
            for(Iterator iterator = policies.values().iterator(); iterator.hasNext();)
            {
                PolicyEntry policyentry = (PolicyEntry)iterator.next();
                String policyId = policyentry.policyId + policyentry.separator + policyentry.version;
                if(policyId != null && policyId.length() > 0)
                    stringbuilder.append("&policyid=" + policyId);
            }

        }
        DebugLog.info("OM.CMPolicyManager", "Returning policyids= " + stringbuilder.toString());
        return stringbuilder.toString();
    }

    public final SessionLimitController getWIFISessionLimit()
    {
        // A new SessionLimitController on every call.
        return new SessionLimitController();
    }

    public final boolean hasPreconnectPolicies(WifiNetwork wifinetwork)
    {
        // True if the network is roaming or if any OnPreConnect action is configured.
        return roamingChecker.isRoaming(wifinetwork) || EventActionMgr.getInstance().hasActions(EventType.OnPreConnect);
    }

    public final void initialize(Context context)
    {
        // Set first, because the listeners created below read this static context.
        appContext = context;
        roamingChecker.loadPolicies();
        // Earlier listeners are detached first, so a repeated initialize does not leave two of
        // each attached.
        if(connectionListener != null)
            EventManager.getInstance().detachListener(connectionListener);
        if(preconnectListener != null)
            EventManager.getInstance().detachListener(preconnectListener);
        if(preloginListener != null)
            EventManager.getInstance().detachListener(preloginListener);
        connectionListener = new ConnectionListener(this, com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent.class);
        EventManager.getInstance().attachListener(connectionListener);
        preconnectListener = new PreconnectListener(this, com.ValvoZa.ZainPass.EventMgr.NetworkAuthEvent.class);
        EventManager.getInstance().attachListener(preconnectListener);
        preloginListener = new PreloginListener(this, com.ValvoZa.ZainPass.EventMgr.NetworkRoamingEvent.class);
        EventManager.getInstance().attachListener(preloginListener);
        loadPolicyFiles();
    }

    public final boolean isRoaming(WifiNetwork wifinetwork)
    {
        return roamingChecker.isRoaming(wifinetwork);
    }

    public final void loadPolicyFiles()
    {
        // Each listed name is resolved under the profile path; files that do not exist are
        // skipped.
        for(Iterator iterator = ConfigManager.getInstance(App.getContext()).getPolicyFilesList().iterator(); iterator.hasNext();)
        {
            String s = (String)iterator.next();
            try
            {
                File file = new File(ConfigManager.getProfilePath(), s);
                if(file.exists())
                {
                    FileInputStream fileinputstream = null;
                    try
                    {
                        // The parser reports each entry to StoreInfoCollector, which stores it by
                        // key. A later entry with the same key replaces an earlier one, even
                        // across files.
                        fileinputstream = new FileInputStream(file);
                        (new PolicyXmlParser(new StoreInfoCollector(this), s)).readXML(fileinputstream);
                    }
                    catch(Exception exception) { DebugLog.error("OM.CMPolicyManager", "Exception:", exception.getMessage());}
                    finally
                    {
                        // The stream is closed even when parsing throws; a parse error only skips
                        // the rest of this file.
                        if(fileinputstream != null)
                            try
                            {
                                fileinputstream.close();
                            }
                            catch(IOException ioexception) { DebugLog.error("OM.CMPolicyManager", "IOException: ", ioexception.getMessage()); }
                    }
                }
            }
            catch(Exception exception1)
            {
                // Any other exception for this name is printed, and the loop goes on to the next
                // name.
                exception1.printStackTrace();
            }
        }
    }

    public final void reinit()
    {
        // Cleared first so that entries from files no longer listed do not remain.
        policies.clear();
        loadPolicyFiles();
        SessionLimitController sessionlimitcontroller = getWIFISessionLimit();
        // Acts only when timeouts are now disabled but control is still marked as running. In that
        // case the alert is cancelled, control is marked stopped, and a session intent is
        // broadcast without the "disconnect" extra the disconnect path adds.
        if(!sessionlimitcontroller.isTimeoutEnabled() && sessionlimitcontroller.isSessionControlRunning())
        {
            sessionlimitcontroller.cancelAlert(appContext);
            sessionlimitcontroller.setSessionControlRunning(false);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.ValvoZa.ZainPass.intent.Session"));
        }
    }

    /**
     * Static so the listener classes can read it as PolicyManager.appContext; null until
     * initialize runs.
     */
    static Context appContext;
    private static PolicyManager instance = null;
    private EventListener connectionListener;
    /**
     * Maps a policy key to its PolicyEntry; filled by StoreInfoCollector while the files are
     * parsed.
     */
    Map policies;
    private EventListener preconnectListener;
    private EventListener preloginListener;
    RoamingController roamingChecker;
}
