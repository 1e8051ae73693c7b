package com.ValvoZa.ZainPass.config;

/**
 * What one kind of use needs from a connection: maximum latency (ms), minimum download and
 * upload rates (bytes per second) and maximum packet loss (percent). A limit the profile
 * leaves out is NOT_SET and is not checked.
 */
public final class ApplicationRequirement
{
    public static final int NOT_SET = -1;

    private final ApplicationType appType;
    private final int maxLatency;
    private final long minDownloadBytesPerSecond;
    private final long minUploadBytesPerSecond;
    private final int packetLossPercent;

    ApplicationRequirement(ApplicationType appType, int maxLatency, long minDownloadBytesPerSecond,
            long minUploadBytesPerSecond, int packetLossPercent)
    {
        this.appType = appType;
        this.maxLatency = maxLatency;
        this.minDownloadBytesPerSecond = minDownloadBytesPerSecond;
        this.minUploadBytesPerSecond = minUploadBytesPerSecond;
        this.packetLossPercent = packetLossPercent;
    }

    public final ApplicationType getAppType()
    {
        return appType;
    }

    public final int getMaxLatency()
    {
        return maxLatency;
    }

    public final long getMinDownloadBytesPerSecond()
    {
        return minDownloadBytesPerSecond;
    }

    public final long getMinUploadBytesPerSecond()
    {
        return minUploadBytesPerSecond;
    }

    public final int getPacketLossPercent()
    {
        return packetLossPercent;
    }
}
