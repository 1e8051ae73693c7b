package com.ValvoZa.ZainPass.config;

import android.content.Context;

import com.ValvoZa.ZainPass.storage.BlacklistNetworkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the answers of the policy blacklist for each network (SSID + access point MAC), so
 * repeated scans do not query the database again. Cleared when a new blacklist database is
 * swapped in.
 */
public final class ServerCache
{
    /** filterAction of the blacklist rows that hide a network from the directory matches. */
    public static final String DO_NOT_SHOW_AS_IPASS = "DoNotShowAsiPass";

    private static ServerCache instance;

    private final Context context;
    private final Map<String, Boolean> doNotShow = new HashMap<String, Boolean>();

    private ServerCache(Context context)
    {
        this.context = context;
    }

    public static synchronized ServerCache getInstance(Context context)
    {
        if (instance == null)
            instance = new ServerCache(context.getApplicationContext());
        return instance;
    }

    /**
     * True when the policy blacklist says this access point must not be offered as a network
     * of the service.
     */
    public final synchronized boolean isNetworkDoNotShowAsiPass(String ssid, String bssid)
    {
        String key = ssid + "|" + bssid;
        Boolean cached = doNotShow.get(key);
        if (cached == null)
        {
            cached = Boolean.valueOf(BlacklistNetworkHelper.getInstance(context)
                    .select(ssid, bssid, DO_NOT_SHOW_AS_IPASS) != null);
            doNotShow.put(key, cached);
        }
        return cached.booleanValue();
    }

    public final synchronized void clearCache()
    {
        doNotShow.clear();
    }
}
