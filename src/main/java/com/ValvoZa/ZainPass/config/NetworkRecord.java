/*
 * Describes one candidate network configuration: ssid, prefix and suffix, authentication method
 * and alternative, security mode and key, source, priority, directory id, optional EAP settings
 * and post-connect URL settings. NetworkListCache builds records with empty strings and priority
 * 1000 or 1001 as placeholders. is8021X and toString read securityMode as a decimal number.
 */
package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.Serializable;

public final class NetworkRecord implements Serializable
{
  /**
   * Stamped by updateAccessTime when either constructor runs.
   */
  private long accessTime;
  private String directoryId;
  private String altAuthMethod;
  private String authMethod;
  private String forcedAutoConnect;
  private EapConfig eapConfig;
  /**
   * False until setGatewayReturnedURLFlag receives "true" in any letter case.
   */
  private boolean gatewayReturnedUrlFlag;
  private String localContentUrl;
  private String prefix;
  private int priority;
  private String securityKey;
  private String securityMode;
  private NetworkSource source;
  private String ssid;
  private String suffix;

  public NetworkRecord()
  {
    gatewayReturnedUrlFlag = false;
    localContentUrl = "";
    updateAccessTime();
  }

  /**
   * The argument order matters: NetworkListCache passes ssid, four empty strings, the encryption,
   * an empty key, UNKNOWN, a priority and an empty directory id.
   */
  public NetworkRecord(String ssid, String prefix, String suffix, String authMethod, String altAuthMethod,
                       String securityMode, String securityKey, NetworkSource networksource, int priority, String directoryId) {
    gatewayReturnedUrlFlag = false;
    localContentUrl = "";
    updateAccessTime();
    this.ssid = ssid;
    this.prefix = prefix;
    this.suffix = suffix;
    this.authMethod = authMethod;
    this.altAuthMethod = altAuthMethod;
    this.securityMode = securityMode;
    this.securityKey = securityKey;
    source = networksource;
    this.priority = priority;
    this.directoryId = directoryId;
  }

  public final String getAltAuthMethod()
  {
    return altAuthMethod;
  }

  public final String getAuthInfo()
  {
    // For example, prefix "a", suffix null, method "m", mode "2" and key "k" give "a:null:m:2:k",
    // because String.format prints null as "null".
    return String.format("%s:%s:%s:%s:%s", prefix, suffix, authMethod, securityMode, securityKey);
  }

  public final String getAuthMethod()
  {
    return authMethod;
  }

  public final String getDirectoryId()
  {
    return directoryId;
  }

  public final EapConfig getEapConfig()
  {
    return eapConfig;
  }

  public final boolean getGatewayReturnedURLFlag()
  {
    return gatewayReturnedUrlFlag;
  }

  public final String getLocalContentURL()
  {
    return localContentUrl;
  }

  public final String getPrefix()
  {
    return prefix;
  }

  public final int getPriority()
  {
    return priority;
  }

  public final String getSecurityKey()
  {
    return securityKey;
  }

  public final NetworkSource getSource()
  {
    return source;
  }

  public final String getSsid()
  {
    return ssid;
  }

  public final String getSuffix()
  {
    return suffix;
  }

  public final boolean is8021X()
  {
    boolean result = false;
    boolean defaultResult = false;
    try
    {
      // A null or non-numeric securityMode throws NumberFormatException, which is caught and
      // leaves the result false.
      int mode = Integer.valueOf(securityMode).intValue();
      result = defaultResult;
      // 0xccc is 3276, with bits 2, 3, 6, 7, 10 and 11 set. For example, mode 2048 (bit 11) gives
      // true, while mode 1 or 16 gives false.
      if((mode & 0xccc) > 0)
        result = true;
    }
    catch(NumberFormatException numberformatexception) { }
    return result;
  }

  /**
   * A record counts as personal when its authentication method is null or empty.
   */
  public final boolean isPersonal()
  {
    return authMethod == null || authMethod.length() == 0;
  }

  public final void setAuthMethod(String authMethod)
  {
    this.authMethod = authMethod;
  }

  public final void setDirectoryId(String directoryId)
  {
    this.directoryId = directoryId;
  }

  public final void setEapConfig(EapConfig eapconfig)
  {
    eapConfig = eapconfig;
  }

  public final void setForcedAutoConnect(String forcedAutoConnect)
  {
    this.forcedAutoConnect = forcedAutoConnect;
  }

  public final void setGatewayReturnedURLFlag(String value)
  {
    DebugLog.info("OM.WiFiNetwork", "gateway returned url bool is set to " + value);
    boolean enabled;
    // Only "true" in any letter case enables the flag; any other text disables it.
    if(value.equalsIgnoreCase("TRUE"))
      enabled = true;
    else
    enabled = false;
    gatewayReturnedUrlFlag = enabled;
  }

  public final void setLocalContentURL(String localContentUrl)
  {
    this.localContentUrl = localContentUrl;
  }

  public final void setPrefix(String prefix)
  {
    this.prefix = prefix;
  }

  public final void setPriority(int priority)
  {
    this.priority = priority;
  }

  public final void setSecurityKey(String securityKey)
  {
    this.securityKey = securityKey;
  }

  public final void setSecurityMode(String securityMode)
  {
    this.securityMode = securityMode;
  }

  public final void setSource(NetworkSource networksource)
  {
    source = networksource;
  }

  public final void setSsid(String ssid)
  {
    this.ssid = ssid;
  }

  public final void setSuffix(String suffix)
  {
    this.suffix = suffix;
  }

  @Override
  public final String toString()
  {
    StringBuffer stringbuffer = new StringBuffer();
    stringbuffer.append("\nWifiNetworkRecord [");
    stringbuffer.append("\n   Prefix               = " + prefix);
    stringbuffer.append("\n   Suffix               = " + suffix);
    stringbuffer.append("\n   Security             = " + securityMode);
    stringbuffer.append("\n   AuthMethod           = " + authMethod);
    stringbuffer.append("\n   AltAuthMethod        = " + altAuthMethod);
    stringbuffer.append("\n   SecurityKey          = " + securityKey);
    stringbuffer.append("\n   ForcedAutoconnect    = " + forcedAutoConnect);
    // Short-circuiting means securityMode is parsed only when eapConfig is set, and the EAP lines
    // are appended only for security mode 2048.
    if(eapConfig != null && Integer.valueOf(securityMode).intValue() == 2048)
      stringbuffer.append(eapConfig.toString());
    stringbuffer.append("\n]");
    return stringbuffer.toString();
  }

  public final void updateAccessTime()
  {
    accessTime = System.currentTimeMillis();
  }
}
