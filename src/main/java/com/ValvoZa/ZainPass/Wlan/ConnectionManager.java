/*
 * Drives the device's Wi-Fi session as one shared instance: it starts connections, reacts to
 * Wi-Fi, connectivity and internet-test notifications, runs the login that matches the connected
 * network's access type, and logs each step to connection records and RTN messages. Work arrives
 * through the callback interfaces it implements, for the Wi-Fi layer, the authenticators and the
 * internet checker, and much of it is posted to mHandler or the main-looper handler instead of
 * being done in the callback. The static connected and connecting networks, mAccessType, mState
 * and mAuthState are shared state that these paths read and rewrite as notifications arrive.
 * getInstance must run first to set the context and Wi-Fi manager. activate must run before most
 * other methods, since it creates zrecord, the authenticators, the RTN client and the auto-connect
 * manager that they dereference.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.CookieSyncManager;

import com.ValvoZa.ZainPass.Auth.AuthResult;
import com.ValvoZa.ZainPass.Auth.CGAuthenticator;
import com.ValvoZa.ZainPass.Auth.CaptchaNotification;
import com.ValvoZa.ZainPass.Auth.DSAuthenticator;
import com.ValvoZa.ZainPass.Auth.DSAuthenticatorCallback;
import com.ValvoZa.ZainPass.Auth.GCAuthenticator;
import com.ValvoZa.ZainPass.Auth.GisAuthCallback;
import com.ValvoZa.ZainPass.Auth.GisAuthenticator;
import com.ValvoZa.ZainPass.Auth.GisInfo;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.LocationEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkAuthEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkConnectedEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkDisconnectedEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkErrorEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkScanEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkRoamingEvent;
import com.ValvoZa.ZainPass.EventMgr.SessionEvent;
import com.ValvoZa.ZainPass.Update.ProvisionMessageParceable;
import com.ValvoZa.ZainPass.Update.ProvisionStep;
import com.ValvoZa.ZainPass.Update.ProvisionResult;
import com.ValvoZa.ZainPass.Util.ConnectionStatus;
import com.ValvoZa.ZainPass.Util.CredentialHelper;
import com.ValvoZa.ZainPass.Util.ExceptionThread;
import com.ValvoZa.ZainPass.Util.InternetStatusChecker;
import com.ValvoZa.ZainPass.Util.LocationHelper;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.NaiBuilder;
import com.ValvoZa.ZainPass.Util.StatusResult;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.Util.UrlResponse;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.cert.CertManager;
import com.ValvoZa.ZainPass.cert.Certificate;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.EapConfig;
import com.ValvoZa.ZainPass.config.LogOffUrlStore;
import com.ValvoZa.ZainPass.config.NetworkListCache;
import com.ValvoZa.ZainPass.config.NetworkRecord;
import com.ValvoZa.ZainPass.config.NetworkRecordList;
import com.ValvoZa.ZainPass.config.NetworkSource;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.broadcast.EventBus;
import com.ValvoZa.ZainPass.roaming.PolicyManager;
import com.ValvoZa.ZainPass.sqm.SqmClientHelper;
import com.ValvoZa.ZainPass.sqm.SQMConnectionHelper;
import com.ValvoZa.ZainPass.sqm.MdsConnectionInfo;
import com.ValvoZa.ZainPass.sqm.WifiConnectionInfo;
import com.ValvoZa.ZainPass.usage.IntentActions;
import com.ValvoZa.ZainPass.usage.NetworkCounters;
import com.ValvoZa.ZainPass.usage.WifiSignalMeter;
import com.evtavia.rtn.ExchangeMode;
import com.evtavia.rtn.RtnKey;
import com.evtavia.rtn.RtnKeyManager;
import com.evtavia.rtn.RtnManager;
import com.evtavia.rtn.RtnObserver;
import com.evtavia.rtn.RtnOutcome;
import com.evtavia.rtn.RtnParams;
import com.evtavia.rtn.RtnResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

// Access types: 1 other network, 2 GIS, 3 Ixvirio, 4 GC captcha, 5 CG captcha, 6 EAP
final public class ConnectionManager implements DSAuthenticatorCallback, GisAuthCallback, InternetStatusCallback, WifiNotificationListener, EapCredentials, RtnObserver
{
    /**
     * Ten minutes in milliseconds (10 × 60 × 1000 = 600000); it is both the delay of handler
     * message 6 and the offset stored with each SSID in mLazyFlushList.
     */
    private final int LAZY_FLUSH_DELAY = 10 * 60 * 1000;
    private final int RETRY_INTERVAL = 60 * 1000;
    /**
     * Static, so every caller shares it; getInstance seeds it with an empty WifiNetwork, and
     * notification 3 in onWiFiNotification sets it to the network the Wi-Fi layer reports as
     * connecting.
     */
    static WifiNetwork mConnectedNetwork;
    /**
     * The network the client asked for; connectRequest and startConnection set it, and
     * notification 3 replaces it when the Wi-Fi layer reports a different SSID.
     */
    static WifiNetwork mConnectingNetwork;
    private static ConnectionManager mInstance = null;
    /**
     * Set by notification 3 when the reported SSID differs from a defined requested SSID; cleared
     * when they match and at the start of startConnection.
     */
    public boolean mConnectionFailed = false;
    DSAuthenticator mDSA;
    private GCAuthenticator mGCA;
    private CGAuthenticator mCGA;
    Context mContext = null;
    FalsePositiveHandler mFPHandler;
    GisAuthenticator mGA;
    private Date mWifiConnectedTime = new Date();
    Date mWifiConnectingTime = new Date();
    WifiConnectionManager mWiFiManager;
    IntentActions mUsageHelper;
    /**
     * Access type code as listed above. It stays 0 until notification 3, handleAuthFailed,
     * handleNetworkErrorEvent or checkRtnBeforeLogin sets it, and 0 lands in the default branch of
     * every switch on it.
     */
    int mAccessType = 0;
    AutoConnectMgr autoConnectMgr;
    /**
     * Counts failed internet tests: handleInternetStatus allows one five-second retry before it
     * takes Wi-Fi down. Notification 12 and wakeTestConnection reset it to 0.
     */
    int retryCount = 0;
    private AuthState mAuthState = AuthState.UNKNOWN;
    /**
     * Read when an internet test meets a walled garden, to decide whether to drop a connection
     * this client did not start; startConnection clears it, and the walled-garden branch sets it
     * again once it schedules login.
     */
    boolean authStarted =true;
    /**
     * Set by notification 2. Both disconnect methods and the Wi-Fi-down and no-network paths of
     * handleConnectivityChange clear it. It picks status code 0 or 14407 at notification 12 and
     * feeds the false-positive test in handleAuthFailed.
     */
    boolean clientInitiated = false;
    ConnectionHandler mHandler = new ConnectionHandler(this, (byte) 0);
    /**
     * A single connection record reused across attempts: methods fill in its status, codes, URLs
     * and RTN status, and hand it to zrecord to open and close start records.
     */
    WifiConnectionInfo aeRecord = new WifiConnectionInfo();
    MdsConnectionInfo mdsRecord = new MdsConnectionInfo();
    boolean connectStarted = false;
    /**
     * Minute count (milliseconds since the epoch divided by 60000) of the last location-update
     * registration; because it is static, the ten-minute throttle in activate holds across
     * instances.
     */
    private static long lastRegisterUpdateMinute;
    private StatusListener mCallback;
    private long devicePolicyMin;
     InternetStatusChecker mIsc;
    private EventListener ecmListener;
    private EventListener networkInfoListener;
    SQMConnectionHelper zrecord;
    /**
     * Loaded in activate; disconnect reads the log-off URL stored for each SSID for access types
     * 2, 4 and 5.
     */
    LogOffUrlStore mLogOffUrlStore;

    String activeNetworkType = "";
    /**
     * Last reason passed to transitionState; handleConnectivityChange reuses it when no network is
     * active at all.
     */
    String  mStateReason = "unknown";

    /**
     * Private, so instances come only from getInstance. The scan and error listeners and the RSSI
     * subscription are attached as soon as the object exists, before getInstance has set mContext.
     */
    private ConnectionManager() {
        DebugLog.i("OM.ConnectionMgr", String.format("constructor %d", hashCode()));
        networkInfoListener = new NetworkChangeListener(this, NetworkScanEvent.class);
        ecmListener = new ConfigEventListener(this, NetworkErrorEvent.class);
        EventManager.getInstance().attachListener(ecmListener);
        EventManager.getInstance().attachListener(networkInfoListener);
        EventBus.getInstance().subscribe(RssiChangedEvent.class, new RssiListener(this, (byte) 0));
    }

    /**
     * Chooses what follows a failed login and returns the notification code that the caller passes
     * to the status listener. A type 2 answer of 105 or 17103 on a user-mode or auto-started
     * connection marks the network a false positive and returns 4. Otherwise, if the network has
     * another record and credentials are set, it switches to that record and either raises a
     * roaming event (32) or logs in again (14). Failing both, it gives up at once (4), or for
     * types 2, 4 and 5 it defers through DelayedAuthTask (15).
     */
    int handleAuthFailed(int status)
    {
        applyAuthUrls();
        ConnectionMode connectMode = getConnectMode();
        boolean forced;
        if (connectMode == ConnectionMode.FORCED_CONN) {
            forced = true;
        } else {
            forced = false;
        }
        int result;
        // Example: type 2, status 17103 and USER_CONN mode take the false-positive branch, which
        // records code 17103 with outcome LocationNotGisCapable. Status 105 is recorded as 17105
        // with outcome GisServerDisabled.
        if (mAccessType == 2 && (status == 105 || status == 17103)
                && (connectMode == ConnectionMode.USER_CONN || !isClientInitiatedConnection())) {
            DebugLog.i("OM.ConnectionMgr", "false postive network detected ");
            mConnectedNetwork.resetNwRecords();
            autoConnectMgr.recordConnectionEvent(mConnectedNetwork, ConnectionAction.DEMOTE);
            setAuthState(AuthState.UNAUTHENTICATED_ASSOCIATED);
            mFalsePositive = true;
            // The SSID and access-point MAC go to mFPHandler, whose isfalsepositiveNetwork is
            // consulted on later walled-garden results in handleInternetStatus.
            mFPHandler.insertRecordInDb(aeRecord.ssid, aeRecord.accessPointMacAddress);
            aeRecord.connectionStatus = "0";
            RtnOutcome trigger = RtnOutcome.AuthenticationFailure;
            if (status == 105) {
                aeRecord.connectionStatusCode = String.valueOf(17105);
                trigger = RtnOutcome.GisServerDisabled;
            } else if (status == 17103) {
                aeRecord.connectionStatusCode = String.valueOf(17103);
                trigger = RtnOutcome.LocationNotGisCapable;
            }
            zrecord.createWifiStartRecordEnd(aeRecord);
            sendRtnMessage(18, trigger, mConnectedNetwork, true);
            // Notification 23 goes through onWiFiNotification. That sends its own RTN message and
            // informs the status listener, in addition to the message sent just above.
            onWiFiNotification(23, null);
            result = 4;
        } else {
            aeRecord.connectionStatus = "0";
            aeRecord.connectionStatusCode = String.format("%d", status);
            // The forced flag from the connect mode goes to both moreNwRecords and
            // setNextNwRecord, so the check and the switch apply the same rule.
            if (mConnectedNetwork.moreNwRecords(mContext, forced) && CredentialHelper.areCredentialsSet(mContext)) {
                DebugLog.i("OM.ConnectionMgr", "auth failed, trying next auth method");
                // The failed attempt's RTN result is logged and its start record closed before the
                // next record is chosen, so each record gets its own start/end pair. A new start
                // record opens a few lines down, after the SQM info is refreshed.
                updateRtnResult(false);
                zrecord.createWifiStartRecordEnd(aeRecord);
                sendRtnMessage(18, RtnOutcome.AuthenticationFailure, mConnectedNetwork, true);
                mConnectedNetwork.setNextNwRecord(mContext, forced);
                mAU.setProviderPrefix(mConnectedNetwork.currentRecord.getPrefix());
                mAU.setProviderSuffix(mConnectedNetwork.currentRecord.getSuffix());
                // The provider prefix and suffix, access type, USID flag and auth format all come
                // from the newly selected record, so the login() below uses that record's method.
                mAccessType = getAccessType(mConnectedNetwork.currentRecord);
                DebugLog.i("OM.ConnectionMgr", String.format("next mAccessType=%d", mAccessType));
                mAU.setUsidEnabled(ConfigManager.getInstance(mContext).isUsidEnabled(mConnectedNetwork.currentRecord.getDirectoryId()));
                mAU.setAuthFormat(ConfigManager.getInstance(mContext).getAuthFormat(mConnectedNetwork.currentRecord.getDirectoryId()));
                zrecord.setSQMInfo(mConnectedNetwork, mAccessType, aeRecord);
                zrecord.createWifiStartRecordBegin(aeRecord);
                // A roaming network whose alert has not been shown stops here with a
                // NetworkRoamingEvent and code 32 instead of logging in. The alert flag is read
                // from the connecting network, while roaming is checked on the connected one.
                if (!mConnectingNetwork.isRoamingAlertShown() && PolicyManager.getInstance().isRoaming(mConnectedNetwork)) {
                    EventManager.getInstance().dispatchEvent(new NetworkRoamingEvent(mConnectedNetwork), 4);
                    result = 32;
                } else {
                    login();
                    result = 14;
                }
            } else {
                DebugLog.i("OM.ConnectionMgr", "auth failed");
                mConnectedNetwork.resetNwRecords();
                autoConnectMgr.recordConnectionEvent(mConnectedNetwork, ConnectionAction.DEMOTE);
                // Types 2, 5 and 4 are portal logins: their failure is completed on a separate
                // ExceptionThread running DelayedAuthTask, and 15 is returned meanwhile. Every
                // other type fails immediately through handleAuthFailure.
                if (mAccessType != 2 && mAccessType != 5 && mAccessType != 4) {
                    result = handleAuthFailure(status, false);
                } else {
                    new ExceptionThread(new DelayedAuthTask(this, status)).start();
                    result = 15;
                }
            }
        }
        return result;
    }

    /**
     * Ends a failed attempt for good. It sends the RTN failure, records the RTN result, closes the
     * start record, dispatches a NetworkDisconnectedEvent, marks the session unauthenticated and
     * disconnected, then drops Wi-Fi. Status 17102 is reported as a timeout and anything else as a
     * plain failure. The retry flag becomes updateRtnResult's force-refresh argument, and the
     * result is always 4.
     */
    int handleAuthFailure(int status, boolean retry)
    {
        RtnOutcome trigger = status == 17102 ? RtnOutcome.AuthenticationTimeout : RtnOutcome.AuthenticationFailure;
        sendRtnMessage(18, trigger, mConnectedNetwork, true);
        updateRtnResult(retry);
        zrecord.createWifiStartRecordEnd(aeRecord);
        EventManager.getInstance().dispatchEvent(new NetworkDisconnectedEvent(mConnectedNetwork), 4);
        setAuthState(AuthState.UNAUTHENTICATED);
        mState = ConnectionState.DISCONNECTED;
        mWiFiManager.disconnect();
        return 4;
    }

    /**
     * Maps an auth method name to an access type by its first two letters, ignoring case, checked
     * in the order GI, DS, GC, CG. Only a name that matches none of them is compared whole with
     * the EAP method. Examples: "gis" gives 2, "CGx" gives 5, and null or an unknown name gives 1.
     * A name starting with one of the prefixes never reaches the EAP comparison.
     */
    private static int accessTypeFromName(String authMethodName) {
        int accessType;

        if (authMethodName == null) {
            accessType = 1;
        } else if (authMethodName.regionMatches(true, 0, "GI", 0, 2)) {
            accessType = 2;
        }
        else if (authMethodName.regionMatches(true, 0, "DS", 0, 2)) {
            accessType = 3;
        }
        else if (authMethodName.regionMatches(true, 0, "GC", 0, 2)) {
            accessType = 4;
        }
        else if (authMethodName.regionMatches(true, 0, "CG", 0, 2)) {
            accessType = 5;
        }
        else if (authMethodName.compareToIgnoreCase(EapConfig.getAuthenticationMethod()) == 0) {
            accessType = 6;
        }
        else {
            accessType = 1;
        }
        return accessType;
    }

    /**
     * Created on first use and then reused, so every cookie-sync call shares one CookieSyncManager
     * whatever context is passed later.
     */
    private CookieSyncManager getCookieSyncManager(Context context) {
        if (mCSManager == null) {
            mCSManager = CookieSyncManager.createInstance(context);
        }
        return mCSManager;
    }

    /**
     * Marks the connected network out of service and tells listeners with a clone of it. Callers
     * pass 35 or 34: 35 maps to the abort outcome and any other value to the info outcome, and the
     * RTN message is sent with synch false.
     */
    private void handleServiceOutage(int notification)
    {
        setAuthState(AuthState.UNAUTHENTICATED_ASSOCIATED);
        mConnectedNetwork.setNetworkOutOfService(true);

        onWiFiNotification(notification, mConnectedNetwork.clone());
        sendRtnMessage(notification, notification==35 ? 
                RtnOutcome.ServiceOutageAbortAttempt : RtnOutcome.ServiceOutageInfo, mConnectedNetwork, false);
    }

    /**
     * Status events are dropped silently when no callback is registered.
     */
    void notifyStatusListener(int event, Object data)
    {
        if (mCallback != null) {
            mCallback.onConnectionMgrStatusNotify(event, data);
        }
    }

    /**
     * Reapplies saved credentials after provisioning and syncs the NAI string into zrecord, so
     * activate must have run first. A forced auto-connect directory acquires autoConnectLock and
     * anything else releases it; finally, saved directory entries other than the current network
     * are purged from the Wi-Fi configuration.
     */
    void applyProvisioning() {
        UserPref up = UserPref.getInstance(mContext);
        setAuthInfo(up.getUserName(), up.getPassword(), up.getDomain(),
                ConfigManager.getInstance(mContext).getAccounts().getAuthFormat());
        zrecord.setNaiString(mAU);
        if (ConfigManager.getInstance(mContext).hasForceAutoConnectDir()) {
            autoConnectForced = true;
            mWiFiManager.autoConnectLock.acquire();
        } else {
            autoConnectForced = false;
            mWiFiManager.autoConnectLock.release();
        }
        removeiPassEntries();
    }

    /**
     * Handles a connectivity broadcast by reading the active network and updating the Wi-Fi or
     * mobile flags, counters, SQM records and state. Before activation it only moves between
     * ONLINE and DISCONNECTED. After activation it also resets counters, opens and closes mobile
     * SQM records, and queues lazy removal of a disconnected authenticating network.
     */
    void handleConnectivityChange(Context context) {
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (activeNetwork != null) {
            String typeName = activeNetwork.getTypeName().toLowerCase();
            // Any type other than TYPE_WIFI is handled as mobile, including WiMAX, which is
            // detected by its type name further down.
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    // A state other than CONNECTED is double-checked with isConnected(); the flag
                    // ends up true if either check says so.
                    mWifiConnected = activeNetwork.getState() == NetworkInfo.State.CONNECTED;
                    if (!mWifiConnected) {
                        mWifiConnected = activeNetwork.isConnected();
                        DebugLog.i("OM.ConnectionMgr", "wifi connected: " + Boolean.toString(mWifiConnected));
                    }
                    if (mWifiConnected) {
                        updateCounters();
                        activeNetworkType = "wifi";
                        ClientTracker.setAppOptOut(false);
                    }
                    DebugLog.i("OM.ConnectionMgr", "handleWifiConnectivityChange");
                    if (!isActivated()) {
                        if (mWifiConnected) {
                            transitionState(ConnectionState.ONLINE, "wifi");
                            break;
                        }
                        transitionState(ConnectionState.DISCONNECTED, "wifi");
                    } else {
                        // An activated Wi-Fi connection sets mState to CONNECTED directly rather
                        // than through transitionState, so no NetworkStateEvent is dispatched
                        // here. The ONLINE transition comes later, from a passed internet test or
                        // handleAuthSuccess.
                        if (mWifiConnected) {
                            DebugLog.i("OM.ConnectionMgr", "wifi CONNECTED, resetting wifi counters");
                            zrecord.resetWifiCounters(getConnectedSsid());
                            mUsageHelper.setLastWifiCounters(osCounters);
                            mState = ConnectionState.CONNECTED;
                            break;
                        }
                        DebugLog.i("OM.ConnectionMgr", "wifi DISCONNECTED");
                        setAuthState(AuthState.UNKNOWN);
                        transitionState(ConnectionState.DISCONNECTED, "wifi");
                        // Releases the lock that startConnection acquires for a forced connection.
                        mWiFiManager.connectionLock.release();
                        if (mConnectedNetwork != null && !StringUtils.isNullOrEmpty(mConnectedNetwork.ssid)
                                && mConnectedNetwork.requiesAuthentication()) {
                            DebugLog.i("OM.ConnectionMgr", "queue lazy removal for " + mConnectedNetwork.ssid);
                            // Example: a disconnect at time T queues the SSID with expiry T +
                            // 600000 ms and posts handler message 6 to fire after the same 600000
                            // ms.
                            mLazyFlushList.put(mConnectedNetwork.ssid, System.currentTimeMillis() + LAZY_FLUSH_DELAY);
                            mHandler.sendEmptyMessageDelayed(6, LAZY_FLUSH_DELAY);
                        }
                    }
                    clientInitiated = false;
                    break;
                default:
                    mMdsConnected = activeNetwork.getState() == NetworkInfo.State.CONNECTED;
                    if (!mMdsConnected) {
                        mMdsConnected = activeNetwork.isConnected();
                        DebugLog.i("OM.ConnectionMgr", "mobile connected:" + Boolean.toString(mMdsConnected));
                    }
                    if (mMdsConnected) {
                        updateCounters();
                        activeNetworkType = "mobile";
                    }
                    // ClientTracker opt-out follows the mobile state: on while mobile is
                    // connected, off when it drops.
                    ClientTracker.setAppOptOut(mMdsConnected);
                    DebugLog.i("OM.ConnectionMgr", "handleMdsConnectivityChange");
                    if (!isActivated()) {
                        if (mMdsConnected) {
                            transitionState(ConnectionState.ONLINE, "mobile");
                            break;
                        }
                        transitionState(ConnectionState.DISCONNECTED, "mobile");
                        break;
                    }
                    DebugLog.i("OM.ConnectionMgr",
                            "isMobileSQMEnabled(): " + ConfigManager.getInstance(mContext).isMobileSQMEnabled());
                    if (mMdsConnected) {
                        transitionState(ConnectionState.ONLINE, "mobile");
                        // mDSA exists only after activate; here it is re-initialised with the
                        // current valid client ID each time mobile comes up.
                        if (mDSA != null) {
                            mDSA.initialize(ApplicationPrefs.getInstance(mContext).getValidClientId());
                        }
                        zrecord.resetMdsCounters(WifiSignalMeter.MDS_TYPE);
                        mUsageHelper.setLastMdsCounters(osCounters);
                        // With mobile SQM enabled, a connect opens and closes a start record back
                        // to back, and a disconnect does the same with a stop record using code 1.
                        if (ConfigManager.getInstance(mContext).isMobileSQMEnabled()) {
                            DebugLog.i("OM.ConnectionMgr", "MobileSQM is enabled");
                            zrecord.setSQMInfo(mdsRecord);
                            if (typeName.equals("wimax")) {
                                mdsRecord.networkName = mdsRecord.networkName + " (WiMax)";
                            }
                            zrecord.createMdsStartRecordBegin(mdsRecord);
                            zrecord.createMdsStartRecordEnd(mdsRecord);
                        }
                        DebugLog.i("OM.ConnectionMgr", "mobile CONNECTED");
                    } else {
                        transitionState(ConnectionState.DISCONNECTED, "mobile");
                        if (ConfigManager.getInstance(mContext).isMobileSQMEnabled()) {
                            DebugLog.i("OM.ConnectionMgr", "MobileSQM is enabled");
                            zrecord.createMdsStopRecordBegin(1);
                            zrecord.createMdsStopRecordEnd();
                        }
                        DebugLog.i("OM.ConnectionMgr", "mobile DISCONNECTED");
                    }
                    // Notification 9 reaches the listener only on the activated mobile path; Wi-Fi
                    // and pre-activation changes do not raise it.
                    notifyStatusListener(9, null);
                    break;
            }
        } else {
            // With no active network, both flags drop and the transition reuses the last reason,
            // since neither Wi-Fi nor mobile can be named.
            mMdsConnected = false;
            mWifiConnected = false;
            ClientTracker.setAppOptOut(false);
            transitionState(ConnectionState.DISCONNECTED, mStateReason);
            clientInitiated = false;
        }
        DebugLog.v("OM.ConnectionMgr", String.format("WIFI Connected=%s MDS Connected=%s %s",
                Boolean.toString(mWifiConnected), Boolean.toString(mMdsConnected),
                activeNetwork == null ? "" : activeNetwork.toString()));
    }

    /**
     * Retries login when an error event names the connected SSID while mState is CONNECTED. The
     * access type is taken from the event's own network record, and notification 14 then goes to
     * the listener.
     */
    void handleNetworkErrorEvent(NetworkErrorEvent event) {
        WifiNetwork network = event.getNetwork();
        if (network != null && ConnectionState.CONNECTED == mState
                && network.ssid.compareTo(mConnectedNetwork.ssid) == 0) {
            mAccessType = getAccessType(network.currentRecord);
            login();
            notifyStatusListener(14, null);
        }
    }

    // testType: 1 wake test, 2 internet test
    void handleInternetStatus(ConnectionStatus status, int testType) {
        // On DISCONNECTED, type 1 networks are never torn down. Other types get one retry five
        // seconds later and are disconnected on the second failure, with a NONE event if they had
        // authenticated and DEMOTE otherwise.
        if (status == ConnectionStatus.DISCONNECTED) {
            if (mAccessType == 1) {
                DebugLog.i("OM.ConnectionMgr", "Unable to contact sniff server, but not iPass network, so ignoring");
                if (isWifiConnected()) {
                    setAuthState(AuthState.UNAUTHENTICATED_ASSOCIATED);
                    onWiFiNotification(23, null);
                } else {
                    DebugLog.i("OM.ConnectionMgr", "not associated");
                    mState = ConnectionState.DISCONNECTED;
                }
            } else if (++retryCount < 2) {
                DebugLog.w("OM.ConnectionMgr", "Unable to contact sniff server, retrying in 5 seconds");
                // Handler message 2 repeats an internet test (type 2) and message 3 any other test
                // type; for example, a failed wake test posts message 3.
                mHandler.sendEmptyMessageDelayed(testType != 2 ? 3 : 2, 5000L);
            } else {
                DebugLog.i("OM.ConnectionMgr", "Cannot reach Internet ... taking down WiFi");
                if (getAuthState() == AuthState.AUTHENTICATED) {
                    autoConnectMgr.recordConnectionEvent(mConnectedNetwork, ConnectionAction.NONE);
                } else {
                    autoConnectMgr.recordConnectionEvent(mConnectedNetwork, ConnectionAction.DEMOTE);
                }
                setAuthState(AuthState.UNAUTHENTICATED);
                onWiFiNotification(22, null);
                mWiFiManager.disconnect();
            }
        } else if (status == ConnectionStatus.WALLED_GARDEN) {
            // A walled garden seen by an internet test has four outcomes. It drops a connection
            // whose settings forbid automatic login, reports a known false positive, or schedules
            // login as message 4 after three seconds. A network needing no login instead raises
            // notification 21 for the user to act on.
            if (testType == 2) {
                if (requiresAuthentication()) {
                    // authStarted stays false from startConnection until login is scheduled below,
                    // so a connection started through startConnection skips these two checks. For
                    // credentialed types the saved-password and config auto-connect settings
                    // decide; for other types the user's auto-connect preference does.
                    if (authStarted && requiresUsernamePassword() && (!UserPref.getInstance(mContext).getRememberpwd()
                            || !ConfigManager.getInstance(mContext).isAutoConnect())) {
                        DebugLog.i("OM.ConnectionMgr",
                                "credentialed network: save password or auto-connect disabled - disconnecting from Android's auto-connect");
                        disconnect(ConnectionAction.NONE);
                    } else if (authStarted && !requiresUsernamePassword() && !UserPref.getInstance(mContext).isAutoconnect()) {
                        DebugLog.i("OM.ConnectionMgr",
                                "open access network: auto-connect disabled - disconnecting from Android's auto-connect");
                        disconnect(ConnectionAction.NONE);
                    } else if (mFPHandler.isfalsepositiveNetwork(mConnectedNetwork)) {
                        setAuthState(AuthState.UNAUTHENTICATED_ASSOCIATED);
                        mFalsePositive = true;
                        onWiFiNotification(23, null);
                        notifyStatusListener(4, new AuthResult(105));
                    } else {
                        DebugLog.i("OM.ConnectionMgr", "starting auth");
                        mHandler.sendEmptyMessageDelayed(4, 3000L);
                        authStarted = true;
                    }
                } else {
                    DebugLog.i("OM.ConnectionMgr", String.format("Behind walled garden on %s... ask client for action",
                            WifiNetwork.stripSsidQuotes(mWiFiManager.getConnectionInfo().getSSID())));
                    setAuthState(AuthState.UNAUTHENTICATED_ASSOCIATED);
                    onWiFiNotification(21, null);
                }
            } else if (testType == 1) {
                // A wake test behind a walled garden keeps type 1, false-positive and
                // out-of-service networks up and disconnects every other type.
                DebugLog.i("OM.ConnectionMgr", "WAKE_TEST => walled garden");
                setAuthState(AuthState.UNAUTHENTICATED_ASSOCIATED);
                if (mAccessType != 1 && !mConnectedNetwork.isFalsePostiveNetwork()
                        && !mConnectedNetwork.isNetworkOutOfService()) {
                    DebugLog.i("OM.ConnectionMgr", "tearing down WiFi from iPass network");
                    disconnect(ConnectionAction.NONE);
                }
            }
        } else if (status == ConnectionStatus.CONNECTED) {
            // A passed test promotes the network, re-initialises mDSA and moves to ONLINE; only
            // the internet test also raises notification 20.
            setAuthState(AuthState.AUTHENTICATED);
            ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(mContext);
            mDSA.initialize(appPrefs.getValidClientId());
            transitionState(ConnectionState.ONLINE, "wifi");
            autoConnectMgr.recordConnectionEvent(mConnectedNetwork, ConnectionAction.PROMOTE);
            if (testType == 1) {
                DebugLog.i("OM.ConnectionMgr", "WAKE TEST => succeeded");
            } else if (testType == 2) {
                DebugLog.i("OM.ConnectionMgr", "INTERNET TEST => succeeded");
                onWiFiNotification(20, null);
            }
        }
    }

    /**
     * Begins a connection to the given network. It releases earlier networks that may be dropped,
     * resets per-attempt flags, applies the record's USID and auth format, and opens an SQM start
     * record. Last, it posts a ConnectThread to the main looper. An 802.1X record with a
     * certificate string but no valid certificate user name stops early with notification 30 and a
     * DISABLE event, before the connecting time is stamped.
     */
    void startConnection(WifiNetwork network) {
        if (mConnectMode == ConnectionMode.FORCED_CONN) {
            mWiFiManager.connectionLock.acquire();
        }
        PolicyManager.getInstance().getWIFISessionLimit().cancelAlert(mContext);
        DebugLog.logDiagInfoEx("OM.ConnectionMgr", "Starting connection with:", network.ssid,
                "Connection Mode:", mConnectMode.toString());
        mConnectionFailed = false;
        connectStarted = true;
        // The previous connected and connecting networks are each released only if
        // isDisconnectAllowed permits it.
        disconnectBeforeConnect(mConnectedNetwork);
        disconnectBeforeConnect(mConnectingNetwork);
        mConnectingNetwork = network;
        authStarted = false;
        // USID and auth format are taken from the network's current record when it has one.
        if (network.currentRecord != null) {
            mAU.setUsidEnabled(ConfigManager.getInstance(mContext).isUsidEnabled(network.currentRecord.getDirectoryId()));
            mAU.setAuthFormat(ConfigManager.getInstance(mContext).getAuthFormat(network.currentRecord.getDirectoryId()));
        }
        // mAccessType is not recomputed here, so the SQM info gets its current value; notification
        // 3 later sets it from the connected network's record.
        zrecord.setSQMInfo(network, mAccessType, aeRecord);
        // Location updates are registered only for networks that need credentials.
        if (network.requiresCredentials()) {
            zrecord.registerLocationUpdates();
        }
        PolicyManager.getInstance().getWIFISessionLimit().setSessionEnded(false);
        zrecord.createWifiStartRecordBegin(aeRecord);
        if (network.currentRecord != null && network.currentRecord.is8021X()) {
            EapConfig eapConfig = network.currentRecord.getEapConfig();
            String certificate;
            if (eapConfig != null) {
                certificate = eapConfig.getCertificate();
            } else {
                certificate = null;
            }
            if (!StringUtils.isNullOrEmpty(certificate)) {
                Certificate certificateInfo = new Certificate(certificate);
                // no usable client certificate: the 802.1X connection is not attempted
                if (CertManager.getInstance().getValidCertUname(certificateInfo) == null) {
                    onWiFiNotification(30, null);
                    if (autoConnectMgr != null) {
                        autoConnectMgr.recordConnectionEvent(network, ConnectionAction.DISABLE);
                    }
                    return;
                }
            }
        }
        mWifiConnectingTime = new Date();
        mHandlerMain.post(new ConnectThread(this, network));
    }

    /**
     * Reports the first five OnNet successes, and separately the first five failures, to
     * ClientTracker, once per access-point MAC. Example: counter 2 with stored list "m1 m2" and
     * MAC m3 sends the event, stores "m1 m2 m3" and sets the counter to 3. At counter 4 the list
     * is removed instead and the counter becomes 5, so the check below skips all later calls for
     * that flag.
     */
    void trackOnNetResult(boolean success) {
        int onNetCounter = ApplicationPrefs.getInstance(mContext).getOnNetCounter(success);
        String ssid = mWiFiManager.getConnectionInfo().getSSID();
        DebugLog.i("OM.ConnectionMgr",
                "OnNet " + (success ? "success" : "failue") + " counter is: " + onNetCounter);
        // A missing or blank SSID, or five reports already sent, skips tracking without touching
        // the counter.
        if (ssid != null && ssid.trim().length() != 0 && onNetCounter < 5) {
            String apMac = aeRecord.accessPointMacAddress;
            String onNetMacAddrs = ApplicationPrefs.getInstance(mContext).getOnNetMacAddrs(success);
            DebugLog.i("OM.ConnectionMgr",
                    "OnNet current Accesspoint Mac Addr is: " + apMac + ", Mac Addrs in ApplicationPrefs is: "
                    + onNetMacAddrs);
            if (!containsMac(onNetMacAddrs, apMac)) {
                String profileID = ConfigManager.getInstance(mContext).getProfileID();
                StringBuilder builder = new StringBuilder().append(ssid).append(", ").append(profileID).append(", ")
                        .append(locationPrimary).append(", ").append(locationSecondary);
                DebugLog.i("OM.ConnectionMgr", "_Location OnNet location string is: " + builder.toString());
                ClientTracker.sendEvent("connection", success ? "first5OnNetSuccess" : "first5OnNetFailure",
                        builder.toString(), 1L);
                if (onNetCounter == 4) {
                    ApplicationPrefs.getInstance(mContext).removeOnNetMacAddrs(success);
                } else {
                    String macs = onNetMacAddrs + " " + apMac;
                    ApplicationPrefs.getInstance(mContext).setOnNetMacAddrs(success, macs);
                }
                ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(mContext);
                onNetCounter++;
                appPrefs.setOnNetCounter(success, onNetCounter);
            }
        }
    }

    /**
     * Records a state change and always dispatches a NetworkStateEvent for it. Only the "wifi"
     * reason updates mState and dispatches the extra events: a NetworkConnectedEvent on ONLINE
     * from CONNECTING or CONNECTED, and a SessionEvent on DISCONNECTED from DISCONNECTING or
     * ONLINE. Mobile transitions only update mStateReason, so mState keeps tracking Wi-Fi alone.
     */
    private void transitionState(ConnectionState state, String reason)
    {
        if (reason == "wifi") {
            DebugLog.i("OM.ConnectionMgr", "State transition " + mState.toString() + " -> " + state.toString());
             //Dispatch events based on the transitioning state
            switch (state) {            
            case ONLINE:
                switch (mState) {
                    case CONNECTING:                     
                    case CONNECTED:
                        EventManager.getInstance().dispatchEvent(new NetworkConnectedEvent(mConnectedNetwork), 4);
                        break;
                        
                    default:
                        break;                    
                }                    
                break;
                
            case DISCONNECTED:
                switch (mState) {
                    case DISCONNECTING:
                    case ONLINE:
                        EventManager.getInstance().dispatchEvent(new SessionEvent(), 4);
                        break;
                        
                    default:
                        break;                    
                }                                            
                break;                
                
            default:
                break;                    
            }        
    
            mState = state;
        }        
        mStateReason = reason;
        
        //Dispatch the state transition event
        EventManager.getInstance().dispatchEvent(new NetworkStateEvent(state, reason), 2);
    }
    
    /**
     * Asks RTN for the outcome of the last auth attempt and stores it as a code in
     * aeRecord.rtnStatus. Success gives 1, rejected 2, server inaccessible 3, customer AAA error
     * 4, and any other status 0; for example, AUTH_REJECTED leaves rtnStatus "2".
     */
    private void updateRtnResult(boolean forceRefresh) 
    {
        // rtnResult stays null when RTN is disabled, unreachable or gives no status, and then
        // aeRecord.rtnStatus stays empty.
        String rtnResult = null; //unknown by default
        aeRecord.rtnStatus = "";

        RtnResult rtnReply = new RtnResult();
        if (getRTNAuthAttemptResponse(forceRefresh, rtnReply) && rtnReply.status != null) {
            if (com.evtavia.rtn.AuthResult.AUTH_SUCCESS == rtnReply.status) {
                rtnResult = "1";
            } else if (com.evtavia.rtn.AuthResult.AUTH_REJECTED == rtnReply.status) {
                rtnResult = "2";
            } else if (com.evtavia.rtn.AuthResult.AUTH_RS_INACCESSIBLE == rtnReply.status) {
                rtnResult = "3";
            } else if (com.evtavia.rtn.AuthResult.AUTH_CUSTOMER_AAA_ERROR == rtnReply.status) {
                rtnResult = "4";
            } else {
                rtnResult = "0"; //by default
            }
        }
        if (! StringUtils.isNullOrEmpty(rtnResult)) {
            aeRecord.rtnStatus = rtnResult; //log the latest RTN call response
        }
    }
    
    /**
     * Builds an RTN message for notification ntf and sends it through rtnClient, synchronously
     * when synch is true. It reports only for a null network or one that needs authentication, and
     * sends nothing when RTN is disabled in config. Any exception while building or sending is
     * logged and swallowed.
     */
    final boolean sendRtnMessage(int ntf, RtnOutcome trigger, WifiNetwork network, Boolean synch) {
        try {
            if (network == null || network.requiesAuthentication()) {
                if (ConfigManager.getInstance(mContext).getIsRTNDisabled()) {
                    return false;
                }

                RtnParams rtnOptions = new RtnParams();
                UserPref prefs = UserPref.getInstance(mContext);
                rtnOptions.usidSeed = ntf;

                DhcpInfo dhcpInfo = mWiFiManager.getDhcpInfo();
                if (dhcpInfo != null) {
                    rtnOptions.clientIp = StringUtils.ipAddressToString(dhcpInfo.ipAddress);
                }

                // Notification 14, sent from login, carries the NAI builder and password.
                // Notifications 16 and 17 are link and IP failures, so the DHCP address read above
                // is blanked.
                switch (ntf) {
                    case 14:
                        rtnOptions.setUserName(mAU);
                        rtnOptions.setPassword(mPasswd);
                        break;
                    case 16:
                    case 17:
                        rtnOptions.clientIp = "";//no IP address yet
                        break;
                }

                // The signal percent is 0 when the network is null or the meter throws.
                int sl = getWifiSignalPercent(network);
                rtnOptions.apMac = aeRecord.accessPointMacAddress;
                rtnOptions.clientMac = aeRecord.clientMacAddress;
                rtnOptions.dialerId = aeRecord.clientId;
                rtnOptions.location = locationPrimary + ","
                        + locationSecondary;

                rtnOptions.locationSource = locationExtra;
                rtnOptions.ssid = aeRecord.ssid;
                rtnOptions.rssi = Integer.toString(sl);
                rtnOptions.clientPlatform = ConfigManager.getInstance(mContext).getPlatform();
                rtnOptions.counter = prefs.getDialerCounterNumeric();

                rtnOptions.deviceId = ConfigManager.getInstance(mContext).getRTNHostNameSuffix();
                
                // The DNS response timeout from config becomes the message's retryCount, clamped
                // so that 901 to 1999 pass through and anything else becomes 900. For example,
                // 1500 stays, while 500 and 2500 both become 900.
                int retryCount = ConfigManager.getInstance(mContext).getRTNDNSResponseTimeout();
                if (retryCount <= 900 || retryCount >= 2000) {
                    retryCount = 900;
                }
                
                rtnOptions.retryCount = retryCount;

                rtnOptions.errorCode = trigger;
                rtnOptions.token = UserPref.getInstance(mContext)
                        .getUSID(false);
                
                // Notification 12 (IP received) makes sure an RTN key exists, generating one by
                // DNS exchange when none is stored or the stored one has no key value.
                if (ntf == 12) {
                    RtnKey rtnKey = RtnKeyManager.getInstance().getStoredRTNKey();
                    if (rtnKey == null || rtnKey.getRTNKey() == null) {
                        RtnKeyManager.getInstance().generateRTNKey(ExchangeMode.DNS);
                    }                  
                }
                DebugLog.d("OM.ConnectionMgr", "sendRTNMessage");
                boolean rc = rtnClient.sendRTNMessage(rtnOptions, synch);
                DebugLog.d("OM.ConnectionMgr", "sendRTNMessage -return value=" + rc);
            } else {
                DebugLog.d("OM.ConnectionMgr", "not an ipass network, ignoring RTN");
                return false;
            }
        } catch (Exception e) {
            DebugLog.e("sendRTNMessage", "Fail to prepare RTN message " + e.getMessage());
            return false;
        }

        return false;
    }

    /**
     * True only when the provisioning result in the intent reached PROVISION_COMPLETED with
     * SUCCESS; a completed failure or any earlier step gives false.
     */
    static boolean isProvisionSuccessful(Intent intent) {
        ProvisionMessageParceable result = (ProvisionMessageParceable) intent
                .getParcelableExtra("com.ValvoZa.ZainPass.EXTRA_PROVISION_RESULT");
        return result.getOperationState() == ProvisionStep.PROVISION_COMPLETED
                ? result.getResult() == ProvisionResult.SUCCESS : false;
    }

    /**
     * Matches whole space-separated tokens, so "m1 m2" contains m2 but not a prefix of it. Empty
     * tokens from leading spaces never match a non-empty MAC.
     */
    static private boolean containsMac(String macs, String testMac)
    {
        String array[] = macs.split(" ");
        for (String mac : array) {
            if (mac.equals(testMac)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Completes a successful login. The login URLs are copied and the record is closed with status
     * 1 and the given code before auth state becomes AUTHENTICATED and the state moves to ONLINE,
     * so the start record ends before the ONLINE events fire. Returns notification 4.
     */
    int handleAuthSuccess(int responseCode)
    {
        int result;
        applyAuthUrls();
        autoConnectMgr.recordConnectionEvent(mConnectedNetwork, ConnectionAction.PROMOTE);
        aeRecord.connectionStatus = "1";
        aeRecord.connectionStatusCode = String.format("%d", responseCode);
        updateRtnResult(false);
        zrecord.createWifiStartRecordEnd(aeRecord);
        setAuthState(AuthState.AUTHENTICATED);
        ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(mContext);
        mDSA.initialize(appPrefs.getValidClientId());
        transitionState(ConnectionState.ONLINE, "wifi");
        sendRtnMessage(20, RtnOutcome.Success, mConnectedNetwork, false);
        result = 4;
        return result;
    }

    private void disconnectBeforeConnect(WifiNetwork network)
    {
        if (network != null && isDisconnectAllowed(network)) {
            DebugLog.i("OM.ConnectionMgr", "disconnectBeforeConnect(): disconnecting from network: " + StringUtils.null2Empty(network.ssid));
            disconnect(network);
        }
    }

    /**
     * Registers mReceiver for client-ID, screen and shutdown actions once per instance, as tracked
     * by receiverRegistered. The same receiver object was already registered for connectivity
     * changes in getInstance.
     */
    void registerBroadcastReceiver() {
        DebugLog.i("OM.ConnectionMgr", "registerBroadcastReceiver");
        if (receiverRegistered) {
            DebugLog.i("OM.ConnectionMgr", "Already registered");
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ValvoZa.ZainPass.ClientIDReceived");
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.ACTION_SHUTDOWN");
            mContext.registerReceiver(mReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * The parameter shadows the static field of the same name, so this measures whichever network
     * is passed in; a null network or an exception from the meter gives 0.
     */
    private static int getWifiSignalPercent(WifiNetwork mConnectedNetwork) {
        int sl = 0;
        try {
            if (mConnectedNetwork != null) {
                WifiSignalMeter wsm = new WifiSignalMeter(
                        WifiSignalMeter.WIFI_TYPE, "rtn");
                wsm.setSignalStrength(mConnectedNetwork.signalLevel);
                sl = wsm.getWiFiSignalPercentage();
            }
        } catch (Exception e) {
            DebugLog.e("OM.ConnectionMgr", e.getMessage());
        }
        return sl;
    }

    /**
     * Pulls OS traffic counters and routes them to the Wi-Fi or mobile SQM counters and usage
     * helper according to activeNetworkType. The initial empty type matches neither, and nothing
     * happens before activation. Exceptions are logged and dropped.
     */
    final void updateCounters() {
        try {
            if (!isActivated()) {
                DebugLog.d("OM.ConnectionMgr", "not activated");
                return;
            }

            osCounters.updateFromOs();

            if (activeNetworkType != null) {
                if (activeNetworkType.equals("wifi")) {
                    zrecord.updateWifiCounters(osCounters);
                    mUsageHelper.process(osCounters, null);
                } else if (activeNetworkType.equals("mobile")) {
                    zrecord.updateMdsCounters(osCounters);
                    mUsageHelper.process(null, osCounters);
                }
            }
        } catch (Exception e) {
            DebugLog.e("OM.ConnectionMgr", e.getMessage());
        }
    }    
    
    /**
     * Sets at most one of the Wi-Fi and mobile flags from the active network, clearing the other,
     * or clears both when none is active. Unlike handleConnectivityChange it has no isConnected
     * fallback and makes no state transition; getInstance uses it to seed the flags.
     */
    final void updateConnectivityFlags() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();        
        
        if (activeNetwork != null) {
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    mWifiConnected = activeNetwork.getState() == NetworkInfo.State.CONNECTED;
                    mMdsConnected = false;
                    break;
                default:
                    mMdsConnected = activeNetwork.getState() == NetworkInfo.State.CONNECTED;
                    mWifiConnected = false;
                    break;
            }
        } else {
            mMdsConnected = mWifiConnected = false;
        }
        
        DebugLog.v("OM.ConnectionMgr", String.format("mWifiConnected=%s mMdsConnected=%s %s", 
                Boolean.toString(mWifiConnected), 
                Boolean.toString(mMdsConnected), 
                (activeNetwork == null ? "" : activeNetwork.toString())));
                
    }    
    
    /**
     * Handles a finished logout reported by the type 3 authenticator: marks the session
     * unauthenticated, drops Wi-Fi and closes the stop record. Returns notification 5.
     */
    final int handleLoggedOut()
    {
        setAuthState(AuthState.UNAUTHENTICATED);
        mWiFiManager.disconnect();
        zrecord.createWifiStopRecordEnd();
        return 5;
    }

    /**
     * Copies the login URL, location ID and location name into aeRecord from the authenticator of
     * the current portal type (5, 2 or 4); other types leave the record untouched. CGAuthenticator
     * and GCAuthenticator are assignable to GisAuthenticator, so one variable serves all three.
     */
    private void applyAuthUrls()
    {
        GisAuthenticator authenticator = null;
        switch (mAccessType) {
        case 5:
            authenticator = mCGA;
            break;
        case 2:
            authenticator = mGA;
            break;
        case 4:
            authenticator = mGCA;
            break;
        }
        
        if (authenticator != null) {
            aeRecord.loginUrl = authenticator.getLoginUrl(); 
            aeRecord.locationId = authenticator.getAccessLocation(); 
            aeRecord.locationDescription = authenticator.getLocationName();
        }
    }

    private boolean isPreAuthValidationEnabled() {
        ConfigManager cm = ConfigManager.getInstance(mContext);
        boolean result = cm.getIsPreAuthValidationEnabled();
        DebugLog.d("OM.ConnectionMgr", "PreAuthValidationEnabled=", String.valueOf(result));
        return result;
    }

    /**
     * A null record means access type 1; otherwise the record's auth method name decides through
     * accessTypeFromName. getAltAccessType applies the same rule to the alternate method.
     */
    public static int getAccessType(NetworkRecord record) {
        int accessType;
        if (record == null) {
            accessType = 1;
        } else {
            accessType = accessTypeFromName(record.getAuthMethod());
        }
        return accessType;
    }

    public static int getAltAccessType(NetworkRecord record) {
        int accessType;

        if (record == null) {
            accessType = 1;
        } else {
            accessType = accessTypeFromName(record.getAltAuthMethod());
        }
        return accessType;
    }

    /**
     * Creates the singleton on the first call and returns it afterwards; the context passed on
     * later calls is ignored. Order matters: the context is stored before the Wi-Fi manager and
     * flags are built, and counters are created before receivers are registered. The static
     * networks get empty placeholders, so getters have an object before the first connection.
     */
    public static ConnectionManager getInstance(Context context) {
        ConnectionManager connectionManager;

        if (mInstance == null) {
            DebugLog.i("OM.ConnectionMgr", "Created a new instance of Connection Manager");
            mInstance = new ConnectionManager();
            DebugLog.i("OM.ConnectionMgr", "initialize: " + mInstance.identityString());

            mInstance.mContext = context;
            mInstance.mWiFiManager = new WifiConnectionManager(mInstance.mContext, mInstance);
            mInstance.mIsc = InternetStatusChecker.getIntance();
            
            mInstance.updateConnectivityFlags();
            DebugLog.i("OM.ConnectionMgr", String.format("setAndNotifyWifiMdsState: mWifiConnected=%s mMdsConnected=%s", 
                    Boolean.toString(mInstance.mWifiConnected), 
                    Boolean.toString(mInstance.mMdsConnected)));               
            
            // If mobile is already up, tracking opt-out is turned on and an ONLINE transition for
            // mobile is recorded straight away.
            if (mInstance.mMdsConnected == true) {
                ClientTracker.setAppOptOut(true);

                //Invoke notification listeners with the recorded state change
                mInstance.transitionState(ConnectionState.ONLINE, "mobile");
                
                if (mInstance.mDSA != null) {
                    ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(mInstance.mContext);
                    mInstance.mDSA.initialize(appPrefs.getValidClientId());
                }
            }            
            
            mInstance.osCounters = new NetworkCounters();
            mInstance.osCounters.updateFromOs();

            IntentFilter ifom = new IntentFilter();
            ifom.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // Connectivity broadcasts go to mReceiver through the context, and provisioning
            // intents go to mProvisionReceiver through the local broadcast manager.
            mInstance.mContext.registerReceiver(mInstance.mReceiver, ifom); 
            
            IntentFilter ifc = new IntentFilter();
            ifc.addAction("com.ValvoZa.ZainPass.intent.Provision");
            LocalBroadcastManager.getInstance(mInstance.mContext).registerReceiver(mInstance.mProvisionReceiver, ifc);
            
            mConnectedNetwork = new WifiNetwork();
            mConnectingNetwork = new WifiNetwork();                       
        }
        connectionManager = mInstance;
        return connectionManager;
    }

    // Asks RTN whether login should go ahead on a captive network
    boolean checkRtnBeforeLogin() {
        // Before a portal login (types 2, 5 or 4), queries RTN with notification 12 and returns
        // whether login should go ahead. The first status checked flags a false positive, drops
        // the type to 1 and raises notification 33. An abort outage drops the type to 1 and stops,
        // while an info outage is reported but login proceeds. A failed query or missing status
        // also proceeds.
        boolean proceed = true;
        if (mAccessType == 2 || mAccessType == 5 || mAccessType == 4) {
            RtnResult reply = new RtnResult();
            if (rtnClient.getRTNResponse(false, UserPref.getInstance(mContext).getUSID(false), 12, reply)
                    && reply.status != null) {
                if (reply.status == com.evtavia.rtn.AuthResult.NOT_AN_IPASS_NETWORK) {
                    mAccessType = 1;
                    setAuthState(AuthState.UNAUTHENTICATED_ASSOCIATED);
                    mConnectedNetwork.setFalsePostiveNetwork(true);
                    onWiFiNotification(33, mConnectedNetwork.clone());
                    sendRtnMessage(33, RtnOutcome.LocationNotGisCapable, mConnectedNetwork, false);
                    DebugLog.i("OM.ConnectionMgr", "RTN response: ", reply.status.toString(), " ",
                            mConnectedNetwork.ssid, " is false positive network, cannot do login");
                    proceed = false;
                } else if (reply.status == com.evtavia.rtn.AuthResult.SERVICE_OUTAGE_ABORT_ATTEMPT) {
                    mAccessType = 1;
                    handleServiceOutage(35);
                    proceed = false;
                } else if (reply.status == com.evtavia.rtn.AuthResult.SERVICE_OUTAGE_INFO) {
                    handleServiceOutage(34);
                }
            }
        }
        return proceed;
    }

    /**
     * Hands this object to the network as its EAP credential source before posting a
     * ConnectAttemptThread on the main looper.
     */
    final void postConnect(WifiNetwork wn)
    {
        wn.setEapCred(this);
        mHandlerMain.post(new ConnectAttemptThread(this, wn));
    }

    /**
     * One-time setup, guarded by zrecord, which isActivated also tests. It builds the SQM helpers,
     * false-positive store, location updates, policy manager, Wi-Fi manager hookup, usage helper,
     * credentials, auto-connect manager, four authenticators, traffic polling and RTN client, then
     * broadcasts an activated intent. Repeat calls only update the SQM send flag.
     */
    public final void activate(boolean sqmLogEnabled)
    {
        if (zrecord == null) {
            DebugLog.i("OM.ConnectionMgr", "activate");
            final UserPref up = UserPref.getInstance(mContext);
            final ApplicationPrefs ap = ApplicationPrefs.getInstance(mContext);

            new SqmClientHelper(mContext);
            zrecord = new SQMConnectionHelper(mContext);

            zrecord.setSendSqm(sqmLogEnabled);

            mFPHandler = FalsePositiveHandler.getInstance();
            mFPHandler.initialize(mContext);
                        
            updateChecker = LocationHelper.getInstance(mContext);
            
            // Any earlier location listener is detached first, so only one stays attached.
            if(fixEcmListener!=null) {
                EventManager.getInstance().detachListener(fixEcmListener);
            }
            fixEcmListener = new LocationEventListener2(this, LocationEvent.class);
            EventManager.getInstance().attachListener(fixEcmListener);            
            NetworkListCache.getInstance(mContext).initialize();
            
            devicePolicyMin = System.currentTimeMillis() / 60000;
            // Example: a last registration at minute 1000 and now 1011 give diff 11, which
            // re-registers; at minute 1010 the diff of 10 does not, so registrations are more than
            // ten minutes apart.
            long diff = devicePolicyMin - lastRegisterUpdateMinute;
            if (lastRegisterUpdateMinute == 0 || diff > 10) {
                lastRegisterUpdateMinute = devicePolicyMin;
                updateChecker.registerUpdates();
            }

            sessionManager = PolicyManager.getInstance();
            sessionManager.initialize(mContext);

            mWiFiManager.initialize();
            mIsc.registerCallback(this);
            mUsageHelper = IntentActions.getInstance(mContext);
            mUsageHelper.refreshData();

            zrecord.setNaiString(mAU);
            setUserCreds(up.getPrefix(), up.getUserName(), up.getDomain(), up.getPassword());
            
            mLogOffUrlStore = new LogOffUrlStore();
            autoConnectMgr = new AutoConnectMgr(mContext, this, UserPref.getInstance(mContext));

            mGA = new GisAuthenticator(mContext);
            mGA.initialize(this);

            mDSA = new DSAuthenticator(mContext, this);

            mGCA = new GCAuthenticator(mContext);
            mGCA.initialize(this);
            mCGA = new CGAuthenticator(mContext);
            mCGA.initialize(this);
            mDSA.initialize(ap.getValidClientId());
            mLogOffUrlStore.load(mContext);
            mUsageHelper.setMdsCapParams(up.isMdsUsageWarningEnabled(), up.getMdsUsageLimitBytes(), up.getMdsUsageStartDate(), false);
            mHandler.pollTrafficStats();

            // Notify any listeners that we are now activated
            Intent i = new Intent("com.ValvoZa.ZainPass.ConnectMgr.ACTIVATED");
            mContext.sendBroadcast(i);
            
            rtnClient = new RtnManager();
            rtnClient.registerCallback(this);
            
            // mGA, mCGA, mGCA and mIsc all share zrecord as their SQM diagnostic helper.
            mGA.setSQMDiagHelper(zrecord);
            mCGA.setSQMDiagHelper(zrecord);
            mGCA.setSQMDiagHelper(zrecord);
            mIsc.setSQMDiagHelper(zrecord);
                  
        } else {
            DebugLog.i("OM.ConnectionMgr", "already activated");
        }
        // Runs on every call, so a repeated activate still updates whether SQM records are sent.
        zrecord.setSendSqm(sqmLogEnabled);
    }

    /**
     * Moves to PRECONNECT and dispatches a NetworkAuthEvent for the requested network. Clearing
     * the roaming-alert flag lets handleAuthFailed raise a roaming event during this attempt.
     */
    public final void connectRequest(WifiNetwork network) {
        mState = ConnectionState.PRECONNECT;
        mConnectingNetwork = network;
        mConnectingNetwork.setRoamingAlertShown(false);
        EventManager.getInstance().dispatchEvent(new NetworkAuthEvent(mConnectingNetwork), 4);
    }

    /**
     * From PRECONNECT, mState is set to DISCONNECTED and control falls through to the disconnect,
     * which sets DISCONNECTING. Both PRECONNECT and CONNECTED therefore end in DISCONNECTING, and
     * other states are left alone.
     */
    public final void connectionAttemptRejected()
    {
        switch(mState) {
        case PRECONNECT:
            mState = ConnectionState.DISCONNECTED;
            // fall through
        case CONNECTED:
            disconnect(mConnectingNetwork);
            break;
        default:
            break;
        }
    }

    public final void delete(WifiNetwork wn)
    {
        DebugLog.i("OM.ConnectionMgr", "delete: " + wn.ssid);
        mWiFiManager.delete(wn);
    }

    /**
     * Disconnects one network and writes a stop record with code 5 if the session limit ended the
     * session, or 1 otherwise; the network is then demoted. If no connection had been started, the
     * connect mode is reset and the auto-connect manager is told.
     */
    public final void disconnect(WifiNetwork wn)
    {
        PolicyManager.getInstance().getWIFISessionLimit().cancelAlert(mContext);
        
        mState = ConnectionState.DISCONNECTING;
        DebugLog.i("OM.ConnectionMgr", "disconnect: " + wn.ssid);
        clientInitiated = false;

        if (!connectStarted) {
            mConnectMode = ConnectionMode.UNINITIALIZED;
            autoConnectMgr.disconneced();
        }
        
        mWiFiManager.disconnect(wn);
        if (PolicyManager.getInstance().getWIFISessionLimit().isSessionEnded() == true) {
            zrecord.createWifiStopRecordBegin(5);
        } else {
            zrecord.createWifiStopRecordBegin(1);
        }
        zrecord.createWifiStopRecordEnd();
        autoConnectMgr.recordConnectionEvent(wn, ConnectionAction.DEMOTE);
    }

    /**
     * Ends the current session under the instance lock. Counters are flushed, the stop record
     * opened, and the access type decides how to leave.
     */
    public final void disconnect(final ConnectionAction reason)
    {
        synchronized (this) {
            PolicyManager.getInstance().getWIFISessionLimit().cancelAlert(mContext);
            clientInitiated = false;
            autoConnectMgr.disconneced();
            if (!connectStarted) {
                mConnectMode = ConnectionMode.UNINITIALIZED;
            }
            mState = ConnectionState.DISCONNECTING;
            DebugLog.i("OM.ConnectionMgr", String.format("disconnect: %s %s", mConnectedNetwork.ssid, reason.toString()));

            // Counters are refreshed and written to the Wi-Fi SQM record before the stop record
            // opens, so the final counts are recorded first.
            osCounters.updateFromOs();
            zrecord.updateWifiCounters(osCounters);

            if (PolicyManager.getInstance().getWIFISessionLimit().isSessionEnded() == true) {
                zrecord.createWifiStopRecordBegin(5);
            } else {
                zrecord.createWifiStopRecordBegin(1);
            }
            // Portal and Ixvirio types log off through their authenticator; EAP disconnects
            // only directory networks; other types only where disconnect is allowed.
            switch (mAccessType) {

                case 2:
                    setAuthState(AuthState.LOGGING_OUT);
                    String gisLogoffUrl = mLogOffUrlStore.getLogOffUrl(mConnectedNetwork.ssid);
                    mGA.logoff(mConnectedNetwork.ssid, gisLogoffUrl);
                    break;

                case 3:
                    setAuthState(AuthState.LOGGING_OUT);
                    mDSA.logout();
                    break;

                case 4: 
                    setAuthState(AuthState.LOGGING_OUT);
                    String logoffUrl = mLogOffUrlStore.getLogOffUrl(mConnectedNetwork.ssid);
                    mGCA.logoff(mConnectedNetwork.ssid, logoffUrl);
                    break;
                    
                case 5: 
                    setAuthState(AuthState.LOGGING_OUT);
                    logoffUrl = mLogOffUrlStore.getLogOffUrl(mConnectedNetwork.ssid);
                    mCGA.logoff(mConnectedNetwork.ssid, logoffUrl);
                    break;

                case 6:
                    setAuthState(AuthState.UNAUTHENTICATED);
                    if (isDirectoryNetwork(mConnectedNetwork))
                        mWiFiManager.disconnect(mConnectedNetwork);
                    break;

                default:
                    setAuthState(AuthState.UNAUTHENTICATED);
                    
                    if (isDisconnectAllowed(mConnectedNetwork)) {
                        mWiFiManager.disconnect(mConnectedNetwork);
                    }
                    break;
            }
            zrecord.createWifiStopRecordEnd();
            // The caller's reason is recorded as the auto-connect event for the network just left.
            autoConnectMgr.recordConnectionEvent(mConnectedNetwork, reason);
        }
    }

    /**
     * Translates the type 3 authenticator response into a notification. 20 is a logout; 50 to 53
     * are successes recorded as 18050; 151 is a failure recorded as 18255; 17102 is a timeout
     * passed through; any other code is a failure recorded as 18103. The listener receives the
     * resulting notification together with the raw response code.
     */
    @Override
    public final void dsAuthenticatorCallback(int responseCode) {
        int notification;
        switch (responseCode) {
            case 20:
                notification = handleLoggedOut();
                break;

            case 50:
            case 51:
            case 52:
            case 53:
                notification = handleAuthSuccess(18050);
                break;

            case 151:
                notification = handleAuthFailed(18255);
                break;

            case 17102:
                notification = handleAuthFailed(17102);
                break;

            default:
                notification = handleAuthFailed(18103);
                break;
        }

        notifyStatusListener(notification, responseCode);
    }

    /**
     * Auth state is reset to UNKNOWN before the Wi-Fi manager toggles the radio.
     */
    public final boolean enableWiFi(boolean enabled)
    {
        boolean result;
        DebugLog.i("OM.ConnectionMgr", "enableWiFi");
        setAuthState(AuthState.UNKNOWN);
        result = mWiFiManager.enableWiFi(enabled);
        return result;
    }

    @Override
    protected final void finalize()
            throws Throwable
    {
        super.finalize();
        DebugLog.i("OM.ConnectionMgr", String.format("finalize %d", hashCode()));
    }

    public final AuthState getAuthState() {
        return mAuthState;
    }

    /**
     * Returns the last captcha only while auth is CAPTCHA_PENDING, and null in any other state.
     */
    public final CaptchaNotification getCaptchaMessage()
    {
        CaptchaNotification rc = null;

        if (getAuthState() == AuthState.CAPTCHA_PENDING) {
            rc = mCaptchaMessage;
        }

        return rc;
    }

    public final ConnectionMode getConnectMode() {
        return mConnectMode;
    }

    public final WifiNetwork getConnectedNetwork() {
        return mConnectedNetwork;
    }

    public final String getConnectedSsid() {
        return mConnectedNetwork.ssid;
    }

    public final WifiNetwork getConnectingNetwork() {
        return mConnectingNetwork;
    }

    public final String getConnectingSsid() {
        return mConnectingNetwork.ssid;
    }

    @Override
    public final String getCustomerPrefix() {
        return mAU.getCustomerPrefix();
    }

    @Override
    public final String getDomain() {
        return mAU.getDomain();
    }

    @Override
    public final String getPassword() {
        return mPasswd;
    }

    @Override
    public final String getProviderPrefix() {
        return mAU.getProviderPrefix();
    }

    /**
     * Queries RTN with notification 14 and the current USID, filling reply. It returns false when
     * RTN is disabled, pre-auth validation is off, the client does not exist yet, or an exception
     * is thrown.
     */
    public final Boolean getRTNAuthAttemptResponse(boolean bForceRefresh, RtnResult reply)
    {
        boolean result = false;
        try {
            if (true == ConfigManager.getInstance(mContext).getIsRTNDisabled()) {
                DebugLog.d("OM.ConnectionMgr", "RTN is disabled");
                return false;
            }

            if (isPreAuthValidationEnabled() && rtnClient != null) {
                final UserPref up = UserPref.getInstance(mContext);
                result = rtnClient.getRTNResponse(bForceRefresh, up.getUSID(false), 14, reply);
            }
        } catch (Exception e) {
            DebugLog.e("OM.ConnectionMgr", e.getMessage());
        }
        return result;
    }

    public final List getScanList()
    {
        return mWiFiManager.getScanList();
    }

    public final int getSignalLevel(int rssi) {
        return WifiConnectionManager.calculateSignalLevel(rssi, 4);
    }

    public final IntentActions getUsageHelper() {
        return mUsageHelper;
    }

    @Override
    public final String getUsername() {
        return mAU.getUserName();
    }

    public final Date getWifiConnectedTime()
    {
        return mWifiConnectedTime;
    }

    public final Date getWifiConnectingTime()
    {
        return mWifiConnectingTime;
    }

    public final WifiInfo getWifiConnectionInfo()
    {
        return mWiFiManager.getConnectionInfo();
    }

    public final int getWifiState()
    {
        return mWiFiManager.getWifiState();
    }

    /**
     * Reads the response code from the authenticator of the current portal type (2, 4 or 5), or 0
     * for any other type. It posts the code to mHandler as message 7, so the result is handled
     * there rather than inside this callback.
     */
    @Override
    public final void gisAuthenticatorCallback()
    {
        int status = 0;
        switch(mAccessType) {
        case 2:
            status = mGA.getGisResponseCode();
            break;
        case 4: 
            status = mGCA.getGisResponseCode();
            break;
        case 5: 
            status = mCGA.getGisResponseCode();
            break;
        }
        DebugLog.i("ConnMgr", "Got GIS response:" + String.valueOf(status));
        Message m = Message.obtain(mHandler, 7, new AuthResult(status));
        mHandler.sendMessage(m);
    }

    /**
     * Code 11 sets CAPTCHA_PENDING and falls into the default branch, which forwards the stored
     * message. Code 12 is forwarded as a fresh notification with code 12; code 13 is forwarded as
     * code 12 only for type 5 and ignored otherwise. Every case uses listener notification 26.
     */
    @Override
    public final void gisCaptchaNotify(CaptchaNotification cm)
    {
        DebugLog.i("OM.ConnectionMgr", "gisCaptchaNotify, response Code: " + cm.getResponseCode());
        mCaptchaMessage = cm;

        switch (mCaptchaMessage.getResponseCode()) {
            case 11:
                setAuthState(AuthState.CAPTCHA_PENDING);
                // fall through
            default:
                notifyStatusListener(26, mCaptchaMessage);
                break;

            case 12:
                notifyStatusListener(26, new CaptchaNotification(12));
                break;
                
            case 13:
                if (mAccessType == 5) 
                    notifyStatusListener(26, new CaptchaNotification(12));
                break;
        }
    }

    public final void instantCookieSync(Context context) {
        CookieSyncManager csm = getCookieSyncManager(context);
        csm.sync();
    }

    /**
     * Activation is tied to zrecord, which activate creates first.
     */
    public final boolean isActivated() {
        return zrecord != null ? true : false;
    }

    public final boolean isAssociated()
    {
        return mWiFiManager.isAssociated();
    }

    /**
     * True during login, a pending captcha or logout; wakeTestConnection skips its test while this
     * holds.
     */
    public final boolean isAuthStateTransitioning()
    {
        return mAuthState == AuthState.LOGGING_IN
                || mAuthState == AuthState.CAPTCHA_PENDING
                || mAuthState == AuthState.LOGGING_OUT;
    }

    public final boolean isClientInitiatedConnection() {
        return clientInitiated;
    }

    public final boolean isConnectedToiPassNetwork()
    {
        WifiNetwork cn = getConnectedNetwork();
        return cn != null ? cn.requiesAuthentication() : false;
    }

    public final boolean isConnectionFailed() {
        return mConnectionFailed;
    }

    /**
     * True only when a current record exists and its source is DIRECTORY.
     */
    public final boolean isDirectoryNetwork(WifiNetwork cn) {
        return (cn.currentRecord != null) && (cn.currentRecord.getSource() == NetworkSource.DIRECTORY) ? true : false;
    }

    /**
     * Allowed only for a named network that came from the directory or has no security; for
     * example, a secured network with a non-directory record returns false.
     */
    public final boolean isDisconnectAllowed(WifiNetwork wn)
    {
        boolean isDisconnectAllowed;
        if (!StringUtils.isNullOrEmpty(wn.ssid) && (isDirectoryNetwork(wn) || (!wn.hasSecurity()))) {
            isDisconnectAllowed = true;
            DebugLog.i("OM.ConnectionMgr", "isDisconnectAllowed returns true");
        } else {
            isDisconnectAllowed = false;
        }
        return isDisconnectAllowed;
    }

    public final boolean isFalsePositive()
    {
        return mFalsePositive;
    }

    public final boolean isMdsConnected()
    {
        return mMdsConnected;
    }

    public final boolean isWifiConnected()
    {
        return mWiFiManager.isConnected();
    }

    /**
     * Also true while mState is PRECONNECT or CONNECTING, even when the Wi-Fi manager reports
     * neither.
     */
    public final boolean isWifiConnectedOrConnecting()
    {
        return mWiFiManager.isConnectedOrConnecting() || isWifiConnecting();
    }

    public final boolean isWifiConnecting()
    {
        boolean connecting = false;
        switch (mState) {
            case PRECONNECT:
            case CONNECTING:
                connecting = true;
                break;
        }
        return connecting;
    }

    public final boolean isWifiEnabled()
    {
        return mWiFiManager.isWifiEnabled();
    }

    /**
     * Starts the login for the current access type with the NAI string and password; types 0, 1
     * and 6 start nothing here. USID and auth format come from the connected network's directory
     * ID. Portal types with pre-auth validation first clear the RTN cache and send notification
     * 14. The user agent of the first getAmIOnList entry, or an empty string when that list is
     * empty, goes into the trace.
     */
    public final void login()
    {
        DebugLog.i("OM.ConnectionMgr", "entered ConnectionMgr.login()");
        ConfigManager nc = ConfigManager.getInstance(mContext);
        mAU.setUsidEnabled(nc.isUsidEnabled(mConnectedNetwork.getDirID()));
        mAU.setAuthFormat(nc.getAuthFormat(mConnectedNetwork.getDirID()));
        if ((mAccessType == 2 || mAccessType == 5 || mAccessType == 4) 
                && isPreAuthValidationEnabled()) {
            rtnClient.clearResponseCache();
            sendRtnMessage(14, RtnOutcome.Authenticating, mConnectedNetwork, false);
        }
        String useragent = "";
        ArrayList<UrlResponse> list = nc.getAmIOnList();
        if (list.size() > 0) {
            useragent = list.get(0).getUserAgent();
        }
        zrecord.addAuthenticationTrace(mConnectedNetwork.getAuthMethod(), mConnectedNetwork.getDirID(), useragent);
        switch (mAccessType) {

            case 2:
                mGA.setUserName(mAU.naiString());
                mGA.setPassword(mPasswd);
                mGA.login();
                break;

            case 3:
                mDSA.login();
                break;

            case 4: 
                mGCA.setUserName(mAU.naiString());
                mGCA.setPassword(mPasswd);
                mGCA.login();
                break;
                
            case 5: 
                mCGA.setUserName(mAU.naiString());
                mCGA.setPassword(mPasswd);
                mCGA.login();
                break;
        }
    }

    /**
     * Posts the result to mHandler as message 8 instead of handling it inside the checker's
     * callback.
     */
    @Override
    public final void onInternetStatusCallback(ConnectionStatus status, int mpi)
    {
        Message.obtain(mHandler, 8, new StatusResult(status, mpi)).sendToTarget();
    }

    /**
     * Central handler for Wi-Fi layer notifications, run under the instance lock, where each code
     * updates state and may choose a network to disconnect. After the switch, the notified network
     * takes the connecting network's BSSID when their SSIDs match. zrecord then logs the
     * notification, the chosen disconnect runs, and the status listener is told last.
     */
    @Override
    public final void onWiFiNotification(int notification, Object attribute)
    {
        WifiNetwork toBeDisconnected = null;
        boolean shouldDisconnect = false;
        synchronized (this) {

            if (!StatusNames.toString(notification).contains("SCANNING_"))
                DebugLog.i("OM.ConnectionMgr", "onWiFiNotification: " + StatusNames.toString(notification));

            switch (notification) {
                // 16 (association failed) falls into 17 with LinkFailure, while 17 alone sends
                // FailedToObtainIPAddress. Both then fall into the shared failure branch of -1 and
                // 18.
                case 16:
                    DebugLog.logDiagInfoEx("OM.ConnectionMgr", "Failed to associate");
                    // fall through
                case 17: {
                    RtnOutcome trigger = notification == 17 ? RtnOutcome.FailedToObtainIPAddress : RtnOutcome.LinkFailure;
                    sendRtnMessage(notification, trigger, mConnectingNetwork, true);
                    DebugLog.logDiagInfoEx("OM.ConnectionMgr", "Failed to obtain IP address");
                }
                    // fall through
                case -1:
                case 18:
                    mState = ConnectionState.IDLE;
                    // After a failed connect, only directory networks are disconnected; other
                    // networks stay configured.
                    if (isDirectoryNetwork(mConnectingNetwork)) {
                        toBeDisconnected = mConnectingNetwork;
                        shouldDisconnect = true;
                    } else {
                        shouldDisconnect = false;
                        toBeDisconnected = null;
                    }
                    DebugLog.logDiagInfoEx("OM.ConnectionMgr", "Failed to connect: " + mConnectingNetwork);
                    break;

                case 0: {
                    autoConnectMgr.updateScanList(mWiFiManager.getScanList());
                }
                    break;

                case 2:
                    mState = ConnectionState.CONNECTING;
                    clientInitiated = true;
                    break;

                // The attribute is the network the Wi-Fi layer is now connecting to, and it
                // becomes mConnectedNetwork at once. If its SSID differs from the requested one, a
                // requested directory network is disconnected and mConnectionFailed is set when
                // the requested SSID was defined. The reported network then becomes the connecting
                // network.
                case 3: {
                    mWifiConnectingTime = new Date();
                    //check if we are still trying to connect to the same network
                    WifiNetwork newConnectingNetwork = (WifiNetwork)attribute;
                    mConnectedNetwork = newConnectingNetwork;
                    DebugLog.i("OM.ConnectionMgr", "connecting ssid:" + mConnectingNetwork.ssid + " notified ssid:" + newConnectingNetwork.ssid);
                    if (newConnectingNetwork.ssidDefined() && !mConnectingNetwork.ssid.equalsIgnoreCase(newConnectingNetwork.ssid)) {
                        if (mConnectingNetwork.currentRecord != null) {
                            if (mConnectingNetwork.currentRecord.getSource() == NetworkSource.DIRECTORY) {
                                DebugLog.e("OM.ConnectionMgr", "disconnecting the network.");
                                disconnect(mConnectingNetwork);    
                            }
                        }
                        if (mConnectingNetwork.ssidDefined())
                            mConnectionFailed = true;
                        mConnectingNetwork = newConnectingNetwork;
                    } else {
                        mConnectionFailed = false;
                    }
                    
                    mState = ConnectionState.CONNECTING;
                    // Provider settings are taken from the notified network's current record when it has one.
                    if (mConnectedNetwork.currentRecord != null) {
                        mAU.setProviderPrefix(mConnectedNetwork.currentRecord.getPrefix());
                        mAU.setProviderSuffix(mConnectedNetwork.currentRecord.getSuffix());
                        mAU.setUsidEnabled(ConfigManager.getInstance(mContext).isUsidEnabled(mConnectedNetwork.currentRecord.getDirectoryId()));
                        mAU.setAuthFormat(ConfigManager.getInstance(mContext).getAuthFormat(mConnectedNetwork.currentRecord.getDirectoryId()));
                    }
                    // A network without a record becomes type 1 here.
                    mAccessType = getAccessType(mConnectedNetwork.currentRecord);
                    DebugLog.i("OM.ConnectionMgr", String.format("Setting mAccessType=%d", mAccessType));
                }
                break;

                // When Wi-Fi is disabled, an attempt still in PRECONNECT or CONNECTING is
                // abandoned and scanning stops; when it is enabled, auto-connect is told and
                // scanning restarts.
                case 8: {
                    WifiStatus status  = (WifiStatus)attribute;
                    if (status.getWifiStatus() == WifiManager.WIFI_STATE_DISABLED) {
                        if (isWifiConnecting()) {
                            disconnect(ConnectionAction.NONE);
                        }                    
                        autoConnectMgr.onWifiStateChange(false);
                        mWiFiManager.stopScan();                    
                    } else if (status.getWifiStatus() == WifiManager.WIFI_STATE_ENABLED) {
                        autoConnectMgr.onWifiStateChange(true);
                        mWiFiManager.startScan();
                    }
                    break;
                }

                // IP address received
                case 12:
                    // Code 12 means an IP address was received; it resets the session flags and
                    // records, then schedules the internet test.
                    DebugLog.i("OM.ConnectionMgr", "RECEIVED_IP_ADDRESS: " + mWiFiManager.getDhcpInfo()
                                + " SSID: " + WifiNetwork.stripSsidQuotes(mWiFiManager.getConnectionInfo().getSSID()) 
                                + " AccessType=" + Integer.toString(mAccessType));

                    DebugLog.i("OM.ConnectionMgr", "testing for Internet connection");
                    mWifiConnectedTime = new Date();
                    // A new IP address clears the false-positive and out-of-service flags and the
                    // last RTN status. The status code is 0 for a client-initiated connection and
                    // 14407 otherwise.
                    mFalsePositive = false;
                    // clear the last auth status immediately 
                    aeRecord.rtnStatus = "";
                    mConnectedNetwork.setNetworkOutOfService(false);
                    mConnectedNetwork.setFalsePostiveNetwork(false);
                    aeRecord.connectionStatus = "1";
                    
                    if(isClientInitiatedConnection())
                        aeRecord.connectionStatusCode = "0";
                    else
                        aeRecord.connectionStatusCode = String.valueOf(14407);
                    
                    zrecord.setConnectReasonParams(aeRecord);
                    zrecord.createWifiStartRecordBegin(aeRecord);
                    
                    // The internet test runs as handler message 2 three seconds later, with the
                    // retry count reset for it.
                    mHandler.sendEmptyMessageDelayed(2, 3000);
                    retryCount = 0;

                    sendRtnMessage(notification, RtnOutcome.Success, mConnectedNetwork, true);
                    
                    // The IP, DNS, DHCP server and gateway addresses are formatted for zrecord's
                    // acquiring-IP trace.
                    String ipAddr = StringUtils.ipAddressToString(mWiFiManager.getConnectionInfo().getIpAddress());
                    DhcpInfo dhcpInfo = mWiFiManager.getDhcpInfo();
                    String dns = StringUtils.ipAddressToString(dhcpInfo.dns1);
                    String dhcp = StringUtils.ipAddressToString(dhcpInfo.serverAddress);
                    String routerAddress = StringUtils.ipAddressToString(dhcpInfo.gateway);
                    
                    zrecord.addAcquiringIPTrace(ipAddr, dns, dhcp, routerAddress);
                    
                    break;

                case 20:
                case 23:
                    sendRtnMessage(notification, RtnOutcome.Success, mConnectedNetwork, false);
                    break;

                case 22:
                    sendRtnMessage(22, RtnOutcome.AmIOnFailure, mConnectedNetwork, false);
                    break;

                // 24 resets the connect mode and informs auto-connect only when no connection was
                // started through startConnection.
                case 24: {
                    if (!connectStarted) {
                        sessionManager.getWIFISessionLimit().cancelAlert(mContext);
                        mConnectMode = ConnectionMode.UNINITIALIZED;
                        autoConnectMgr.disconneced();
                    }                
                }
                    break;

                // invalid WiFi key
                case 29:
                    // 29 (invalid key) disconnects the network only when its record came from the
                    // directory; mState goes to IDLE in either case.
                    if (mConnectedNetwork.currentRecord != null && mConnectedNetwork.currentRecord.getSource() == NetworkSource.DIRECTORY) {
                        DebugLog.i("OM.ConnectionMgr", "invalid WiFi key - disconnecting " + mConnectedNetwork.ssid);
                        shouldDisconnect = true;
                        toBeDisconnected = mConnectedNetwork;
                    } else {
                        shouldDisconnect = false;
                        toBeDisconnected = null;
                    }
                    mState = ConnectionState.IDLE;
                    break;

                default:
                    break;
            }

            // When the SSIDs match, the notified network takes the requested network's BSSID. If
            // notification 3 replaced the connecting network, it is compared with itself and keeps
            // its own BSSID.
            if (attribute != null) {
                if (attribute instanceof WifiNetwork) {
                    WifiNetwork wn = (WifiNetwork) attribute;
                    if (mConnectingNetwork != null) {
                        if (mConnectingNetwork.ssid.compareTo(wn.ssid) == 0) {
                            wn.bssid = mConnectingNetwork.bssid;
                        }
                    }
                }                
            }

            zrecord.handleWifiNotification(notification, aeRecord, mContext, attribute);

            // The disconnect chosen above runs only after zrecord has logged the notification, and
            // the listener hears of it last.
            if (shouldDisconnect) {
                disconnect(toBeDisconnected);
            }

            notifyStatusListener(notification, attribute);
        }
    }

    /**
     * Holds a single listener; a new registration replaces the previous one.
     */
    public final void registerCallback(StatusListener cb)
    {
        mCallback = cb;
    }

    /**
     * Deletes saved Wi-Fi configurations whose SSID has a directory record in the network cache
     * under "Open", except the network currently connected or connecting. Only the first record in
     * each list is checked, and iteration stops at the first null configuration.
     */
    public final void removeiPassEntries() {
        List wcs = mWiFiManager.getConfiguredAccessPt();
        NetworkListCache nc = NetworkListCache.getInstance(mContext);

        String conNet = mWiFiManager.isConnectedOrConnecting() ? WifiNetwork.stripSsidQuotes(mWiFiManager
                .getConnectionInfo().getSSID()) : "";

        if (wcs != null) {
            DebugLog.i("OM.ConnectionMgr", "removing stale Wifi network entries");

            Iterator it = wcs.iterator();
            while (it.hasNext()) {
                WifiConfiguration config = (WifiConfiguration) it.next();

                if(config == null) {
                    DebugLog.i("OM.ConnectionMgr", "No valid Wifi configuration found");
                    break;
                }

                NetworkRecordList list = nc.getNetworkRecord(WifiNetwork.stripSsidQuotes(config.SSID), "Open");
                if (list != null) {
                    if (((NetworkRecord) list.get(0)).getSource() == NetworkSource.DIRECTORY
                            && !((NetworkRecord) list.get(0)).getSsid().equals(conNet)) {
                        DebugLog.i("OM.ConnectionMgr",
                                String.format("flushing : %s (%d)", config.SSID, config.networkId));

                        mWiFiManager.delete(config.networkId);
                    }
                }
            }
        }
    }

    /**
     * True for access types 2 to 5; type 1, type 6 (EAP) and the initial 0 need no authentication
     * here. The type name only feeds the diagnostic log.
     */
    public final boolean requiresAuthentication()
    {
        String result = "unknown";
        boolean rc;
        rc = (mAccessType == 2 || mAccessType == 3 || mAccessType == 4
                || mAccessType == 5) ? true : false;
        if (mAccessType == 2) {
             result = "ACCESS_TYPE_GIS";
        } else if (mAccessType == 3) {
             result = "ACCESS_TYPE_IXVIRIO";
        } else if  (mAccessType == 4 ) {
             result = "ACCESS_TYPE_GC_CAPTCHA";
        } else if  (mAccessType == 5 ) {
             result = "ACCESS_TYPE_CG_CAPTCHA";
        }
        DebugLog.logDiagInfoEx("OM.ConnectionMgr", String.format("requiresAuth: mConnectedNetwork=%s mAccessType=%s", mConnectedNetwork.ssid, result));
        return rc;
    }

    /**
     * Types 2, 4 and 5 take a user name and password; type 3 is excluded.
     */
    public final boolean requiresUsernamePassword() {
        return (mAccessType == 2 || mAccessType == 4 
                || mAccessType == 5);
    }

    /**
     * Restarts the captcha timeout of the GC or CG authenticator when that is the current type;
     * other types do nothing.
     */
    public final void resetPollTime()
    {
        DebugLog.i("OM.ConnectionMgr", "resetPollTime");
        switch (mAccessType) {

            case 4:
                if (mGCA != null) {
                    mGCA.resetCaptchaTimeOut();
                }
                break;
            case 5:
                if (mCGA != null) {
                    mCGA.resetCaptchaTimeOut();
                }
                break;                
            default:
                break;
        }
    }

    /**
     * The parameters are applied out of name order: prefix becomes the user name, suffix the
     * domain, username the password, and pass the auth format; applyProvisioning passes user name,
     * password, domain and auth format in that order to line up with this mapping.
     */
    public final void setAuthInfo(String prefix, String username, String suffix, String pass)
    {
        mAU.setAuthFormat(pass);
        mAU.setUserName(prefix);
        mAU.setDomain(suffix);
        mPasswd = username;
    }

    /**
     * Changes and announces the state only when it differs. CAPTCHA_PENDING, LOGGING_OUT and
     * UNAUTHENTICATED_ASSOCIATED change silently, and the LOGGING_IN announcement names the
     * connecting network.
     */
    public final void setAuthState(AuthState newState)
    {
        DebugLog.i("OM.ConnectionMgr", "setAuthState: " + newState.toString());
        AuthState oldState = mAuthState;

        if (oldState != newState) {
            mAuthState = newState;
            switch (newState) {
                case AUTHENTICATED:
                    DebugLog.speak("connected");
                    break;

                case LOGGING_IN:
                    DebugLog.speak("connecting to " + mConnectingNetwork.ssid);
                    break;

                case UNAUTHENTICATED:
                case UNKNOWN:
                    DebugLog.speak("disconnected");
                    break;
            }

        }

    }

    public final void setConnectMode(ConnectionMode cm)
    {
        mConnectMode = cm;
    }

    /**
     * The USID is read from preferences on every call, so the builder always takes the currently
     * stored value.
     */
    public final void setUserCreds(String customerPrefix, String userName, String domainName, String password)
    {
        mAU.setCustomerPrefix(customerPrefix);
        mAU.setUserName(userName);
        mAU.setDomain(domainName);
        mAU.setUniqueSID(UserPref.getInstance(mContext).getUSID(false));
        mPasswd = password;
        
    }

    /**
     * Sets the provider parts, which the four-argument form leaves alone, then delegates to it.
     */
    public final void setUserCreds(String providerPrefix, String providerSuffix, String customerPrefix,
            String userName, String domainName, String password)
    {
        mAU.setProviderPrefix(providerPrefix);
        mAU.setProviderSuffix(providerSuffix);
        setUserCreds(customerPrefix, userName, domainName, password);
    }

    public final void startActiveScanCycle(int intervalSeconds)
    {
        mWiFiManager.startScanCycle(intervalSeconds);
    }

    public final void startCookieSync(Context context) {
        CookieSyncManager csm = getCookieSyncManager(context);
        csm.startSync();
    }

    public final void stopActiveScanCycle()
    {
        mWiFiManager.stopScanCycle();
    }

    public final void stopCookieSync(Context context) {
        CookieSyncManager csm = getCookieSyncManager(context);
        csm.stopSync();
    }

    /**
     * Multi-line diagnostic dump. mIsc, mWiFiManager and autoConnectMgr are checked for null,
     * while mAU and mLazyFlushList are created with the object.
     */
    @Override
    public final String toString()
    {
        return (new StringBuilder("### ConnectionMgr")).append("\nmConnectedNetwork=").append(mConnectedNetwork).append("\nmConnectingNetwork=")
                .append(mConnectingNetwork).append("\nInternet=").append(mIsc != null ? mIsc.getStatus().toString() : "null").append("\nAuthState=")
                .append(mAuthState.toString()).append("\nAccessType=").append(mAccessType).append("\nmNaiString= ").append(mAU.toString())
                .append("\n").append(mWiFiManager != null ? mWiFiManager.toString() : "mWiFiManager==null\n")
                .append(autoConnectMgr != null ? autoConnectMgr.toString() : "mACM==null\n").append("mLazyFlushList: ").append(mLazyFlushList.toString()).append("\n").toString();
    }

    public final void unregisterCallback()
    {
        mCallback = null;
    }

    /**
     * A failed key update drops mState to IDLE; success leaves the state unchanged.
     */
    public final boolean updateKey(WifiNetwork wn)
    {
        DebugLog.i("OM.ConnectionMgr", "updateKey: " + wn.ssid);
        boolean updated = mWiFiManager.updatekey(wn);
        if (updated == false) {
            mState = ConnectionState.IDLE;
        }
        return updated;
    }

    /**
     * Resets the retry count so a DISCONNECTED result gets its one retry. It runs wake test 1 if
     * Wi-Fi is connected and no login, captcha or logout is in progress; without Wi-Fi the checker
     * status is set to DISCONNECTED directly.
     */
    public final void wakeTestConnection() {
        retryCount = 0;
        if (this.isWifiConnected()) {
            if(!isAuthStateTransitioning()){
                mIsc.testConnection(mContext, 1);
            }
            else{
                DebugLog.i("OM.ConnectionMgr", "auth state transitioning ... skipping WAKE_TEST");
            }
        } else {
            mIsc.setStatus(ConnectionStatus.DISCONNECTED);
        }
    }

    // Object's own toString, without this class's state dump
    private String identityString() {
        return super.toString();
    }
    
    /**
     * Holds the parts of the user identity: customer and provider prefix, user name, domain,
     * suffix, USID and auth format. setAuthInfo, setUserCreds and the connect paths write to it,
     * and the portal authenticators receive its naiString().
     */
    NaiBuilder mAU = new NaiBuilder();

    /**
     * Posts ConnectThread and ConnectAttemptThread to the main looper.
     */
    Handler mHandlerMain = new Handler(Looper.getMainLooper());

    private CookieSyncManager mCSManager = null;
    boolean mWifiConnected = false;
    boolean mMdsConnected = false;
    boolean receiverRegistered = false; 
    boolean autoConnectForced = false;
    /**
     * Maps an SSID to an expiry time in milliseconds; filled when an authenticating Wi-Fi network
     * disconnects, with handler message 6 firing after the same delay.
     */
    HashMap mLazyFlushList = new HashMap(); 
    public ConnectionMode mConnectMode = ConnectionMode.UNINITIALIZED;        
    NetworkCounters osCounters;
    /**
     * The last captcha from gisCaptchaNotify, exposed only while CAPTCHA_PENDING.
     */
    private CaptchaNotification mCaptchaMessage = null;
    private String mPasswd;
    GisInfo mGisInfo = new GisInfo();
    private final int MAX_ATTEMPTS = 5;
    private final boolean NO_RETRY = true;
    private final boolean SQM_DIAG_ENABLED = false;
    private PolicyManager sessionManager;
    
    /**
     * Cleared by each new IP address; set by handleAuthFailed and by walled-garden results on a
     * known false positive.
     */
    boolean mFalsePositive = false;
    private EventListener fixEcmListener;
    private LocationHelper updateChecker = null;
    /**
     * The two location strings are joined with a comma as the RTN location and appear in the OnNet
     * tracking string; locationExtra is sent as the RTN location source.
     */
    String locationPrimary = "";
    String locationSecondary = "";
    String locationExtra = "";    
    RtnManager rtnClient;

    /**
     * Tracks the Wi-Fi session only; the mobile paths never write it.
     */
    ConnectionState mState = ConnectionState.IDLE;
    
    private BroadcastReceiver mProvisionReceiver = new ProvisionReceiver(this);
    
    /**
     * Registered for connectivity changes in getInstance, and for client-ID, screen and shutdown
     * actions in registerBroadcastReceiver.
     */
    BroadcastReceiver mReceiver = new SystemEventReceiver(this);
        
    private int shortPollSeconds = 15;
    int longPollSeconds = 60;

}
