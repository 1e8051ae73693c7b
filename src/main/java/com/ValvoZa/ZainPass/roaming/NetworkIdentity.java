/*
 * Holds an SSID and an optional realm, with the realm converted to OM format once at construction.
 * Alert rules use it to match networks against their exclusion lists.
 */
package com.ValvoZa.ZainPass.roaming;

import com.ValvoZa.ZainPass.Util.OmFormatter;
import com.ValvoZa.ZainPass.Util.StringUtils;

final class NetworkIdentity {

    private String domain;
    final RoamingController controller;
    private String ssid;

    public NetworkIdentity(RoamingController ctrl, String inSsid, String inDomain) {
        controller = ctrl;
        ssid = inSsid;
        domain = OmFormatter.convertToOMFormat(inDomain);
    }

    /**
     * Returns true when both SSIDs match ignoring case, and, if this identity has a realm, the
     * other realm also matches. A null or empty realm here matches any realm.
     */
    public final boolean compareTo(NetworkIdentity other) {
        if (ssid.compareToIgnoreCase(other.ssid) != 0) {
            return false;
        }

        if (!StringUtils.isNullOrEmpty(domain)) {
            if (other.domain == null) {
                return false;
            }
            if (domain.compareToIgnoreCase(other.domain) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final String toString() {
        if (domain == null) {
            return ssid;
        }
        return ssid + " <" + domain + ">";
    }

}
