package com.ValvoZa.ZainPass.config;

/**
 * The connection manager's policy for one SSID (CMPolicy.XML NetworkList/Network): whether the
 * network is sorted to the top of the scan list and whether it is hidden from it.
 */
public final class CmPolicy
{
    private final String ssid;
    private final boolean sortToTop;
    private final boolean doNotShow;

    CmPolicy(String ssid, boolean sortToTop, boolean doNotShow)
    {
        this.ssid = ssid;
        this.sortToTop = sortToTop;
        this.doNotShow = doNotShow;
    }

    public final String getSsid()
    {
        return ssid;
    }

    public final boolean getSortToTop()
    {
        return sortToTop;
    }

    public final boolean getDoNoShow()
    {
        return doNotShow;
    }
}
