package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.sqm.ConnectionRecord;

/**
 * Keeps the record of the last successful Wi-Fi connection in memory.
 */
public final class RecentConnectionCache
{
    private static RecentConnectionCache instance;

    private ConnectionRecord recentConnInfo;

    public static synchronized RecentConnectionCache getInstance()
    {
        if (instance == null)
            instance = new RecentConnectionCache();
        return instance;
    }

    public final synchronized void setRecentConnInfo(ConnectionRecord record)
    {
        recentConnInfo = record;
    }
}
