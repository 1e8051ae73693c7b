package com.ValvoZa.ZainPass.sqm;

/**
 * The Wi-Fi connection being recorded: network, login and RTN details.
 */
public class WifiConnectionInfo extends ConnectionInfo {
    public String ssid = "";
    public String loginUrl = "";
    public String locationDescription = "";
    public String locationId = "";
    public String clientMacAddress = "";
    public String accessPointMacAddress = "";
    public String accessProcedure = "";
    public String authMethod = "";
    public String securityMode = "";
    public String directoryId = "";
    public String rtnStatus = "";
    /** The network's access type flags; 2, 4 and 5 mean the record carries a login string. */
    public int networkFlags;
}
