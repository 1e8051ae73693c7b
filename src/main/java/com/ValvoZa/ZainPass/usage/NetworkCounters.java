package com.ValvoZa.ZainPass.usage;

import android.net.TrafficStats;

/**
 * Snapshot of the device's traffic counters since boot. Wi-Fi bytes are the totals less the
 * mobile ones.
 */
public final class NetworkCounters {
    long totalRx;
    long totalTx;
    long mobileRx;
    long mobileTx;

    public NetworkCounters() {
    }

    /** Reads the counters again; an unsupported counter reads as 0. */
    public final void updateFromOs() {
        totalRx = Math.max(0, TrafficStats.getTotalRxBytes());
        totalTx = Math.max(0, TrafficStats.getTotalTxBytes());
        mobileRx = Math.max(0, TrafficStats.getMobileRxBytes());
        mobileTx = Math.max(0, TrafficStats.getMobileTxBytes());
    }

    final void copyFrom(NetworkCounters other) {
        totalRx = other.totalRx;
        totalTx = other.totalTx;
        mobileRx = other.mobileRx;
        mobileTx = other.mobileTx;
    }

    /** Received bytes of the given link type (WifiSignalMeter.WIFI_TYPE or MDS_TYPE). */
    final long getRxBytes(String type) {
        return WifiSignalMeter.MDS_TYPE.equals(type) ? mobileRx : Math.max(0, totalRx - mobileRx);
    }

    /** Sent bytes of the given link type (WifiSignalMeter.WIFI_TYPE or MDS_TYPE). */
    final long getTxBytes(String type) {
        return WifiSignalMeter.MDS_TYPE.equals(type) ? mobileTx : Math.max(0, totalTx - mobileTx);
    }
}
