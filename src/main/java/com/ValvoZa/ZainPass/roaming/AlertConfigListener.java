/*
 * Turns parsed policy callbacks into alert rules on the controller, and writes the controller's
 * package fields directly. Each alert is keyed by its auth-method prefix.
 */
package com.ValvoZa.ZainPass.roaming;

import com.ValvoZa.ZainPass.config.NetworkAlertListener;

final class AlertConfigListener implements NetworkAlertListener {

    final RoamingController controller;

    AlertConfigListener(RoamingController ctrl) {
        controller = ctrl;
    }

    @Override
    public final void addAlert(String authMethodPrefix, String name) {
        AlertRule rule = new AlertRule(controller, authMethodPrefix, name);
        // A repeated prefix replaces the earlier rule and discards any exclusions already added to
        // it.
        controller.alertsByAuthMethod.put(authMethodPrefix, rule);
    }

    @Override
    public final void enableAlerts(boolean enable) {
        controller.alertsEnabled = enable;
    }

    @Override
    public final void exludeNetwork(String authMethodPrefix, String ssid, String realm) {

        AlertRule rule = (AlertRule) controller.alertsByAuthMethod.get(authMethodPrefix);
        // An exclusion whose prefix has no rule yet is dropped, so the alert must be parsed first.
        if (rule != null) {
            NetworkIdentity identity = new NetworkIdentity(controller, ssid, realm);
            rule.excludedNetworks.add(identity);
        }
    }

}
