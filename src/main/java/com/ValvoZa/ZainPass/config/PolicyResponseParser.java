/*
 * Walks a CMPolicy XML document and forwards roaming-alert settings to a NetworkAlertListener.
 * Entering RoamingAlert turns alerts on. Each AuthMethod start tag announces an alert by its Name
 * and NotificationID attributes. Each nested Network start tag reports an excluded network for the
 * alert that is currently open. The currentAlertName field carries the open AuthMethod's name from
 * its start tag to its end tag, so excluded networks are tied to the enclosing alert.
 */
package com.ValvoZa.ZainPass.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PolicyResponseParser extends XmlParserBase {
    private final String rootTag = "CMPolicy";
    private final String cannedPolicyTag = "CannedPolicy";
    private final String roamingAlertTag = "RoamingAlert";
    private final String authMethodTag = "AuthMethod";
    private final String excludeNetworkTag = "ExcludeNetworkList";
    private final String networkTag = "Network";
    private final String nameAttr = "Name";
    private final String notificationIdAttr = "NotificationID";
    private final String ssidAttr = "ssid";
    private final String macAttr = "mac";
    private final String[] alertPath = new String[]{rootTag, "CannedPolicy", "RoamingAlert"};
    private final String[] authPath = new String[]{rootTag, "CannedPolicy", "RoamingAlert", authMethodTag};
    /**
     * The paths nest inside one another, so a Network element is matched only under
     * CannedPolicy/RoamingAlert/AuthMethod/ExcludeNetworkList.
     */
    private final String[] networkPath = new String[]{rootTag, "CannedPolicy", "RoamingAlert", authMethodTag, excludeNetworkTag, networkTag};
    private String currentAlertName = null;
    private final NetworkAlertListener listener;

    public PolicyResponseParser(NetworkAlertListener listener) {
        this.listener = listener;
    }

    @Override
    final boolean processXml(XmlPullParser xpp) throws XmlPullParserException {
        switch (xpp.getEventType()) {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(this.alertPath)) {
                    this.listener.enableAlerts(true);
                    break;
                } else if (isCurrentPath(this.authPath)) {
                    String alertName = xpp.getAttributeValue(null, this.nameAttr);
                    String notificationId = xpp.getAttributeValue(null, this.notificationIdAttr);
                    // The name is kept so that Network elements inside this AuthMethod can be
                    // reported against it. It is null when the element has no Name attribute,
                    // since getAttributeValue returns null for a missing attribute.
                    this.currentAlertName = alertName;
                    this.listener.addAlert(this.currentAlertName, notificationId);
                    break;
                } else if (isCurrentPath(this.networkPath)) {
                    // A missing ssid or mac attribute reaches the listener as null.
                    this.listener.exludeNetwork(this.currentAlertName, xpp.getAttributeValue(null, this.ssidAttr), xpp.getAttributeValue(null, this.macAttr));
                    break;
                }
                break;
            case XmlPullParser.END_TAG:
                // Clearing the name on the AuthMethod end tag stops a later Network from being
                // reported against an alert that has already closed.
                if (isCurrentPath(this.authPath)) {
                    this.currentAlertName = null;
                }
            default:
                break;
        }
        return true;
    }
}
