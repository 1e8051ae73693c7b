package com.ValvoZa.ZainPass.config;

/**
 * A blacklist row that matched a network: its SSID and the access point MAC it applies to
 * ("any" for every access point of the SSID).
 */
public final class BlacklistMatch
{
    private final String ssid;
    private final String mac;

    public BlacklistMatch(String ssid, String mac)
    {
        this.ssid = ssid;
        this.mac = mac;
    }

    public final String getSsid()
    {
        return ssid;
    }
}
