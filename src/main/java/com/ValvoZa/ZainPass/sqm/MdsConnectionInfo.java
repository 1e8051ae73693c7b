package com.ValvoZa.ZainPass.sqm;

/**
 * The mobile data connection being recorded: cell, device and operator details.
 */
public class MdsConnectionInfo extends ConnectionInfo {
    public String cellId = "";
    public String country = "";
    public String deviceId = "";
    public String imei = "";
    public String imsi = "";
    public String networkId = "";
    public String networkName = "";
    public String networkType = "";
    public String roamingIndicator = "";
}
