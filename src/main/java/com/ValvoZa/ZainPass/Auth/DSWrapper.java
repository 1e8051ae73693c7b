/*
 * Declares Java entry points whose implementations live in a native hotspot library. Every method
 * here is native with no Java body, and calling one whose implementation is not linked throws
 * UnsatisfiedLinkError. They cover init and version queries, login and logout, account and
 * credential management, enable and disable toggles with matching IsEnabled queries, and location
 * reporting. Only nativeHotspotLog is static; the rest need an instance.
 */
package com.ValvoZa.ZainPass.Auth;

import android.util.Log;

/**
 * JNI bindings for the "ixvirio-jni" library, loaded once when the class initializes.
 */
public class DSWrapper {
    static {
        try {
            // Only java.lang.Exception is caught here; its message is logged under OM.DSWrapper.
            System.loadLibrary("ixvirio-jni");
        } catch (Exception ex) {
            Log.e("OM.DSWrapper", "loadLibrary failed for ixvirio-jni");
            Log.e("OM.DSWrapper", ex.getMessage());
        }
    }

    public native void nativeHotspotInit();

    public native String nativeHotspotVersion();

    public native String nativeHotspotGetUserAgent();

    public native boolean nativeHotspotUpdateDot11uAps();

    public native String nativeHotspotGetDot11uAp();

    public native void nativeHotspotSetDeviceId(String param);

    public native String nativeHotspotGetSig();

    public native String nativeHotspotHotspotMessage();

    /**
     * Returns an int status rather than a boolean, as nativeHotspotAccountExists and
     * nativeHotspotLogout also do.
     */
    public native int nativeHotspotLogin(String username, String password);

    public native boolean nativeHotspotRegistrationIsComplete();

    public native int nativeHotspotAccountExists(String username, String password);

    /**
     * Takes the username and password plus six boolean flags in the order simsi, iccid, imsi,
     * seid, mac, simb64.
     */
    public native boolean nativeHotspotAccountCreate(String username, String password,
                                                     boolean simsi, boolean iccid, boolean imsi,
                                                     boolean seid, boolean mac, boolean simb64);

    /**
     * Takes the same six flags as account creation, in the same order, but as ints and without
     * credentials.
     */
    public native boolean nativeHotspotAccountEdit(int simsi, int iccid, int imsi, int seid, int mac, int simb64);

    public native int nativeHotspotLogout();

    /**
     * Takes latitude, longitude and timestamp as doubles, accuracy as a float, then three strings.
     */
    public native void nativeHotspotLocationUpdate(double lat, double lng, double ts,
                                                   float acc, String type, String monPhoneNum, String ispName);

    /**
     * Add takes a netType, while the edit and delete variants take a netSpec.
     */
    public native boolean nativeHotspotCredentialAdd(int netType, String username, String password);

    public native boolean nativeHotspotCredentialEdit(int netSpec, String username, String password);

    public native boolean nativeHotspotCredentialDelete(int netSpec);

    public native boolean nativeHotspotEasywifiNetworkEnable();

    public native boolean nativeHotspotEasywifiNetworkDisable();

    public native boolean nativeHotspotEasywifiNetworkIsEnabled();

    public native boolean nativeHotspotExtendedNetworkEnable();

    public native boolean nativeHotspotExtendedNetworkDisable();

    public native boolean nativeHotspotExtendedNetworkIsEnabled();

    public native boolean nativeHotspotReportLocationEnable();

    public native boolean nativeHotspotReportLocationDisable();

    public native boolean nativeHotspotReportLocationIsEnabled();

    public native boolean nativeHotspotAutoConnectEnable();

    public native boolean nativeHotspotAutoConnectDisable();

    public native boolean nativeHotspotAutoConnectIsEnabled();

    public native boolean nativeHotspotTestNetwork();

    public native boolean nativeHotspotMapIsBroken();

    public native boolean nativeHotspotCanLogout();

    public native int nativeHotspotGetGpsMinAccuracy();

    public native String nativeHotspotRegUrl();

    public native boolean nativeHotspotCommunityMessageEnable();

    public native boolean nativeHotspotCommunityMessageDisable();

    public native boolean nativeHotspotCommunityMessageIsEnabled();

    public native String nativeHotspotUuid();

    public native String nativeHotspotToHex(String param);

    public native boolean nativeHotspotAccountAddDevice();

    /**
     * The only static native here, callable without a DSWrapper instance.
     */
    public static native void nativeHotspotLog(String param);

    public native String stringFromJNI();
}
