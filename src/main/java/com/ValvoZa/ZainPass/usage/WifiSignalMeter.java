package com.ValvoZa.ZainPass.usage;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Signal strength and traffic of one link (Wi-Fi or mobile) since the link's counters were last
 * reset.
 */
public final class WifiSignalMeter {
    public static final String WIFI_TYPE = "wifi";
    public static final String MDS_TYPE = "mobile";

    private final String type;
    private final String tag;
    private String networkName = "";
    /** Signal in dBm. */
    private int signalStrength = -113;
    private NetworkCounters baseline;
    private long bytesRx;
    private long bytesTx;

    /**
     * @param type WIFI_TYPE or MDS_TYPE
     * @param tag names the user of this meter in the log
     */
    public WifiSignalMeter(String type, String tag) {
        this.type = type;
        this.tag = tag;
    }

    public final int getSignalStrength() {
        return signalStrength;
    }

    /** Sets the signal in dBm. */
    public final void setSignalStrength(int dBm) {
        signalStrength = dBm;
    }

    /** Sets the signal from a GSM level in ASU (0 to 31; 99 is unknown). */
    public final void setSignalLevel(int asu) {
        signalStrength = asu < 0 || asu > 31 ? -113 : -113 + 2 * asu;
    }

    /** -100 dBm or less is 0 %, -50 dBm or more is 100 %. */
    public final int getWiFiSignalPercentage() {
        return Math.max(0, Math.min(100, 2 * (signalStrength + 100)));
    }

    /** -113 dBm (GSM level 0) is 0 %, -51 dBm (level 31) is 100 %. */
    public final int getMdsSignalPercentage() {
        return Math.max(0, Math.min(100, (signalStrength + 113) * 100 / 62));
    }

    public final long getBytesRx() {
        return bytesRx;
    }

    public final long getBytesTx() {
        return bytesTx;
    }

    /** Starts counting again from now, for the named network. */
    public final void resetCounters(String name) {
        networkName = name;
        baseline = new NetworkCounters();
        baseline.updateFromOs();
        bytesRx = 0;
        bytesTx = 0;
        DebugLog.debug("OM.WifiSignalMeter", tag, " ", type, " counters reset for ", name);
    }

    /** Sets the bytes of this link since the last reset from fresh OS counters. */
    public final void updateCounters(NetworkCounters counters) {
        if (baseline == null || counters.getRxBytes(type) < baseline.getRxBytes(type)
                || counters.getTxBytes(type) < baseline.getTxBytes(type)) {
            // First update, or the OS counters restarted: count from here.
            baseline = new NetworkCounters();
            baseline.copyFrom(counters);
        }
        bytesRx = counters.getRxBytes(type) - baseline.getRxBytes(type);
        bytesTx = counters.getTxBytes(type) - baseline.getTxBytes(type);
        DebugLog.verbose("OM.WifiSignalMeter", tag, " ", type, " ", networkName, " rx=", String.valueOf(bytesRx), " tx=", String.valueOf(bytesTx));
    }
}
