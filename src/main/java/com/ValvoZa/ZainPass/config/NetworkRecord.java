package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.Serializable;

/**
 * One candidate network. Priority 1000 marks an unknown network and 1001 marks an exclusive one.
 * The EAP settings are shown only when securityMode is 2048.
 */
public final class NetworkRecord implements Serializable
{
  private long accessTime;
  private String directoryId;
  private String altAuthMethod;
  private String authMethod;
  private String forcedAutoConnect;
  private EapConfig eapConfig;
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

  public NetworkRecord(String s, String s1, String s2, String s3, String altAuthMethod,
                       String s5, String s6, NetworkSource networksource, int priority, String s9) {
    gatewayReturnedUrlFlag = false;
    localContentUrl = "";
    updateAccessTime();
    ssid = s;
    prefix = s1;
    suffix = s2;
    authMethod = s3;
    this.altAuthMethod = altAuthMethod;
    securityMode = s5;
    securityKey = s6;
    source = networksource;
    this.priority = priority;
    directoryId = s9;
  }

  public final String getAltAuthMethod()
  {
    return altAuthMethod;
  }

  public final String getAuthInfo()
  {
    return String.format("%s:%s:%s:%s:%s", new Object[] {
      prefix, suffix, authMethod, securityMode, securityKey
    });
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

  /**
   * Returns true when any bit of the mask 0xccc is set in the numeric securityMode. A null or
   * non-numeric mode returns false.
   */
  public final boolean is8021X()
  {
    boolean flag = false;
    boolean flag1 = false;
    try
    {
      int i = Integer.valueOf(securityMode).intValue();
      flag = flag1;
      if((i & 0xccc) > 0)
        flag = true;
    }
    catch(NumberFormatException numberformatexception) { }
    return flag;
  }

  /**
   * A record with no authentication method counts as personal.
   */
  public final boolean isPersonal()
  {
    return authMethod == null || authMethod.length() == 0;
  }

  public final void setAuthMethod(String s)
  {
    authMethod = s;
  }

  public final void setDirectoryId(String s)
  {
    directoryId = s;
  }

  public final void setEapConfig(EapConfig eapconfig)
  {
    eapConfig = eapconfig;
  }

  public final void setForcedAutoConnect(String s)
  {
    forcedAutoConnect = s;
  }

  public final void setGatewayReturnedURLFlag(String s)
  {
    DebugLog.info("OM.WiFiNetwork", (new StringBuilder()) .append("gateway returned url bool is set to ") .append(s) .toString());
    boolean flag;
    // Only "TRUE", ignoring case, sets the flag. A null argument throws, because the string is
    // used both in the log line and in this comparison.
    if(s.equalsIgnoreCase("TRUE"))
      flag = true;
    else
    flag = false;
    gatewayReturnedUrlFlag = flag;
  }

  public final void setLocalContentURL(String s)
  {
    localContentUrl = s;
  }

  public final void setPrefix(String s)
  {
    prefix = s;
  }

  public final void setPriority(int i)
  {
    priority = i;
  }

  public final void setSecurityKey(String s)
  {
    securityKey = s;
  }

  public final void setSecurityMode(String s)
  {
    securityMode = s;
  }

  public final void setSource(NetworkSource networksource)
  {
    source = networksource;
  }

  public final void setSsid(String s)
  {
    ssid = s;
  }

  public final void setSuffix(String s)
  {
    suffix = s;
  }

  @Override
  public final String toString()
  {
    StringBuffer stringbuffer = new StringBuffer();
    stringbuffer.append("\nWifiNetworkRecord [");
    stringbuffer.append((new StringBuilder()) .append("\n   Prefix               = ") .append(prefix) .toString());
    stringbuffer.append((new StringBuilder()) .append("\n   Suffix               = ") .append(suffix) .toString());
    stringbuffer.append((new StringBuilder()) .append("\n   Security             = ") .append(securityMode) .toString());
    stringbuffer.append((new StringBuilder()) .append("\n   AuthMethod           = ") .append(authMethod) .toString());
    stringbuffer.append((new StringBuilder()) .append("\n   AltAuthMethod        = ") .append(altAuthMethod) .toString());
    stringbuffer.append((new StringBuilder()) .append("\n   SecurityKey          = ") .append(securityKey) .toString());
    stringbuffer.append((new StringBuilder()) .append("\n   ForcedAutoconnect    = ") .append(forcedAutoConnect) .toString());
    // Integer.valueOf throws when eapConfig is set and securityMode is null or non-numeric.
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
