package com.ValvoZa.ZainPass.roaming;

import java.util.LinkedList;
import java.util.List;

/**
 * Alert settings for one auth method prefix, with the networks exempt from it.
 */
final class AlertRule {
    /// Alert name
    String name;
    /// Prefix of the auth method
    String authPrefix;
    /// Excluded networks, identified by SSID and OM format realm
    List excludedNetworks;
    /**
     * All session state is static, so every instance shares one session.
     */
    final RoamingController controller;

    AlertRule(RoamingController ctrl, String authMethodPrefix, String alertName)
    {
        name = null;
        authPrefix = null;
        excludedNetworks = null;
        controller = ctrl;
        authPrefix = authMethodPrefix;
        name = alertName;
        // initialize the list of excluded networks
        excludedNetworks = new LinkedList();
    }
}
