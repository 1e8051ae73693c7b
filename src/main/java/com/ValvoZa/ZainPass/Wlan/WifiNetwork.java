/*
 * Represents one scanned or configured Wi-Fi access point and turns it into an Android
 * WifiConfiguration. Scan results fill the SSID, BSSID, signal and a security label.
 * loadDirectoryRecord then attaches the directory records that match that SSID and security, and
 * currentRecord points at one of them. setNextNwRecord steps through them and resetNwRecords
 * rewinds. The auth method of currentRecord drives the authentication, credential and auto-connect
 * checks. applySecurity uses the security label, password and EAP credentials to set the
 * configuration's ciphers, keys and enterprise fields. Equality and hashing use ssid and bssid,
 * and ordering puts preferred networks first.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.text.TextUtils;

import com.ValvoZa.ZainPass.cert.CertManager;
import com.ValvoZa.ZainPass.cert.Certificate;
import com.ValvoZa.ZainPass.config.CmPolicy;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.EapConfig;
import com.ValvoZa.ZainPass.config.NetworkListCache;
import com.ValvoZa.ZainPass.config.NetworkRecord;
import com.ValvoZa.ZainPass.config.NetworkRecordList;
import com.ValvoZa.ZainPass.config.NetworkSource;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;

import java.util.Locale;

public final class WifiNetwork implements Comparable<WifiNetwork> {
  private static final String TAG = "OM.WiFiNetwork";

  /**
   * These default to empty strings rather than null, and the constructor and setters turn null
   * into empty, so equals, hashCode and compareTo can dereference ssid and bssid directly.
   */
  public String ssid = "";
  public String bssid = "";
  public String capabilities = "";
  public int signalLevel = -1;
  public int uiSignalLevel = -1;
  /**
   * Holds one of the labels "Open", "WEP", "WPA", "WPA2", "8021X" or "EAP"; applySecurity and
   * requiresPsk branch on it.
   */
  public String security = "";
  public double frequency = -1;
  public boolean autoJoinFlag = false;
  /**
   * Copied into WifiConfiguration.priority by updateWifiConfiguration.
   */
  public int priority = -1;

  /**
   * Stays -1 until set, and updateFromScanResult turns -1 into -2 while leaving any other value
   * alone.
   */
  public int networkId = -1;

  public boolean configured = false;
  public boolean hiddenSsid = false;

  public int flags = 0;

  public int version = 0;

  public boolean isPreferred = false;

  /**
   * currentRecord is always the element of networkRecords at recordIndex, or at forcedRecordIndex
   * after a forced advance; the two indices move independently.
   */
  public NetworkRecordList networkRecords;
  private int recordIndex = 0;
  private int forcedRecordIndex = 0;
  public NetworkRecord currentRecord;
  private EapCredentials eapCred;
  /**
   * passwordType picks how applySecurity stores a WEP key: 0 detects hex, 1 always quotes, and any
   * other value stores it raw.
   */
  private String password;
  private int passwordType;

  public CmPolicy profileRecord = null;

  /**
   * Written by setRank together with rank.
   */
  private long rankTimestamp;
  private int rank = 1; // Initial rank is 1

  private boolean roamingAlertShown = false;

  private boolean falsePositive = false;

  private boolean networkOutOfService = false;

  public WifiNetwork() {
    ssid = "";
    networkId = -1;
    hiddenSsid = false;
  }

  /**
   * Null strings become empty; the fields not set here keep their declared defaults.
   */
  public WifiNetwork(String ssid, String bssid, String caps, int level, double freq) {
    this.ssid = StringUtils.null2Empty(ssid);
    this.bssid = StringUtils.null2Empty(bssid);
    capabilities = StringUtils.null2Empty(caps);
    signalLevel = level;
    frequency = freq;
  }

  private static String expandIdentity(String in, String username, String domain,
                                       String ppfx, String cpfx) {
    if (in == null) {
      return "";
    }
    return in
      .replace("%u", StringUtils.null2Empty(username))
      .replace("%a", StringUtils.null2Empty(cpfx))
      .replace("%p", StringUtils.null2Empty(ppfx))
      .replace("%d", StringUtils.null2Empty(domain));
  }

  /**
   * Returns true only if every character is 0-9, A-F or a-f; an empty string therefore returns
   * true, and callers check the length first.
   */
  private static boolean isHexKey(String k) {
    for (int i = k.length() - 1; i >= 0; i--) {
      char ch = k.charAt(i);
      if (!((ch >= '0' && ch <= '9') ||
          (ch >= 'A' && ch <= 'F') ||
          (ch >= 'a' && ch <= 'f'))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Maps a security label to a numeric code string; unrecognised labels and "Open" both give "1".
   * The 8021X case ORs 4 and 8 into "12", and the EAP case ORs 64, 128, 1024 and 2048 into "3264".
   */
  public static String android2ipassWifiEncryption(String encryption) {
    String enctypt = "1";
    if (encryption.equals("Open")) {
      enctypt = "1";
    } else if (encryption.equals("WEP")) {
      enctypt = "2";
    } else if (encryption.equals("WPA")) {
      enctypt = "16";
    } else if (encryption.equals("WPA2")) {
      enctypt = "512";
    } else if (encryption.equals("8021X")) {
      enctypt = Integer.toString(
          Integer.valueOf("4").intValue() |
          Integer.valueOf("8").intValue());
    } else if (encryption.equals("EAP")) {
      enctypt = Integer.toString(
          Integer.valueOf("64").intValue() |
          Integer.valueOf("128").intValue() |
          Integer.valueOf("1024").intValue() |
          Integer.valueOf("2048").intValue());
    }

    return enctypt;
  }

  /**
   * Empty or null input gives "". Otherwise the text is wrapped in double quotes unless it both
   * starts and ends with one, so abc becomes "abc" while a value already quoted, or a lone quote
   * character, is returned unchanged.
   */
  public static String convertToQuotedString(String string) {
    if (TextUtils.isEmpty(string)) {
      return "";
    }

    int lastPos = string.length() - 1;
    if (lastPos >= 0 &&
        (string.charAt(0) != '"' || string.charAt(lastPos) != '"')) {
      return '"' + string + '"';
    }
    return string;
  }

  public static String getScanResultSecurity(ScanResult scanResult) {
    final String cap = scanResult.capabilities;
    final String[] securityModes = { "WEP", "WPA", "WPA2", "8021X", "EAP" };
    // Checks from the end of the list so the most specific label wins: EAP, then 8021X, then WPA2
    // before WPA, because "WPA2" also contains "WPA". For example, "[WPA2-PSK-CCMP]" yields WPA2,
    // and "[WPA2-EAP-CCMP]" yields EAP.
    for (int i = securityModes.length - 1; i >= 0; i--) {
      if (cap.contains(securityModes[i])) {
        return securityModes[i];
      }
    }

    return "Open";
  }

  public static String getWifiConfigurationSecurity(WifiConfiguration wifiConfig) {
    String security = "Open";

    // The order of checks matters: key management NONE means Open or WEP, then the EAP and 802.1X
    // key-management bits are tested, and only after that do the RSN or WPA protocol bits pick
    // WPA2 or WPA.
    if (wifiConfig.allowedKeyManagement.get(KeyMgmt.NONE)) {
      // For open, we don't set group ciphers.
      // For WEP, we specifically only set WEP40 and WEP104, so CCMP
      // and TKIP should not be there.
      if (!wifiConfig.allowedGroupCiphers.get(GroupCipher.CCMP) &&
          (wifiConfig.allowedGroupCiphers.get(GroupCipher.WEP40) ||
              wifiConfig.allowedGroupCiphers.get(GroupCipher.WEP104))) {
        security = "WEP";
      } else {
        security = "Open";
      }
    } else if (wifiConfig.allowedKeyManagement.get(KeyMgmt.WPA_EAP)) {
      security = "EAP";
    } else if (wifiConfig.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
      security = "8021X";
    } else if (wifiConfig.allowedProtocols.get(Protocol.RSN)) {
      security = "WPA2";
    } else if (wifiConfig.allowedProtocols.get(Protocol.WPA)) {
      security = "WPA";
    } else {
      DebugLog.w(TAG, "Unknown security type from WifiConfiguration, falling back on open.");
    }

    return security;
  }

  /**
   * Quotes are removed only when the string is longer than two characters, so a bare "" pair is
   * returned as it is.
   */
  public static String stripSsidQuotes(String ssid) {
    if (StringUtils.isNullOrEmpty(ssid)) {
      return "";
    } else if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
      return ssid.substring(1, ssid.length() - 1);
    } else {
      return ssid;
    }
  }

  /**
   * Clears all five permission bit sets before setting those for the label, because updateWifiKey
   * reuses an existing configuration whose bits from an earlier label would otherwise remain. Keys
   * and passwords are not cleared.
   */
  private void applySecurity(WifiConfiguration config) {
    // Reset security to none
    config.allowedAuthAlgorithms.clear();
    config.allowedGroupCiphers.clear();
    config.allowedKeyManagement.clear();
    config.allowedPairwiseCiphers.clear();
    config.allowedProtocols.clear();

    // Mutates the security field itself, so the network reports Open from then on.
    if (TextUtils.isEmpty(security)) {
      security = "Open";
      DebugLog.w(TAG, "Empty security, assuming open");
    }

    if (security.equals("WEP")) {
      // An empty password writes nothing, so any key already in a reused configuration stays.
      if (!TextUtils.isEmpty(password)) {
        // With type 0 a hex key is stored raw and anything else is quoted. For example, "abcde" is
        // stored with quotes, while the 10-character hex key "0123456789" is stored as given.
        if (passwordType == 0) {
          // Hex keys of a valid WEP length go unquoted
          if ((password.length() == 10 ||
              password.length() == 26 ||
              password.length() == 58) &&
              isHexKey(password)) {
            config.wepKeys[0] = password;
          } else {
            config.wepKeys[0] = convertToQuotedString(password);
          }
        } else if (passwordType == 1) {
          config.wepKeys[0] = convertToQuotedString(password);
        } else {
          config.wepKeys[0] = password;
        }
      }
      // With key management NONE, the WEP40/WEP104 group ciphers and no CCMP,
      // getWifiConfigurationSecurity reads this configuration back as WEP.
      config.wepTxKeyIndex = 0;
      config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
      config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
      config.allowedKeyManagement.set(KeyMgmt.NONE);
      config.allowedGroupCiphers.set(GroupCipher.WEP40);
      config.allowedGroupCiphers.set(GroupCipher.WEP104);
    } else if (security.equals("WPA") || security.equals("WPA2")) {
      config.allowedGroupCiphers.set(GroupCipher.TKIP);
      config.allowedGroupCiphers.set(GroupCipher.CCMP);
      config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
      config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
      config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
      // Only the protocol bit differs between the two labels, RSN for WPA2 and WPA for WPA, which
      // is also how getWifiConfigurationSecurity tells them apart when reading back.
      config.allowedProtocols.set(security.equals("WPA2") ? Protocol.RSN : Protocol.WPA);
      if (!TextUtils.isEmpty(password)) {
        // The raw-key case needs exactly 64 characters, all hex; for example, a 12-character
        // passphrase is quoted.
        if (password.length() == 64 && isHexKey(password)) {
          // Goes unquoted as hex
          config.preSharedKey = password;
        } else {
          // Goes quoted as ASCII
          config.preSharedKey = convertToQuotedString(password);
        }
      }
    } else if (security.equals("EAP")) {
      config.allowedGroupCiphers.set(GroupCipher.CCMP);
      config.allowedGroupCiphers.set(GroupCipher.TKIP);
      config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
      config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
      config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
      config.allowedProtocols.set(Protocol.WPA);
      config.allowedProtocols.set(Protocol.RSN);

      // Requires a non-null currentRecord. Enterprise fields are written only when both the EAP
      // credentials and the record's EAP config exist; otherwise only the cipher and
      // key-management bits are set.
      EnterpriseConfigReflector ecr = EnterpriseConfigReflector.getInstance();
      EapConfig eapcfg = currentRecord.getEapConfig();
      if (eapCred != null && eapcfg != null) {
        // The protocol is split at "-": for example "PEAP-MSCHAPV2" gives eap "PEAP" and phase2
        // "auth=MSCHAPV2".
        ecr.setEnterpriseField("eap", eapcfg.getProtocol().split("-")[0], config);
        ecr.setEnterpriseField(
            "phase2",
            "auth=" + (eapcfg.getProtocol().split("-").length == 2 ?
                eapcfg.getProtocol().split("-")[1] : null),
            config);
        // The outer (anonymous) and inner identities are both templates expanded with the same
        // credential parts.
        ecr.setEnterpriseField(
            "anonymous_identity",
            expandIdentity(
                eapcfg.getOuterIdentity(), eapCred.getUsername(),
                eapCred.getDomain(), eapCred.getProviderPrefix(),
                eapCred.getCustomerPrefix()),
                config);
        ecr.setEnterpriseField(
            "identity",
            expandIdentity(
                eapcfg.getInnerIdentity(), eapCred.getUsername(),
                eapCred.getDomain(), eapCred.getProviderPrefix(),
                eapCred.getCustomerPrefix()),
                config);
        // ca_cert is set only when the EAP config names a certificate, using the value CertManager
        // returns for that name.
        String uname = eapcfg.getCertificate();
        if (!StringUtils.isNullOrEmpty(uname))
        {
          Certificate cert = new Certificate(uname);
          ecr.setEnterpriseField(
              "ca_cert",
              CertManager.getInstance().getValidCertUname(cert),
              config);
        }
        ecr.setEnterpriseField(
            "password",
            eapCred.getPassword(),
            config);
      }
    } else if (security.equals("8021X")) {
      // Unlike EAP, this also allows pairwise cipher NONE, and no enterprise fields or keys are
      // written.
      config.allowedGroupCiphers.set(GroupCipher.CCMP);
      config.allowedGroupCiphers.set(GroupCipher.TKIP);
      config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
      config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
      config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
      config.allowedPairwiseCiphers.set(PairwiseCipher.NONE);
      config.allowedProtocols.set(Protocol.WPA);
      config.allowedProtocols.set(Protocol.RSN);
    } else if (security.equals("Open")) {
      // Open sets only key management NONE; a label matching no branch leaves every bit set
      // cleared.
      config.allowedKeyManagement.set(KeyMgmt.NONE);
    }
  }

  public void clear() {
    // Setting to null can throw NPE
    ssid = "";
    // Only scan-derived fields are reset; security, password, records and networkId are kept.
    bssid = "";
    capabilities = "";
    signalLevel = -1;
    frequency = -1;
  }

  @Override
  public WifiNetwork clone() {
    // Only the fields set here are carried over; others such as networkId, eapCred, passwordType,
    // forcedRecordIndex and rank keep their defaults in the copy. networkRecords and currentRecord
    // refer to the same objects as the original.
    WifiNetwork that = new WifiNetwork(ssid, bssid, capabilities, signalLevel, frequency);

    that.flags = flags;
    that.security = security;
    that.version = version;
    that.password = password;

    that.currentRecord = currentRecord;
    that.recordIndex = recordIndex;
    that.networkRecords = networkRecords;

    return that;
  }

  @Override
  public int compareTo(WifiNetwork another) {
    // Only networks with the same ssid and bssid compare as 0.
    if (equals(another)) {
      return 0;
    } else if (isPreferred && !another.isPreferred) {
      return -1;
    } else if (!isPreferred && another.isPreferred) {
      return +1;
    }

    int result = ssid.compareToIgnoreCase(another.ssid);
    if (result == 0) {
      result = ssid.compareTo(another.ssid);
    }
    if (result == 0) {
      result = bssid.compareTo(another.bssid);
    }
    return result;
  }

  public boolean disableAutoConnect() {
    // Always false here, so it never blocks auto-connect in isAutoConnectable.
    return false;
  }

  @Override
  public boolean equals(Object o) {
    // Any non-WifiNetwork argument, including null, is not equal.
    if (!(o instanceof WifiNetwork)) {
      return false;
    }
    WifiNetwork w = (WifiNetwork)o;

    // Case-sensitive on both fields, matching the case-sensitive tie-break in compareTo.
    if (ssid.equals(w.ssid) && bssid.equals(w.bssid)) {
      return true;
    }

    return false;
  }

  /**
   * Returns the entity name if the current record uses a GI, GC, CG or DS
   * auth method, otherwise an empty string.
   */
  public String getAnnotation() {
    String name = "";
    Context context = App.getContext();
    String entityName = context.getString(R.string.entity_name);

    String authMethod = null;
    if (currentRecord != null) {
      authMethod = currentRecord.getAuthMethod();
    }

    // Only the first two characters are compared, ignoring case, so "gi" or "DSx" match, while a
    // null auth method or an absent record gives the empty string.
    if (authMethod == null ||
        !(authMethod.regionMatches(true, 0, "GI", 0, 2)||
            authMethod.regionMatches(true, 0, "GC", 0, 2) ||
            authMethod.regionMatches(true, 0, "CG", 0, 2) ||
            authMethod.regionMatches(true, 0, "DS", 0, 2))) {
      return name;
    }

    name = entityName;

    Locale locale = App.getContext().getResources().getConfiguration().locale;
    // Locale.equals compares language, country and variant, so only plain English and the
    // Canadian, British and US English locales reach the sentence form; for example, en_AU returns
    // the bare name.
    if (!locale.equals(Locale.ENGLISH) && !locale.equals(Locale.CANADA) && !locale.equals(Locale.UK) && !locale.equals(Locale.US)) {
      return name;
    }
    // For English locale show this in a sentence
    if (name.equalsIgnoreCase("iPass")) {
      name = String.format(context.getResources().getString(R.string.connect_with_entity), name);
    }

    return name;
  }

  public String getAuthMethod() {
    if (currentRecord != null) {
      return currentRecord.getAuthMethod();
    } else {
      return "";
    }

  }

  public String getDirID() {
    if (currentRecord != null) {
      boolean securityOk = false;
      // The directory ID is revealed only for records that need authentication or are personal;
      // all other cases, including no record, give the empty string.
      if (requiesAuthentication() || currentRecord.isPersonal()) {
        securityOk = true;
      } else {
        DebugLog.i(TAG, "not a supported auth network");
      }

      if (securityOk) {
        return currentRecord.getDirectoryId();
      }
    }

    return "";
  }

  public String getDisplayName() {
    return ssid;
  }

  public EapCredentials getEapCred() {
    return eapCred;
  }

  public int getRank() {
    return rank;
  }

  public boolean hasSecurity() {
    return security != null &&
        security.length() > 0 &&
        !security.contains("Open");
  }

  @Override
  public int hashCode() {
    // Built from the same two fields as equals, so equal networks always hash alike.
    return ssid.hashCode() * bssid.hashCode();
  }

  public boolean isAutoConnectable() {
    // Requires a non-null currentRecord. Only directory-sourced records qualify, and the GC/CG
    // prefix test here is case-sensitive. The next two checks always return false in this class,
    // so in practice the first two tests decide.
    if (currentRecord.getSource() != NetworkSource.DIRECTORY) {
      return false;
    }

    if (currentRecord.getAuthMethod().startsWith("GC") ||
        currentRecord.getAuthMethod().startsWith("CG")) {
      return false;
    }

    if (showAsDisabled()) {
      return false;
    }

    if (disableAutoConnect()) {
      return false;
    }

    return true;
  }

  public boolean isFalsePostiveNetwork() {
    return falsePositive;
  }

  public boolean isNetworkOutOfService() {
    return networkOutOfService;
  }

  public boolean isRoamingAlertShown() {
    return roamingAlertShown;
  }

  public boolean isSsidSame(WifiConfiguration wifiConfig) {
    if (wifiConfig == null || wifiConfig.SSID == null) {
      DebugLog.e(TAG, "config/ssid is null");
      return false;
    }

    // The configuration stores the SSID in quotes, so it is compared with the quoted form of ssid,
    // case-sensitively.
    if (wifiConfig.SSID.equals('"' + ssid + '"')) {
      return true;
    } else {
      return false;
    }
  }

  public void loadDirectoryRecord(Context ct) {
    NetworkListCache nlc = NetworkListCache.getInstance(ct);
    // Needs a non-empty record list for this SSID and security. The walk restarts at the first
    // record, but forcedRecordIndex is not reset. The password is replaced only when the record
    // carries a key, so a password set earlier stays otherwise.
    networkRecords = nlc.getNetworkRecord(ssid, security);

    recordIndex = 0;
    currentRecord = networkRecords.get(recordIndex);

    if (currentRecord.getSecurityKey().length() > 0) {
      password = currentRecord.getSecurityKey();
    }
  }

  public boolean matchesWifiConfiguration(WifiConfiguration wifiConfig) {
    String wifiConfigurationSecurity = getWifiConfigurationSecurity(wifiConfig);
    // Both the quoted SSID and the security label derived from the configuration must match this
    // network.
    return isSsidSame(wifiConfig) && wifiConfigurationSecurity.equals(security);
  }

  public boolean moreNwRecords(Context ct, boolean forceOn) {
    try {
      boolean recFound = false;
      // Without forceOn this simply asks whether recordIndex is before the last record.
      if (recordIndex + 1 < networkRecords.size()) {
        recFound = true;
      }

      // With forceOn, the search for a later record whose directory has forced auto-connect starts
      // after forcedRecordIndex and stores the index it finds. For example, with four records,
      // forcedRecordIndex 0, record 1 not forced and record 2 forced, forcedRecordIndex becomes 2
      // and the result is true. The search runs only while recordIndex itself is not at the last
      // record.
      if (recFound && forceOn) {
        recFound = false;

        if (forcedRecordIndex + 1 < networkRecords.size()) {
          for (int i = forcedRecordIndex; i + 1 < networkRecords.size(); i++) {
            String dirId =
                networkRecords.get(i + 1).getDirectoryId();
            boolean autoConnect =
                ConfigManager.getInstance(ct).getDirectoryRecord(dirId)
                    .getForcedAutoConnect();
            if (autoConnect) {
              forcedRecordIndex = i + 1;
              recFound = true;
              break;
            }
          }
        }
      }

      if (!recFound) {
        return false;
      } else {
        return true;
      }
    } catch (Exception e) {
      DebugLog.e(TAG, "Exception: " + e.getMessage());
      return false;
    }
  }

  public boolean passwordDefined() {
    return password != null && password.length() > 0;
  }

  /**
   * Covers GI, DS, GC and CG prefixes, ignoring case, plus an exact match with the EAP
   * authentication method name; DS is the one method that needs authentication but not
   * credentials.
   */
  public boolean requiesAuthentication() {
    return (currentRecord != null &&
        ((currentRecord.getAuthMethod().regionMatches(true, 0, "GI", 0, 2) ||
            (currentRecord.getAuthMethod().regionMatches(true, 0, "DS", 0, 2)) ||
            (currentRecord.getAuthMethod().regionMatches(true, 0, "GC", 0, 2)) ||
            (currentRecord.getAuthMethod().regionMatches(true, 0, "CG", 0, 2)) ||
            (currentRecord.getAuthMethod().compareToIgnoreCase(EapConfig.getAuthenticationMethod()) == 0))));
  }

  /**
   * Same as requiesAuthentication but without DS, so DS networks can be auto-connected without
   * stored credentials.
   */
  public boolean requiresCredentials() {
    return (currentRecord != null &&
        ((currentRecord.getAuthMethod().regionMatches(true, 0, "GI", 0, 2) ||
            (currentRecord.getAuthMethod().regionMatches(true, 0, "GC", 0, 2)) ||
            (currentRecord.getAuthMethod().regionMatches(true, 0, "CG", 0, 2)) ||
            (currentRecord.getAuthMethod().compareToIgnoreCase(EapConfig.getAuthenticationMethod()) == 0))));
  }

  public boolean requiresPsk() {
    // True for the WEP, WPA and WPA2 labels; Open, 8021X and EAP are false.
    return security != null &&
        (security.contains("WPA") ||
            security.contains("WPA2") ||
            security.contains("WEP"));
  }

  public void resetNwRecords() {
    // Rewinds both walks to the first record; networkRecords must already be loaded.
    recordIndex = 0;
    forcedRecordIndex = 0;
    currentRecord = networkRecords.get(recordIndex);
  }

  public void setBssid(String bssid) {
    // Once the BSSID is "any" it is never overwritten, so scan updates cannot replace it.
    if (this.bssid.equals("any")) {
      return;
    }

    this.bssid = StringUtils.null2Empty(bssid);
  }

  public void setConfigured(boolean configured) {
    if (this.configured != configured) {
      this.configured = configured;
    }
  }

  public void setEapCred(EapCredentials eapCred) {
    this.eapCred = eapCred;
  }

  public void setFalsePostiveNetwork(boolean val) {
    falsePositive = val;
  }

  public void setNetworkId(int networkId) {
    this.networkId = networkId;
  }

  public void setNetworkOutOfService(boolean outOfService) {
    networkOutOfService = outOfService;
  }

  public boolean setNextNwRecord(Context ct, boolean forceOn) {
    // A normal advance moves recordIndex by one. A forced advance jumps to the index moreNwRecords
    // found and leaves recordIndex unchanged. On false, currentRecord stays as it was.
    if (moreNwRecords(ct, forceOn)) {
      if (!forceOn) {
        recordIndex = recordIndex + 1;
        currentRecord = networkRecords.get(recordIndex);
      } else {
        // moreNwRecords has already set forcedRecordIndex to the matching record.
        currentRecord = networkRecords.get(forcedRecordIndex);
      }
      return true;
    } else {
      return false;
    }
  }

  public void setPassword(String password) {
    // Type 0 makes applySecurity detect whether a WEP key is hex.
    setPassword(password, 0);
  }

  public void setPassword(String passwd, int type) {
    password = passwd;
    passwordType = type;
  }

  public void setRank(int newRank) {
    rank = newRank;
    // The timestamp is taken at every call, even when the rank is unchanged.
    rankTimestamp = System.currentTimeMillis();
  }

  public void setRoamingAlertShown(boolean roamingAlertShown) {
    this.roamingAlertShown = roamingAlertShown;
  }

  public void setSecurity(String security) {
    this.security = StringUtils.null2Empty(security);
  }

  public void setSsid(String ssid) {
    this.ssid = StringUtils.null2Empty(ssid);
  }

  public void setUISignalLevel(int uiSignalLevel) {
    this.uiSignalLevel = uiSignalLevel;
  }

  public boolean showAsDisabled() {
    return false;
  }

  public boolean ssidDefined() {
    return ssid != null && ssid.length() > 0;
  }

  public boolean supportsPsk() {
    // Judged from the raw capabilities string: any "PSK" entry or an exact "[WEP]" tag counts.
    return capabilities.contains("PSK") ||
        capabilities.contains("[WEP]");
  }

  public String toString() {
    return ssid + "(" + bssid + "): " +
           "lvl=" + signalLevel + " " +
           "freq=" + frequency + " " +
           "cap=" + capabilities + "\n";
  }

  public void updateFromScanResult(ScanResult result) {
    setSsid(result.SSID);

    // Only an unset id changes, so an id already linked to a saved configuration survives the
    // update.
    if (networkId == -1){
      networkId = -2;
    }

    setBssid(result.BSSID);
    signalLevel = result.level;
    setSecurity(getScanResultSecurity(result));
    // The security label is derived from the same capabilities string that is stored on the next
    // line.
    capabilities = result.capabilities;
  }

  public void updateWifiConfiguration(WifiConfiguration wifiConfig) {
    // The SSID is written quoted and the network id is copied as it is, before applySecurity
    // resets and sets the security bits.
    wifiConfig.priority = priority;
    wifiConfig.hiddenSSID = hiddenSsid;
    wifiConfig.SSID = convertToQuotedString(ssid);
    wifiConfig.networkId = networkId;

    applySecurity(wifiConfig);
  }

  public void updateWifiKey(WifiConfiguration wifiConfig) {
    // Changes only the security bits, keys and enterprise fields, leaving the SSID, priority and
    // id of the configuration untouched.
    applySecurity(wifiConfig);
  }
}
