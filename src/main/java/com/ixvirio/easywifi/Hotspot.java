/*
 * Wraps a native hotspot library in Java methods that handle login, account setup and feature
 * settings. The static initializer loads the library once and records whether loading worked. The
 * first constructor call after a successful load does four things in order: it sets the device id
 * from the Wi-Fi MAC address, initializes the native side with a UUID and a private config path,
 * and copies the native feature settings into public static flags. The wrapper methods hold the
 * shared nativeLock while they call into native code. hotspotLogin also exposes its progress and
 * outcome through the static loginInProgress and loginErrorState flags, which other code can poll.
 */
package com.ixvirio.easywifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;

public class Hotspot {

    /**
     * These public static flags are shared by every instance. The first initializing constructor
     * call fills all of them except the two login flags, and the defaults shown here stay in place
     * until then or for good if the library failed to load.
     */
    public static boolean easywifiEnabled = false;
    public static boolean autoConnectEnabled = true;
    public static boolean reportLocationEnabled = false;
    public static boolean extendedNetworkEnabled = false;
    public static boolean communityMessageEnabled = false;
    public static boolean loginErrorState = false;
    public static boolean loginInProgress = false;

    /**
     * Every wrapper method below holds this monitor around its native call, so native calls made
     * through the wrappers run one at a time.
     */
    public static Object nativeLock = new Object();

    public static boolean unusedFlag = false;

    // Native library is loaded in static block
    static {
        // If the library is missing or incompatible, UnsatisfiedLinkError is raised and caught
        // here. The class still loads, and libraryLoaded() then reports false.
        try {
            System.loadLibrary("ixvirio-jni");
            nativeHotspotLog("Ixvirio loaded successfully");
            nativeLibraryLoaded = true;
            Log.i("OM.Hotspot", "IxviRio library loaded successfully");
        }
        catch (UnsatisfiedLinkError e) {
            Log.e("OM.Hotspot", "Unable to load IxviRio library - DS hotspots will not be supported");
            nativeLibraryLoaded = false;
        }    
    }

    /**
     * Set by the first constructor call that finds the library loaded. Later constructions skip
     * native init and leave the static flags as they are.
     */
    private static boolean initialized = false;
    /**
     * Written only in the static initializer, and false when loading failed.
     */
    private static boolean nativeLibraryLoaded;

    public static boolean libraryLoaded() {
        return nativeLibraryLoaded;
    }

    /**
     * When the library is not loaded, the object is still created but nothing is initialized.
     */
    public Hotspot(Context context, String uuid) {
        if (!libraryLoaded()) {
            Log.e("OM.Hotspot", "aborting Hotspot constructor");
            return;
        }
        else if (!initialized) {
            initialized = true;

            // Set the hotspot device id, which is the mac address of this device.
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            // The device id is set only when Wi-Fi is on and a MAC address is available. Otherwise
            // the failure is logged, and native init still goes ahead.
            if (wifiManager.isWifiEnabled()) {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info == null || info.getMacAddress() == null) {
                    hotspotLog("Hotspot", "Failed to set device ID");
                }
                else {
                    hotspotSetDeviceId(info.getMacAddress());
                }
            }

            // getFileStreamPath returns a path inside the app's private files directory, and the
            // native side uses it as its config location.
            String configPath = context.getFileStreamPath("ixvirio").toString();
            nativeHotspotInit(uuid, configPath);
           
            // When the easywifi network is enabled, location reporting is forced on without asking
            // the native side. Otherwise the stored native setting is used.
            easywifiEnabled = hotspotEasywifiNetworkIsEnabled();
            if (easywifiEnabled) {
                reportLocationEnabled = true;
            }
            else {
                reportLocationEnabled = hotspotReportLocationIsEnabled();
            }
            autoConnectEnabled = hotspotAutoConnectIsEnabled();
            extendedNetworkEnabled = hotspotExtendedNetworkIsEnabled();
            communityMessageEnabled = hotspotCommunityMessageIsEnabled();
        }
    }

    /**
     * Writes each message to the Android log at error level and to the native log, with the
     * current millisecond time added, e.g. the tag "Hotspot@12345". It locks the Hotspot class
     * rather than nativeLock.
     */
    public synchronized static void hotspotLog(String func, String msg) {
        long now = System.currentTimeMillis();
        Log.e(func + "@" + now, msg);
        nativeHotspotLog(func + "[" + now + "]" + msg);
    }

    public static native void nativeHotspotLog(String msg);

    public static native String nativeUnsatisfiedLinkError();

    /**
     * Removes every colon, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". A null input returns
     * an empty string rather than null.
     */
    public static String stripBssid(String bssid) {
        String bssids = "";

        if (bssid == null) {
            return bssids;
        }

        for (int i = 0; i < bssid.length(); i++) {
            if (bssid.charAt(i) != ':') {
                bssids += bssid.charAt(i);
            }
        }
        return bssids;
    }

    // Hotspot APIs
    public int hotspotAccountExists(String name, String password) {
        synchronized(nativeLock) {
            return nativeHotspotAccountExists(name, password);
        }
    }
    public native int nativeHotspotAccountExists(String name, String password);

    /**
     * The result is logged while nativeLock is still held.
     */
    public boolean hotspotAccountCreate(String email, String ccName, boolean ccNew, boolean ccUpdate, boolean iAgree, boolean age, boolean mailing, boolean linkage) {
        boolean status;
        synchronized(nativeLock) {
            status = nativeHotspotAccountCreate(email, ccName, ccNew, ccUpdate, iAgree, age, mailing, linkage);
            hotspotLog("HotspotAPI", "nativeHotspotAccountCreate status = " + Boolean.toString(status));
        }
        return status;
    }

    public boolean hotspotAccountAddDevice() {
        synchronized(nativeLock) {
            return nativeHotspotAccountAddDevice();
        }
    }

    /**
     * Passes the current connection's SSID and BSSID to the native login. Returns 0xff without
     * calling native code when the connection info or the SSID is null, and otherwise returns the
     * native status as it is.
     */
    public int hotspotLogin(WifiManager wifiManager) {
        String ssid, bssid;
        int status;
        WifiInfo info = wifiManager.getConnectionInfo();

        if (info == null) {
            hotspotLog("HotspotAPI", "hotspotLogin: getConnectionInfo returned null");
            return 0xff;
        }

        bssid = info.getBSSID();
        ssid = info.getSSID();
        // From API 17 Android wraps UTF-8 SSIDs in double quotes, so the SSID goes through
        // WifiNetwork.stripSsidQuotes first. On older versions it is used as returned.
        if (App.getAndroidSdkVersion() >= 17) {
            ssid = WifiNetwork.stripSsidQuotes(ssid);
        }

        // The BSSID is stripped before the SSID null check, so a null BSSID becomes an empty
        // string and does not stop the login.
        bssid = stripBssid(bssid);
        if (ssid == null) {
            hotspotLog("HotspotAPI", "hotspotLogin: getSSID() returned null");
            return 0xff;
        }

        hotspotLog("HotspotAPI", "Calling nativeHotspotLogin(" + ssid + ", " + bssid + ")");

        // The previous attempt's error is cleared before the progress flag is raised. That way,
        // anyone polling both flags does not see the old error during the new attempt.
        loginErrorState = false;  // do this first
        loginInProgress = true;

        synchronized(nativeLock) {
            status = nativeHotspotLogin(ssid, bssid);
        }
        loginInProgress = false;
        // Only statuses 50 through 54 mark the attempt as a login error. Every other status leaves
        // loginErrorState false.
        if (status == 50  ||
            status == 54  ||
            status == 51  ||
            status == 52  ||
            status == 53) {
            loginErrorState = true;
        }

        hotspotLog("HotspotAPI", "nativeHotspotLogin status = " + Integer.toString(status));
        return status;
    }

    public native int nativeHotspotLogin(String ssid, String bssid);

    public boolean hotspotAutoConnectIsEnabled() {
        synchronized(nativeLock) {
            return nativeHotspotAutoConnectIsEnabled();
        }
    }

    public boolean hotspotCommunityMessageIsEnabled() {
        synchronized(nativeLock) {
            return nativeHotspotCommunityMessageIsEnabled();
        }
    }

    public boolean hotspotReportLocationIsEnabled() {
        synchronized(nativeLock) {
            return nativeHotspotReportLocationIsEnabled();
        }
    }

    public boolean hotspotEasywifiNetworkIsEnabled() {
        synchronized(nativeLock) {
            return nativeHotspotEasywifiNetworkIsEnabled();
        }
    }

    public boolean hotspotExtendedNetworkIsEnabled() {
        synchronized(nativeLock) {
            return nativeHotspotExtendedNetworkIsEnabled();
        }
    }

    public boolean hotspotRegistrationIsComplete() {
        synchronized(nativeLock) {
            return nativeHotspotRegistrationIsComplete();
        }
    }

    /**
     * Called by the constructor before nativeHotspotInit. The MAC is logged before it is passed to
     * native code.
     */
    public void hotspotSetDeviceId(String macAddr) {
        synchronized(nativeLock) {
            hotspotLog("Hotspot", "Device id = " + macAddr);
            nativeHotspotSetDeviceId(macAddr);
        }
    }

    /**
     * Unlike the wrapped calls above, calling these native methods directly does not take
     * nativeLock.
     */
    public native void nativeHotspotInit(String uuid, String configPath);
    public native String stringFromJNI();

    public native boolean nativeHotspotRegistrationIsComplete();

    public native boolean nativeHotspotMapIsBroken();
    public native String nativeHotspotVersion();
    public native String nativeHotspotUuid();
    public native String nativeHotspotRegUrl();
    public native String nativeHotspotHotspotMessage();
    public native boolean nativeHotspotCanLogout();
    public native String nativeHotspotGetUserAgent();
    public native String nativeHotspotGetSig();
    public native int nativeHotspotLogout();

    public native boolean nativeHotspotTestNetwork();

    public native boolean nativeHotspotAccountCreate(String email, String ccName, boolean ccNew, boolean ccUpdate, boolean iAgree, boolean age, boolean mailing, boolean linkage);
    public native boolean nativeHotspotAccountEdit(int ccNew, int ccUpdate, int iAgree, int age, int mailing, int linkage);
    public native boolean nativeHotspotAccountAddDevice();

    public native boolean nativeHotspotCredentialAdd(int type, String name, String password);
    public native boolean nativeHotspotCredentialDelete(int creId);
    public native boolean nativeHotspotCredentialEdit(int creId, String name, String password);

    public native boolean nativeHotspotAutoConnectEnable();
    public native boolean nativeHotspotAutoConnectDisable();
    public native boolean nativeHotspotAutoConnectIsEnabled();

    public native boolean nativeHotspotCommunityMessageEnable();
    public native boolean nativeHotspotCommunityMessageDisable();
    public native boolean nativeHotspotCommunityMessageIsEnabled();

    public native boolean nativeHotspotReportLocationEnable();
    public native boolean nativeHotspotReportLocationDisable();
    public native boolean nativeHotspotReportLocationIsEnabled();
    public native boolean nativeHotspotEasywifiNetworkIsEnabled();

    public native boolean nativeHotspotEasywifiNetworkEnable();
    public native boolean nativeHotspotEasywifiNetworkDisable();
    public native boolean nativeHotspotExtendedNetworkIsEnabled();
    public native boolean nativeHotspotExtendedNetworkEnable();
    public native boolean nativeHotspotExtendedNetworkDisable();

    public native void nativeHotspotSetDeviceId(String macAddr);
    public native void nativeHotspotLocationUpdate(double lat, double lon, double altitude, float accuracry, String timestamp, String markerLatitude, String markerLongitude);
    public native int nativeHotspotGetGpsMinAccuracy();
}
