package com.ValvoZa.ZainPass.sqm;

/**
 * Fields shared by the Wi-Fi and mobile connection descriptions that ConnectionManager fills and
 * SQMConnectionHelper writes into connection records.
 */
public class ConnectionInfo {
    public String clientId = "";
    public String userId = "";
    public String clientIdTimestamp = "";
    /** "1" for a successful connection, "0" for a failed one. */
    public String connectionStatus = "";
    public String connectionStatusCode = "";
    /** user, auto, forced or other. */
    public String connectReason = "";
}
