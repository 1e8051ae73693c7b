package com.ValvoZa.ZainPass.connectionquality;

import java.util.concurrent.TimeUnit;

/**
 * The Class RateUtils provides helper functions to handle rate calculations.
 */
public final class RateUtils {
    /**
     * Calculate.
     *
     * @param dataSize the data size
     * @param duration the duration
     *
     * @return the double
     */
    public static double calculate(long dataSize, long duration) {
        // The duration is in nanoseconds and is truncated to whole seconds. Under one second, the
        // whole dataSize is returned as the rate. Long division drops the remainder: for example,
        // 1000 bytes over 3 seconds gives 333.
        long seconds = TimeUnit.NANOSECONDS.toSeconds(duration);
        final double bytesPerSecond = seconds > 0 ? (dataSize / seconds) : dataSize;
        return bytesPerSecond;
    }

    /**
     * Convert.
     *
     * @param bytesPerSecond the bytes per second
     *
     * @return the rate in Bytes per second, Kilobits per second, Kilobytes per second, and Megabits per second
     */
    public static ConvertedRate convert(double bytesPerSecond) {
        ConvertedRate rateObject = new ConvertedRate();
        // A kilobit is counted as 128 bytes, that is 1024 bits divided by 8. For example, 131072
        // bytes per second gives 1024 kilobits per second, which is 1 megabit per second.
        final double kilobitsPerSecond = (1.0D / 128.0D) * bytesPerSecond;

        rateObject.bytesPerSecond = bytesPerSecond;
        rateObject.kilobitsPerSecond = kilobitsPerSecond;
        rateObject.kilobytesPerSecond = bytesPerSecond / 1024.0D;
        rateObject.megabitsPerSecond = (1.0D / 1024.0D) * kilobitsPerSecond;
        return rateObject;
    }
}
