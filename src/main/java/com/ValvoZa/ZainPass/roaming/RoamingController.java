package com.ValvoZa.ZainPass.roaming;

import android.content.Context;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.NetworkAuthEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkConnectedEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkRoamingEvent;
import com.ValvoZa.ZainPass.Ui.notifications.Brand;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationId;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationsManager;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.PolicyResponseParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Decides whether a Wi-Fi network counts as roaming from alert rules loaded from a policy file,
 * and shows or dismisses the roaming alert.
 */
public class RoamingController {

    private static final String logTag = RoamingController.class.getSimpleName();

    /// Global switch
    boolean alertsEnabled = false;
    /// Alert settings according to authentication type
    Map alertsByAuthMethod = null; // auth method prefix->AlertRule

    /**
     * The background variant gets an "_BG" suffix so it and the foreground alert have distinct
     * ids; both must be dismissed separately.
     */
    private static NotificationId createNotification(AlertRule alert, boolean background) {
        String subId = (!background) ? alert.name : alert.name + "_BG";
        NotificationId id = new NotificationId(Brand.Partner, subId);
        return id;
    }

    private AlertRule activeAlert; // alert being shown
    private EventListener disconnectListener;

    /**
     * Returns the first rule whose prefix starts the auth method, in map iteration order, so
     * overlapping prefixes match unpredictably. Null or empty auth method gives null.
     */
    private AlertRule findAlert(String authMethod) {
        AlertRule rule = null;
        if (authMethod != null && authMethod.length() > 0) {
            // ok, we have an auth method, look for the rule whose prefix matches
            for (Object next : alertsByAuthMethod.values()) {
                rule = (AlertRule) next;
                if (authMethod.startsWith(rule.authPrefix)) {
                    break;
                } else {
                    rule = null;
                }
            }
        }
        // if rule is not null, then it's the proper rule
        return rule;
    }

    // return true if a roaming alert was shown
    private boolean showRoamingAlert(WifiNetwork network, ConnectProceedCallback callback) {
        // Callers reach this only after isRoaming found a rule, so rule is not null here.
        AlertRule rule = findAlert(network.getAuthMethod());
        ConnectDecisionListener decisionListener =
                new ConnectDecisionListener(this, callback, network);

        // Only one alert is active at a time; the previous one and its listener are cleared first.
        dismissAlert();
        NotificationId notificationId = createNotification(rule, false);
        boolean alertDisplayed = NotificationsManager.getInstance()
                .postNotification(notificationId, decisionListener);

        if (alertDisplayed) {
            // When the app is in the background a second notification is posted with no listener,
            // so the decision still comes only through the foreground one.
            if (!App.isAppInForeground()) {
                //send offscreen notifications and supress the call back.
                NotificationId backgroundId = createNotification(rule, true);
                NotificationsManager.getInstance().postNotification(backgroundId, null);
            }
            // Replaces any earlier listener so a connected event dismisses exactly the current
            // alert.
            EventManager.getInstance().detachListener(disconnectListener);
            disconnectListener = new RoamingEventListener(this, NetworkConnectedEvent.class);
            EventManager.getInstance().attachListener(disconnectListener);

            // remember the active alert
            activeAlert = rule;
            // mark shown for this network instance
            network.setRoamingAlertShown(true);
        }

        return alertDisplayed;
    }


    /**
     * Returns true only if the file exists and parses without throwing; rules added before a parse
     * failure stay in the map.
     */
    private boolean loadPolicyFile(File source) {
        boolean loaded = false;
        if (source.exists()) {
            try {
                // Implement listener that will create a rule per each element
                PolicyResponseParser parser = new PolicyResponseParser(new AlertConfigListener(this));
                FileInputStream policyStream = null;
                try {
                    policyStream = new FileInputStream(source);
                    parser.readXML(policyStream);
                } catch (Exception e) {
                    // Rethrown so the outer handler logs it and loaded stays false, after the
                    // finally block closes the stream.
                    throw e;
                } finally {
                    if (policyStream != null) {
                        try {
                            policyStream.close();
                        } catch (IOException e) {
                            DebugLog.error(logTag, "IOException: ", e.getMessage());
                        }
                    }
                }

                loaded = true;
            } catch (Exception e) {
                DebugLog.error(logTag, "Exception occured while loading file...");
                e.printStackTrace();
            }
        }
        return loaded;
    }

    /**
     * Does nothing when no alert is active, so calling it twice is harmless.
     */
    final void dismissAlert() {
        if (activeAlert != null) {
            NotificationId backgroundId = createNotification(activeAlert, true);
            NotificationsManager.getInstance().dismissNotification(backgroundId);
            NotificationId id = createNotification(activeAlert, false);
            NotificationsManager.getInstance().dismissNotification(id);
            activeAlert = null;
            EventManager.getInstance().detachListener(disconnectListener);
            disconnectListener = null;
        }
    }

    /**
     * Rules are reset before reading, so a failed load leaves no rules and nothing is treated as
     * roaming. The first path whose file loads wins.
     */
    final void loadPolicies() {
        boolean loaded = false;
        // reset our rules
        alertsByAuthMethod = new HashMap();
        List searchPaths = new LinkedList();
        searchPaths.add(ConfigManager.getProfilePath());
        // if the profile has no policy, fall back to the app's private config directory
        searchPaths.add(App.getContext().getDir("omconfig", Context.MODE_PRIVATE).getPath());
        for (String path : (List<String>) searchPaths) {
            File file = new File(path, "PartnerCMPolicy.xml");
            loaded = loadPolicyFile(file);
            if (loaded) {
                break;
            }
        }
    }

    /**
     * A network is roaming when its auth method matches a rule and it is not in that rule's
     * exclusion list.
     */
    public boolean isRoaming(WifiNetwork network) {
        // check if this auth method has an associated rule, then check if
        // current network is found in the exclusion list
        AlertRule rule = findAlert(network.getAuthMethod());
        if (rule != null) {
            // The rule's exclusions are built from a realm, while this side is built from the
            // bssid.
            NetworkIdentity id = new NetworkIdentity(rule.controller, network.ssid, network.bssid);
            // check exclusion list
            for (Object n : rule.excludedNetworks) {
                if (((NetworkIdentity) n).compareTo(id)) {
                    // the network is excluded: drop it
                    DebugLog.info(logTag,
                            "Network " + id.toString() + "is excluded from roaming alerts...");
                    return false;
                }
            }
            // ok, it's a roaming network
            return true;
        }

        return false;
    }

    /**
     * Preconnect detection
     *
     * @param evNetworkAuth the authentication event of the network
     * @param connectProceeder called when the user accepts the roaming alert
     * @return false if the alert was shown and the user's decision is awaited
     */
    public boolean processPreconnectEvent(NetworkAuthEvent evNetworkAuth,
                                          ConnectProceedCallback connectProceeder) {

        // Returning false holds the connection until the user decides through the alert callback.
        WifiNetwork network = evNetworkAuth.getNetwork();
        // 1) only if we're roaming
        if (isRoaming(network)) {
            // 2) only if the alert could be shown
            if (showRoamingAlert(network, connectProceeder)) {
                // alert was shown, we have to wait for user decision
                return false;
            }
        }
        // pass the event
        return true;
    }

    /**
     * Prelogin detection
     *
     * @param event the roaming event of the network
     * @return always false
     */
    public boolean processPreloginEvent(NetworkRoamingEvent event) {
        // Always returns false; the alert is shown without waiting, and accepting it dispatches an
        // error event.
        WifiNetwork network = event.getNetwork();

        // 1) only if we're roaming
        if (isRoaming(network)) {
            // in order not to block the prelogin process, we just return and show an alert;
            // once the connection has succeeded, the alert is automatically dismissed
            // by the listener registered for the connected event
            showRoamingAlert(network, new ConnectProceeder2(this));
        }
        return false;
    }
}
