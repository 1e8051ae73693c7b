package com.ValvoZa.ZainPass.usage;

/**
 * Bytes one app (or one network) used in the current usage period.
 */
public final class AppUsageRecord {
    private final String name;
    private final long usage;

    public AppUsageRecord(String name, long usage) {
        this.name = name;
        this.usage = usage;
    }

    public final String getName() {
        return name;
    }

    public final long getUsage() {
        return usage;
    }
}
