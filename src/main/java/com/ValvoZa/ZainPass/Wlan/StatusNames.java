/*
 * Turns an integer status code into a readable name for logs, falling back to the number itself.
 */
package com.ValvoZa.ZainPass.Wlan;

public final class StatusNames
{
  /**
   * Indexed by status code from 0; the table has 36 entries, so valid codes are 0 to 35.
   */
  private static final String[] STATUS_NAMES = { "SCANNING_NETWORKS_END", "SCANNING_NETWORKS_START", "OM_CONNECTING", "CONNECTING", "LOGIN_COMPLETE", "LOGOUT_COMPLETE", "n/a", "GIS_PROGRESS", "WIFI_STATE_CHANGE", "n/a/", "OBTAINING_IP_ADDRESS", "DISCONNECTING", "RECEIVED_IP_ADDRESS", "WIFI_KEY_NEEDED", "LOGGING_IN", "LOGGING_OUT", "ASSOCIATION_FAILED", "FAILED_TO_OBTAIN_IP_ADDRESS", "AUTHENTICATION_FAILED", "AUTHENTICATION_SUCCEEDED", "CONNECTED_TO_INTERNET", "CONNECTED_TO_WALLED_GARDEN", "CONNECTED_NO_ACCESS", "CONNECTED_TO_UNKNOWN_NETWORK", "DISCONNECTED", "EAP_8021X_NOT_SUPPORTED", "CAPTCHA_STATUS", "n/a/", "n/a/", "WIFI_KEY_INVALID", "CERTIFICATE_EXPIRED", "AUTHENTICATION_TIMEOUT", "PRE_LOGIN", "NOT_AN_IPASS_NETWORK", "SERVICE_OUTAGE_INFO", "SERVICE_OUTAGE_ABORT_ATTEMPT" };
  
  public static String toString(int status)
  {
    String[] names = STATUS_NAMES;
    // Out-of-range codes print as digits: toString(4) gives LOGIN_COMPLETE, toString(-1) gives
    // "-1" and toString(36) gives "36".
    if ((status < 0) || (status >= names.length)) {
      return Integer.toString(status);
    }
    return names[status];
  }
}
