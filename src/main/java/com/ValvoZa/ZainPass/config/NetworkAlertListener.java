/*
 * Callback set that receives roaming-alert settings parsed from policy XML.
 */
package com.ValvoZa.ZainPass.config;

public interface NetworkAlertListener {
    void addAlert(String alertName, String notificationId);

    void enableAlerts(boolean enabled);

    void exludeNetwork(String alertName, String ssid, String mac);
}
