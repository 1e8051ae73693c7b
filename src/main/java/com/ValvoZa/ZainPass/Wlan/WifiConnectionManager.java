/*
 * Wraps the platform WifiManager to scan for networks, build a sorted list of WifiNetwork entries,
 * and connect to, disconnect from or forget saved configurations. Call the constructor, then
 * initialize() to register the broadcast receiver, then startScan, startScanCycle or connect.
 * Broadcasts arrive on a private HandlerThread, while scan and timeout timers run as messages on
 * scanHandler. Listener callbacks are posted to the main looper as WifiNotificationThread
 * runnables, and each scan refresh also sends a local ScanResults broadcast. scanList is shared
 * between the scan refresh and getScanList, and both guard it with this object's monitor.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.NetworkSource;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class WifiConnectionManager
{
    private final int baseValue = 0;
    private IntentFilter intentFilter;
    WifiLockManager connectionLock;
    WifiLockManager autoConnectLock;
    // timer-related
    private static final int WHAT_PERIODIC = 0;
    private static final int WHAT_SCAN = 1;
    /**
     * Armed by scheduleConnectTimeout and removed at the start of every connect, so at most one
     * attempt is timed at once.
     */
    private static final int WHAT_CONNECTION_TIMEOUT = 2;
    private static final int WHAT_SCAN_TIMER = 3;
    /**
     * Reset to IDLE when a connect starts and when the associated SSID changes; toString prints
     * it.
     */
    NetworkInfo.DetailedState detailedState = NetworkInfo.DetailedState.IDLE;
    int wifiState = 4;
    SupplicantState supplicantState = SupplicantState.UNINITIALIZED;
    /**
     * Carries the WHAT_* timer messages; WifiEventHandler receives them.
     */
    Handler scanHandler = new WifiEventHandler(this, (byte) 0);
    private WifiConfiguration currentConfig;
    /**
     * Wall-clock millis of the last connect call; isConnectedOrConnecting treats the next 10 s as
     * still connecting.
     */
    private long lastConnectAttempt = 0;
    private final int minRssi = -65;
    /**
     * Holds one WifiNetwork per distinct visible SSID; it is rebuilt only inside synchronized
     * (this).
     */
    private List scanList = new ArrayList();
    private Handler receiverHandler = null;
    /**
     * Started in the constructor; its looper delivers the receiver's broadcasts off the main
     * thread.
     */
    private HandlerThread receiverThread = new HandlerThread("OM.WiFiManagerBcastReceiver");
    Context context;

    WifiNotificationListener listener;

    /**
     * Listener notifications are posted here so they always run on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    WifiManager wifiManager;

    /**
     * Starts as an empty placeholder; onConnectionChanged replaces it only when a different,
     * defined SSID is seen.
     */
    WifiNetwork currentAccessPoint;
    /**
     * Milliseconds between periodic scans; startScanCycle sets it from seconds.
     */
    int scanIntervalMs = 60 * 1000;
    boolean associated = false;
    private BroadcastReceiver wifiReceiver = new WifiBroadcastReceiver(this);
    
    /**
     * Builds a new WifiConfiguration from the access point and registers it. Bit 1 of flags also
     * enables it, and bit 2 also persists it. For example, connect passes 0 (add only) and
     * updatekey passes 1 (add and enable). Returns null if addNetwork fails or a requested step
     * fails, though the network may already be added by then.
     */
    private WifiConfiguration addConfiguration(WifiNetwork accessPt, int flags)
    {
        WifiConfiguration config = new WifiConfiguration();
        WifiConfiguration result = null;
        accessPt.updateWifiConfiguration(config);
        DebugLog.info("OM.WiFiManager","addConfiguration:Updated Configuration " + wifiConfigToString(config, accessPt, App.isDebugBuild(context)));
        int netId = wifiManager.addNetwork(config);

        if (netId != -1) {
            // The id is copied to both the config and the access point, so later enableNetwork
            // calls use the id the platform just assigned.
            config.networkId = netId;
            DebugLog.info("OM.WiFiManager","addConfiguration:Network Id from addNetwork " + config.networkId);
            accessPt.setNetworkId(netId);
            accessPt.setConfigured(true);
            // enable the access point if flags requested
            if ((flags & 1) != 0 && !enableAccessPoint(accessPt, false)) {
                return null;
            }
            // save so the configuration persists
            if ((flags & 2) != 0 && !wifiManager.saveConfiguration()) {
                return null;
            }

            DebugLog.info("OM.WiFiManager","addConfiguration:Returned config " + wifiConfigToString(config, accessPt, App.isDebugBuild(context)));
            result = config;
        }

        return result;
    }

    /**
     * Returns config.toString() for logging. For an 802.1X network with EAP credentials in a
     * release build, each occurrence of the password is replaced by the same number of asterisks
     * (e.g. a 6-character password becomes "******"). In a debug build, or when the password is
     * empty, the text is unchanged.
     */
    private String wifiConfigToString(WifiConfiguration config, WifiNetwork myAccessPt, boolean isDebugBuild) {
        StringBuilder sb = new StringBuilder();
        App.omAssert(context, config != null, "Config is NULL");
        App.omAssert(context, myAccessPt != null, "AccessPt is NULL");

        String configString = config.toString();

        if (myAccessPt.currentRecord.is8021X() && myAccessPt.getEapCred() != null) {
            String password = myAccessPt.getEapCred().getPassword();
            for (int i = 0; i < password.length(); i++) {
                sb.append('*');
            }

            if (!isDebugBuild && password.length() > 0) {
                DebugLog.info("OM.WiFiManager","wifiConfigToString(): Modifying WifiConfiguration.toString() for 802.1x");
                // mask the password literally, it is not a pattern
                configString = configString.replace(password, sb.toString());
            }
        } else {
            DebugLog.info("OM.WiFiManager","wifiConfigToString(): Not an 802.1x network. Returning WifiConfiguration.toString() AS IS");
        }

        return configString;
    }
    
    /**
     * Only one connection timeout can be pending. Directory-sourced 802.1X networks get 60 s and
     * every other network 30 s, counted from the call.
     */
    private void scheduleConnectTimeout(WifiNetwork accessPt) {
        // remove any pending timer first
        scanHandler.removeMessages(WHAT_CONNECTION_TIMEOUT);
        // directory 802.1x networks get twice the time
        if (accessPt.currentRecord != null && accessPt.currentRecord.getSource() == NetworkSource.DIRECTORY && accessPt.currentRecord.is8021X()) {
            scanHandler.sendEmptyMessageDelayed(WHAT_CONNECTION_TIMEOUT, 60000L);
        } else {
            scanHandler.sendEmptyMessageDelayed(WHAT_CONNECTION_TIMEOUT, 30000L);
        }
    }
    
    /**
     * Forgets the configuration rather than only dropping the link: removeNetwork's result is just
     * logged, and the return value is whether saveConfiguration succeeded. A null config returns
     * false without touching the platform.
     */
    private boolean disconnectConfig(WifiConfiguration config) {

        boolean retval = false;

        if (config != null) {
            DebugLog.info("OM.WiFiManager",String.format("disconnect WiFiNetwork %s (%d)", config.SSID, config.networkId));

            // remove the existing record
            DebugLog.info("OM.WiFiManager",String.format("disconnect WiFiNetwork: removeNetwork returned %b %s (%d)", 
                    wifiManager.removeNetwork(config.networkId), config.SSID, config.networkId));
            retval = wifiManager.saveConfiguration();
            DebugLog.info("OM.WiFiManager",String.format("disconnect WiFiNetwork: saveConfiguration returned %b", retval));
        }

        return retval;
    }

    /**
     * With disableOthers true the platform is asked to prefer this network over every other saved
     * one; connect uses false first and true last.
     */
    private boolean enableAccessPoint(WifiNetwork accessPt, boolean disableOthers) {
            DebugLog.info("OM.WiFiManager","NEtwork Id"+ accessPt.networkId);
            return wifiManager.enableNetwork(accessPt.networkId, disableOthers);
    }

    /**
     * Returns the matching saved configuration, or null when none matches or the platform list is
     * unavailable.
     */
    private WifiConfiguration findConfiguration(WifiNetwork accessPt) {
        WifiConfiguration foundConfig = null;

        List configuredAccessPoints = getConfiguredAccessPt();

        // search from the end of the configured list
        for (int i=configuredAccessPoints.size()-1; i >= 0; i--) {
            WifiConfiguration config = (WifiConfiguration)configuredAccessPoints.get(i);
            // Because the scan runs backwards and stops at the first hit, the entry added most
            // recently wins: if ids 3 and 7 both match, the one later in the list is returned.
            if (accessPt.matchesWifiConfiguration(config)) {
                foundConfig = config;
                break;
            }
        }

        return foundConfig;
    }
    
    /**
     * Formats id, SSID, BSSID, priority and status for logs. A status outside the platform's name
     * table is printed as its raw number.
     */
    private static String describeConfig(WifiConfiguration config) {
        
        StringBuilder sb = new StringBuilder();
        sb.append("ID: ").append(config.networkId)
          .append(" SSID: ").append(config.SSID)
          .append(" BSSID: ").append(config.BSSID)
          .append(" PRIO: ").append(config.priority)
          .append(" STATUS: ").append(((config.status < WifiConfiguration.Status.strings.length)?
                                        (Object) WifiConfiguration.Status.strings[config.status]:
                                            (Object) config.status)
                                     );

        return sb.toString();
    }
    
    /**
     * Gives the access point a priority one above every other enabled saved network with a
     * different SSID, then writes it back through updateNetwork. It also records the resulting id
     * and priority in currentConfig, so currentConfig must be set first, as connect does. Returns
     * false only when updateNetwork reports -1; a null network list leaves everything unchanged
     * and returns true.
     */
    private boolean updatePriority(WifiNetwork accessPt) {
        boolean retval = true;
        List configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            int maxPriority = 0;
            Iterator iter = configuredNetworks.iterator();
            WifiConfiguration config;
            while (iter.hasNext()) {
                config = (WifiConfiguration)iter.next();
                // increment priority
                if (config.status != WifiConfiguration.Status.DISABLED &&
                    config.priority >= maxPriority &&
                    !accessPt.isSsidSame(config)) {
                    // Example: other-SSID enabled priorities 3 and 1, a disabled 9 and a same-SSID
                    // 5 give 3 >= 0 → 4, then 1 < 4 is skipped, so the result is 4.
                    maxPriority = config.priority + 1;
                }
            }
            // set this one the highest priority 
            config = new WifiConfiguration();
            config.networkId = accessPt.networkId;
            config.priority = maxPriority;
            int result =  wifiManager.updateNetwork(config);
            currentConfig.networkId = result;
            currentConfig.priority = maxPriority;
            if (result == -1) {
                DebugLog.error("OM.WiFiManager",String.format("FAILED TO UPDATE NETWORK ID %d TO WITH PRIORITY %d", config.networkId, config.priority));
                retval = false;
            }
        }

        return retval;

    }

    public static int calculateSignalLevel(int rssi, int numLevels) {
        return WifiManager.calculateSignalLevel(rssi, numLevels);
    }

    /**
     * Derives a label from the saved configuration of the current link. Key management NONE gives
     * WEP when shared auth is allowed and Open otherwise. WPA_PSK gives WPA2 with RSN, WPA with
     * WPA, and Open otherwise. WPA_EAP gives EAP and IEEE8021X gives 8021X. With no link or no
     * matching config the result is Open.
     */
    private String getCurrentSecurity() {
        String result = "Open";

        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            int networkId = info.getNetworkId();
            if (networkId != -1) {
                WifiConfiguration config = getWifiConfig(networkId);
                if (config != null) {
                    if ( config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE) ) {
                        result = (config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED)?
                                   "WEP" : "Open");
                    } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                        result = (config.allowedProtocols.get(WifiConfiguration.Protocol.RSN)? "WPA2": 
                                   config.allowedProtocols.get(WifiConfiguration.Protocol.WPA)? "WPA" : "Open");
                    } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ) {
                        result = "EAP";
                    } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                        result = "8021X";
                    }
                }
            }
        }

        return result;
    }

    /**
     * Rebuilds scanList from the latest platform results under the monitor and notifies
     * afterwards, outside the lock. A null result list leaves the old list in place and sends no
     * notification or broadcast.
     */
    final void updateScanResults() {
        synchronized (this) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults == null) {
                DebugLog.error("OM.WiFiManager","getScanResults returned null");
                return;
            } else {
                // Cleared before refilling, so readers of getScanList see either the old or the
                // new list, never a mix.
                scanList.clear();

                List uniqueNetworks = new ArrayList();
                Iterator iterator;
                
                if (scanResults.size()  >= 0) {
                    iterator = scanResults.iterator();
                    while (iterator.hasNext()) {
                        ScanResult scanResult = (ScanResult) iterator.next();
                        
                        // Hidden SSIDs (null or empty) are skipped, and only the first result per
                        // SSID is kept, so a second access point with the same name is dropped.
                        if (!StringUtils.isNullOrEmpty(scanResult.SSID) && uniqueNetworks.contains(scanResult.SSID) == false) {
                            // add
                            WifiNetwork newNetwork = new WifiNetwork();
                            newNetwork.updateFromScanResult(scanResult);
                            // The UI level uses 4 buckets of the platform's signal scale.
                            newNetwork.setUISignalLevel(calculateSignalLevel(newNetwork.signalLevel, 4));

                            // The directory record must be loaded before the access-type lookups,
                            // because both read currentRecord.
                            newNetwork.loadDirectoryRecord(context);
                            newNetwork.flags = ConnectionManager.getAccessType(newNetwork.currentRecord);
                            newNetwork.version = ConnectionManager.getAltAccessType(newNetwork.currentRecord);

                            newNetwork.profileRecord = ConfigManager.getInstance(context).getCMPolicy(scanResult.SSID);
                            // Networks whose policy sets do-not-show are left out of the list and
                            // also out of the SSID set, so a later result with that SSID is
                            // checked again.
                            if (newNetwork.profileRecord == null || newNetwork.profileRecord.getDoNoShow() == false) {
                                scanList.add(newNetwork);

                                uniqueNetworks.add(scanResult.SSID);
                            }
                        }
                    }
                }

                // report
                if (isConnected(null)) {
                    // Reached only when isConnected(null) is true, which already required non-null
                    // connection info.
                    WifiInfo info = wifiManager.getConnectionInfo();
                    DebugLog.info("OM.WiFiManager",String.format("%d/%d networks/unique - associated to [%s rssi=%d]",
                            scanResults.size(),
                            scanList.size(),
                            info.getSSID(),
                            info.getRssi()));
                } else {
                    DebugLog.info("OM.WiFiManager",String.format("scanned %d/%d networks/unique", scanResults.size(), scanList.size()));
                }
            }
        }
        // callback
        if (listener != null) {
            // The notification is posted to the main looper, so the listener runs after this
            // method returns.
            mainHandler.post(new WifiNotificationThread(this, 0, null));
        }

        // Sent on every successful refresh, whether or not a listener is set.
        Intent i = new Intent("com.ValvoZa.ZainPass.intent.ScanResults");
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
    
    /**
     * Maps a WifiManager WIFI_STATE_* value to its constant name for logs; any other value gives
     * "Some other state!".
     */
    public static String getHumanReadableWifiState(int wifistate){

        String status = "Some other state!";

        switch (wifistate){
             case WifiManager.WIFI_STATE_DISABLING:
                  status = "WIFI_STATE_DISABLING";
                  break;
             case WifiManager.WIFI_STATE_DISABLED:
                  status = "WIFI_STATE_DISABLED";
                  break;
             case WifiManager.WIFI_STATE_ENABLING:
                  status = "WIFI_STATE_ENABLING";
                  break;
             case WifiManager.WIFI_STATE_ENABLED:
                  status = "WIFI_STATE_ENABLED";
                  break;
             case WifiManager.WIFI_STATE_UNKNOWN:
                  status = "WIFI_STATE_UNKNOWN";
                  break;
        }
       
        return status;
    }
    
    /**
     * Notifies the listener before asking the platform to scan. A failed startScan is only logged;
     * results arrive later via the scan-results broadcast.
     */
    final void requestScan() {
        synchronized (this) {
            if (listener != null) {
                mainHandler.post(new WifiNotificationThread(this, 1, null));
            }
            if (!wifiManager.startScan()) {
                DebugLog.error("OM.WiFiManager", "scan request FAILED");
            } else {
                DebugLog.info("OM.WiFiManager", "scan request succeeded");
            }
        }
    }

    private Comparator rssiComparator = new ScanResultRankComparator(this);
    private Comparator ssidComparator = new SsidComparator(this);
    /**
     * getScanList sorts with this comparator, which starts as the rank comparator.
     */
    private Comparator sortComparator = rssiComparator;
    
    /**
     * Creating the manager starts the receiver thread and blocks in getLooper until that thread's
     * looper exists. No broadcasts arrive until initialize() registers the receiver.
     */
    public WifiConnectionManager(Context appContext, WifiNotificationListener listener) {
        DebugLog.info("OM.WiFiManager", String.format("constructor %d", this.hashCode()));
        this.context = appContext;
        this.listener = listener;
        wifiManager = (WifiManager)  context.getSystemService(Context.WIFI_SERVICE);
        currentAccessPoint = new WifiNetwork("", "", "", 0, 0d);
        receiverThread.start();
        Looper looper = receiverThread.getLooper();
        receiverHandler = new Handler(looper);
    }
    
    /**
     * Removes the one-shot scan, periodic and scan-timer messages; any pending connection timeout
     * is left alone.
     */
    final void cancelScanMessages() {
        scanHandler.removeMessages(WHAT_SCAN);
        scanHandler.removeMessages(WHAT_PERIODIC);
        scanHandler.removeMessages(WHAT_SCAN_TIMER);
    }
    
    /**
     * Reacts only when the link's SSID differs from currentAccessPoint; repeated events for the
     * same network are ignored. A new SSID resets the detailed state, re-arms the connection
     * timeout and hands the listener a clone, so later changes to currentAccessPoint don't affect
     * it.
     */
    final void onConnectionChanged() {
        
        WifiInfo info = wifiManager.getConnectionInfo();
        DebugLog.info("OM.WiFiManager","Current Connection Info: " + info.toString());
        // A network id of -1 means no configured network is linked, so the event is only logged.
        if(info.getNetworkId() == -1) {
            DebugLog.info("OM.WiFiManager","Ignoring state change for net id -1");
        }
        else {
            // its a current link
            String ssid = StringUtils.null2Empty(info.getSSID());
            
            // From API 17, getSSID returns a name in double quotes when it is UTF-8, and the
            // quotes are stripped here so the name compares equal to scan-result SSIDs.
            if (App.getAndroidSdkVersion() >= 17) {
                ssid = WifiNetwork.stripSsidQuotes(ssid);
            }
            
            String bssid = StringUtils.null2Empty(info.getBSSID());
            int rssi = info.getRssi();
            WifiNetwork accessPt = new WifiNetwork(ssid, 
                                               bssid, 
                                               getCurrentSecurity(), 
                                               rssi, 
                                               0d);
            accessPt.setSecurity(getCurrentSecurity());

            // An empty SSID never replaces the current access point.
            if (accessPt.ssidDefined() && !accessPt.ssid.equals(currentAccessPoint.ssid)) {
                DebugLog.info("OM.WiFiManager", "SSID changed from " + currentAccessPoint.ssid + " to " + ssid);
                currentAccessPoint = accessPt;
                // load the directory record for this network
                currentAccessPoint.loadDirectoryRecord(context);
                
                currentAccessPoint.flags = ConnectionManager.getAccessType(currentAccessPoint.currentRecord);
                currentAccessPoint.version = ConnectionManager.getAltAccessType(currentAccessPoint.currentRecord);
                
                // reset the connection detailed state to IDLE when network changes
                detailedState = NetworkInfo.DetailedState.IDLE;
                // schedule the timeout
                scheduleConnectTimeout(currentAccessPoint);

                mainHandler.post(new WifiNotificationThread(this, 3, (WifiNetwork)currentAccessPoint.clone()));
            }
        }
    }

    /**
     * Refreshes the results immediately when Wi-Fi is on, then re-arms the single scan timer for
     * 15 s. The timer is re-armed even when Wi-Fi is off.
     */
    final void scheduleScan() {
        if (scanHandler.hasMessages(WHAT_SCAN_TIMER)) {
            scanHandler.removeMessages(WHAT_SCAN_TIMER);
        }
        
        DebugLog.info("OM.WiFiManager", "getScanResults");

        if(wifiManager.isWifiEnabled() == false)
        {
            DebugLog.info("OM.WiFiManager", "WiFi is disabled");
        }
        else
        {
            updateScanResults();
        }

        scanHandler.sendEmptyMessageDelayed(WHAT_SCAN_TIMER, 15000L);
    }

    /**
     * Starts an association and returns before it completes. A directory network is always deleted
     * and re-added; any other network reuses a matching saved config. If a password is required
     * but not yet known, the listener is asked for one and the method returns true without
     * connecting. On success the network is enabled, raised to the top priority, saved, enabled
     * again with other networks disabled, and then timed by scheduleConnectTimeout.
     */
    public final boolean connect(WifiNetwork accessPt) {
        
        DebugLog.logDiagInfoEx("OM.WiFiManager", "Association to " + accessPt.toString() + " started");

        boolean retval = true;

        if (scanHandler.hasMessages(WHAT_CONNECTION_TIMEOUT)) {
            scanHandler.removeMessages(WHAT_CONNECTION_TIMEOUT);
        }

        // Stamping the time here lets isConnectedOrConnecting report true for the next 10 s before
        // platform state catches up.
        lastConnectAttempt = System.currentTimeMillis();
        detailedState = NetworkInfo.DetailedState.IDLE;
        WifiConfiguration config = findConfiguration(accessPt);
        
        if (config != null) {
            DebugLog.verbose("OM.WiFiManager"," WiFiManager::connectToNetwork. Found configured network " + describeConfig(config));
        }

        // Every saved entry with this SSID is removed, so the config built from current directory
        // data replaces any stale one.
        if (accessPt.currentRecord.getSource() == NetworkSource.DIRECTORY) {
            delete(accessPt);
            config = null;
        }

        if (config == null) {
            if ( !accessPt.requiresPsk() || accessPt.passwordDefined() ) {
                wifiManager.disconnect();
                // The current link is dropped before the new config is added; flags 0 means
                // neither enable nor save inside addConfiguration.
                config = addConfiguration(accessPt, 0);

                if (config == null) {
                    DebugLog.error("OM.WiFiManager", "WiFiManager::connectToNetwork. Config is still null, even after attempting to add configuration.");

                    retval = false;
                }
            } else {
                // a password is needed before connecting
                mainHandler.post(new WifiNotificationThread (this, 13, null));

                return true;
            }
        } else {
            // An existing config supplies the id that enableNetwork needs.
            accessPt.networkId = config.networkId;
        }
        if (retval) {
            if (!enableAccessPoint(accessPt, false)) {
                DebugLog.error("OM.WiFiManager", "WiFiManager::connectToNetwork. Could not enable network ID " + accessPt.networkId);
                retval = false;
            } else {
                currentConfig = config;
                // The return value is ignored, so a failed priority update does not stop the
                // connection.
                updatePriority(accessPt);

                DebugLog.info("OM.WiFiManager", "Configuration got : " + describeConfig(config));

                wifiManager.saveConfiguration();
                
                // The second enable, with disableOthers true, steers the platform to this network
                // after priority and config are saved.
                if (!enableAccessPoint(accessPt, true)) {
                    DebugLog.error("OM.WiFiManager","Could not enable network ID " + accessPt.networkId);
                    retval = false;
                } else {
                    DebugLog.info("OM.WiFiManager", " Enabled network " + accessPt.networkId);

                    mainHandler.post(new WifiNotificationThread (this, 2, accessPt));

                    scheduleConnectTimeout(accessPt);
                }
            }
        }
        
        return retval;
    }

    /**
     * Removes every saved configuration whose SSID matches, not just one, then persists once.
     * Individual removal failures are logged and don't stop the loop.
     */
    public final void delete(WifiNetwork accessPt) {

        List configuredAccessPoints = getConfiguredAccessPt();
        
        for (int i = 0, count = configuredAccessPoints.size(); i < count; i++) {
            WifiConfiguration config = (WifiConfiguration)configuredAccessPoints.get(i);
            if (accessPt.isSsidSame(config)) {
                if (wifiManager.removeNetwork(config.networkId)) {
                    DebugLog.info("OM.WiFiManager",String.format("Removed network ID %d %s", config.networkId, config.SSID));
                } else {
                    DebugLog.error("OM.WiFiManager", String.format("FAILED TO REMOVE NETWORK ID %d %s", config.networkId, config.SSID));
                }
            }
        }
        
        wifiManager.saveConfiguration();
    }
    
    /**
     * Removes only by id and doesn't call saveConfiguration, unlike the other delete.
     */
    public final boolean delete(int networkId) {

        return wifiManager.removeNetwork(networkId);
    }

    /**
     * Notifies the listener, then removes and saves the configuration of the currently linked
     * network. Returns false when there is no connection info or no saved config for the current
     * id.
     */
    public final boolean disconnect() {

        boolean retval = false;

        WifiInfo info = wifiManager.getConnectionInfo();

        if (info != null) {

            mainHandler.post(new WifiNotificationThread(this, 11, null));

            int cur_id = -1;

            try
            {
                cur_id = info.getNetworkId();
                retval = disconnectConfig(getWifiConfig(cur_id));
            }
            catch(Exception e)
            {
                DebugLog.error("OM.WiFiManager",e.getMessage());

                if( !(info instanceof WifiInfo) && (info != null) ) {
                    DebugLog.error("OM.WiFiManager",info.toString());

                    throw new RuntimeException("info is an instance of" + info.toString());
                }
                if( info == null)
                {
                    DebugLog.error("OM.WiFiManager", "info Object is null");
                    throw new RuntimeException("info Object is null");
                }

            }
        } else {
            DebugLog.info("OM.WiFiManager", "disconnect: getConnectionInfo() returned null");
        }

        
        return retval;
    }
    
    /**
     * Unlike disconnect(), this first looks up the saved config by access point and sends the
     * notification only when one is found.
     */
    public final boolean disconnect(WifiNetwork accessPt) {
        
        boolean retval = false;
        
        WifiConfiguration config = findConfiguration(accessPt);

        if (config != null) {
            mainHandler.post(new WifiNotificationThread(this, 11, null));
            retval = disconnectConfig(config);
        } else {
            DebugLog.info("OM.WiFiManager", "disconnect WiFiNetwork: findWifiConfiguration() returned null");
        }
        
        return retval;
    }

    /**
     * Returns the platform's acceptance of the request; the actual state change is reported later
     * by WIFI_STATE_CHANGED broadcasts.
     */
    public final boolean enableWiFi(boolean enable) {

        boolean retval = wifiManager.setWifiEnabled(enable);

        DebugLog.info("OM.WiFiManager", "enable Wi-Fi returned: " + retval);

        return retval;
    }

    @Override
    protected final void finalize() throws Throwable {

        super.finalize();

        DebugLog.info("OM.WiFiManager", String.format("finalize %d", this.hashCode()));
    }

    /**
     * Never returns null: a null platform list, for example while Wi-Fi is off, becomes an empty
     * list.
     */
    public final List getConfiguredAccessPt() {

        List configuredAccessPoints = wifiManager.getConfiguredNetworks();

        if(configuredAccessPoints == null)
            configuredAccessPoints = new ArrayList();

        return configuredAccessPoints;
    }

    public final WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public final DhcpInfo getDhcpInfo() {
        return wifiManager.getDhcpInfo();
    }
    
    /**
     * Returns a sorted copy taken under the monitor, so callers can iterate or change it without
     * affecting scanList or racing a refresh.
     */
    public final List getScanList() {
        List list = null;
        synchronized (this) {
            list = new ArrayList(scanList);
            Collections.sort(list, sortComparator);
        }
        return list;
    }

    /**
     * Linear lookup by id through the platform's saved networks; returns null when the id isn't
     * present or the list is null.
     */
    public final WifiConfiguration getWifiConfig(int id) {
        
        WifiConfiguration result = null;
        
        List configuredAccessPoints = wifiManager.getConfiguredNetworks();
        
        if (configuredAccessPoints != null) {
         
            Iterator iterator = configuredAccessPoints.iterator();
            
            while (iterator.hasNext()) {
                WifiConfiguration config = (WifiConfiguration) iterator.next();
                if (config.networkId == id) {
                    result = config;
                    break;
                }
            }
        }
        
        return result;
    }

    public final int getWifiState() {
        return wifiManager.getWifiState();
    }
    
    /**
     * Must run once before broadcasts are handled. The receiver is registered with no permission
     * and with receiverHandler, so onReceive runs on the background thread.
     */
    public final void initialize() {
        DebugLog.info("OM.WiFiManager","initialize");

        connectionLock = new WifiLockManager(this, 1);
        autoConnectLock = new WifiLockManager(this, 2);

        //This Intent filter will get all the intents that we are interested in
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); // network state change
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION); // scan finished
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION); // supplicant connection change

        // supplicant state change (SupplicantState)
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        // wifi enabled state change
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // configured network id list change
        intentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);

        // link signal level has changed   
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

        context.registerReceiver(wifiReceiver, intentFilter, null, receiverHandler);
    }

    public final boolean isAssociated() {
        return associated;
    }
    
    public final boolean isConnected() {
        return isConnected(null);
    }
    
    /**
     * A null ssid means any non-empty SSID counts. Otherwise the name must equal getSSID exactly,
     * quotes included on newer platforms. Connected also requires a non-zero IP address and a
     * supplicant state of ASSOCIATED or COMPLETED; with Wi-Fi off the result is false.
     */
    public final boolean isConnected(String ssid)
    {
        boolean retval = false;

        if(wifiManager.isWifiEnabled() == true) {
            
            WifiInfo info = wifiManager.getConnectionInfo();
            String ssidToMatch = (ssid == null)? info.getSSID(): ssid;
            
            if(info != null && info.getSSID() != null &&
               info.getSSID().length () > 0 && 
               info.getSSID().equals(ssidToMatch) &&
               info.getIpAddress() != 0 && 
               (info.getSupplicantState() == SupplicantState.ASSOCIATED ||
                info.getSupplicantState() == SupplicantState.COMPLETED)) {
                
                    retval = true;
            }
        }

        return retval;
    }

    // true if connected to a NET or currently trying to connect to a NET
    public final boolean isConnectedOrConnecting() {

        boolean retval = false;

        if (wifiManager.isWifiEnabled() == false) {
            retval = false;
        } else {
            // The connectivity service's Wi-Fi entry is checked first. Even when it reports
            // nothing, the result stays true for 10 s after the last connect call, for example 4 s
            // after connect().
            ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conManager != null) {
                NetworkInfo netInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    retval = true;
                }
            }
            
            // check a time window, to cover a small time between notification and actual behavior
            retval = retval || (System.currentTimeMillis() - lastConnectAttempt < 10000)? true : false;
        }

        return retval;
    }
    
    public final boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }
    
    /**
     * Requests a platform scan and also refreshes from the current results right away, then keeps
     * the 15 s scan timer running. Nothing happens while Wi-Fi is off.
     */
    public final void startScan() {

        if (isWifiEnabled()) {
            DebugLog.info("OM.WiFiManager", "startScan");
            requestScan();
            scheduleScan();
        } else {
            DebugLog.info("OM.WiFiManager", "wifi is disabled");
        }
    }

    // start a periodic scan
    public final void startScanCycle(int interval) {

        DebugLog.info("OM.WiFiManager","started scan cycle");
        // The interval is given in seconds; for example 30 becomes 30000 ms before the first
        // periodic message is queued.
        scanIntervalMs = interval * 1000;
        scanHandler.sendEmptyMessageDelayed(WHAT_PERIODIC, scanIntervalMs);
    }
    
    public final void stopScan() {

        DebugLog.info("OM.WiFiManager", "stopScan");
        // Clears the pending scan timers but not the connection timeout.
        cancelScanMessages();
    }
    
    public final void stopScanCycle() {
        
        DebugLog.info("OM.WiFiManager","stopped scan cycle");
        // Only the periodic message is removed; a pending scan timer still fires.
        scanHandler.removeMessages(WHAT_PERIODIC);
    }
    
    @Override
    public final String toString() {
        
        StringBuilder sb = new StringBuilder();
        // The states come from cached fields, not live queries, except the connection info, which
        // is fetched from the platform on each call.
        sb.append("### WiFiManager\n")
          .append("wifiState=").append(getHumanReadableWifiState(wifiState)).append("\n")
          .append("detailedState=").append(detailedState.toString()).append("\n")
          .append("supState=").append(supplicantState.toString()).append("\n")
          .append(wifiManager.getConnectionInfo().toString()).append("\n");

        return sb.toString();
    }
    
    /**
     * Stores a new key for the access point. A missing config is added and enabled; an existing
     * one gets the new key through updateNetwork. The result is whether saveConfiguration
     * succeeded, and any earlier failure returns false without saving.
     */
    public final boolean updatekey(WifiNetwork accessPt) {

        boolean retval = false;
        int retCode = -1;
        WifiConfiguration config = null;

        config = findConfiguration(accessPt);
        if(config == null) {
            config = addConfiguration(accessPt, 1);
            if (config == null) {
                DebugLog.error("OM.WiFiManager", "Could not save configuration, call to addConfiguration failed.");
                return retval;
            }
        } else {
            accessPt.updateWifiKey(config);

            retCode = wifiManager.updateNetwork(config);
            if (retCode == -1) {
                DebugLog.error("OM.WiFiManager","Could not update configuration, call to WifiManager failed.");
                return retval;
            }
        }

        retval = wifiManager.saveConfiguration();
        if (!retval) {
            DebugLog.error("OM.WiFiManager","Could not save configuration, call to WifiManager failed.");
        } else {
            // After saving, the id is reset to -2 and then looked up again, because the platform
            // may renumber networks on save; if no match is found, -2 remains.
            accessPt.setNetworkId(-2);

            config = findConfiguration(accessPt);
            if (config != null) {
                accessPt.setNetworkId(config.networkId);
            }
        }

        return retval;
    }

}
