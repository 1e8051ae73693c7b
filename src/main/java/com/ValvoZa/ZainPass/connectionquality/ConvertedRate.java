package com.ValvoZa.ZainPass.connectionquality;

/**
 * One transfer rate in the units the speed test shows; filled by RateUtils.convert.
 */
public final class ConvertedRate {
    public double bytesPerSecond;
    public double kilobitsPerSecond;
    public double kilobytesPerSecond;
    public double megabitsPerSecond;
}
