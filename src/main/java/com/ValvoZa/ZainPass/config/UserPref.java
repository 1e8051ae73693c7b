/*
 * Keeps the user's settings and credentials in the app's default SharedPreferences. It also uses a
 * separate "gcmPreference" file for transaction ids and a PasswordPrefs store for the password.
 * getInstance saves the supplied Context in a static field on every call and builds the single
 * instance on first use. Credential getters ask ConfigManager's AccountsParser whether a value may
 * be user-modified, and return either the stored value or a configured default; some of them also
 * wipe a stored value the configuration no longer allows. Each setter commits its change at once.
 */
package com.ValvoZa.ZainPass.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.DialerCounterCodec;
import com.ValvoZa.ZainPass.Util.HexCodec;
import com.ValvoZa.ZainPass.Util.SharedKeyCrypto;
import com.ValvoZa.ZainPass.Util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class UserPref {
    /**
     * Overwritten on every getInstance call, so later methods use whichever Context was passed
     * most recently.
     */
    private static Context context;
    private static UserPref instance;
    private static SharedPreferences prefs;
    /**
     * The password lives here rather than in prefs; prefs is read only as a fallback for the older
     * "passwd" key.
     */
    private PasswordPrefs passwordStore;
    private boolean debugging;
    private String[] gcmTransIds;
    private boolean testProfile;

    /**
     * Depends on the static context already being set by getInstance. It moves the old boolean
     * auto_connect key into the three-state auto_connect_new: 1 means on, 0 means off, and 2 means
     * no choice made. For example, a stored auto_connect of true becomes 1, and a missing key
     * becomes 2.
     */
    private UserPref() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        passwordStore = PasswordPrefs.getInstance(context);
        debugging = prefs.getBoolean("debugging", false);
        testProfile = prefs.getBoolean("test_profile", false);
        if (!prefs.contains("auto_connect_new")) {
            Editor editor = prefs.edit();
            editor.putInt("auto_connect_new", prefs.contains("auto_connect") ? prefs.getBoolean("auto_connect", false) ? 1 : 0 : 2);
            editor.commit();
        }
    }

    /**
     * If cont is null and no instance exists yet, null is returned. The static context is still
     * replaced, even by null.
     */
    public static synchronized UserPref getInstance(Context cont) {
        context = cont;
        if (!(context == null || instance != null)) {
            instance = new UserPref();
        }
        return instance;
    }

    public final boolean autoConnectPrefExists() {
        // A value of 2 is the "no choice made" state written by the constructor or by
        // removeAutoconnectPref.
        return prefs.getInt("auto_connect_new", 2) != 2;
    }

    public final void clearDomain() {
        Editor editor = getEditor();
        editor.putString("domain", "");
        editor.commit();
    }

    /**
     * Removes transId_0 up to transId_(size-1), then the size key, so getGcmTransId afterwards
     * sees -1 and returns null. Each removal is committed on its own.
     */
    public final void clearGcmTransIdStore() {
        SharedPreferences sharedPref = context.getSharedPreferences("gcmPreference", Context.MODE_PRIVATE);
        int length = sharedPref.getInt("transId_size", 0);
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                sharedPref.edit().remove("transId_" + i).commit();
            }
        }
        sharedPref.edit().remove("transId_size").commit();
    }

    public final void clearPassword() {
        setPassword("");
    }

    public final void clearPrefix() {
        Editor editor = getEditor();
        editor.putString("prefix", "");
        editor.commit();
    }

    public final void clearPrefs() {
        // Each getEditor() call returns a new editor, so the clear is committed on the same editor.
        getEditor().clear().commit();
    }

    public final void clearUserCredData() {
        Editor editor = getEditor();
        editor.remove("hashValue");
        editor.remove("counterValue");
        editor.commit();
    }

    public final int getAppVersion() {
        return prefs.getInt("appVersion", Integer.MIN_VALUE);
    }

    /**
     * The literal string "null" marks an unset timestamp. The first call saves the current time in
     * milliseconds, and later calls return that same value until resetClientIDTimestamp writes the
     * marker back. The value is written again even when it has not changed.
     */
    public final String getClientIDTimestamp() {
        String timestamp = prefs.getString("timestamp", "null");
        if (timestamp.equals("null")) {
            timestamp = String.valueOf(System.currentTimeMillis());
        }
        setClientIDTimestamp(timestamp);
        return timestamp;
    }

    public final String getDialerCounter() {
        // The counter starts at 0 when none is stored and is turned into text by
        // DialerCounterCodec.
        return DialerCounterCodec.getEncodedCounter(prefs.getLong("dialerCounter", 0));
    }

    public final long getDialerCounterNumeric() {
        return prefs.getLong("dialerCounter", 0);
    }

    /**
     * The result depends on the account configuration. When the domain is hidden, the first listed
     * domain is returned. When it may be modified, the stored domain is returned, or the first
     * listed domain if the stored one is empty. Otherwise a stored domain is checked against the
     * list, and the stored value is cleared when it does not fit. For example, with the list
     * ["a.com", "b.com"] a stored "B.COM" is returned as is, while a stored "c.com" is cleared and
     * "a.com" is returned.
     */
    public final String getDomain() {
        AccountsParser accountsConfig = ConfigManager.getInstance(context).getAccounts();
        String domain;
        if (accountsConfig.showDomain()) {
            domain = prefs.getString("domain", "");
            if (accountsConfig.allowModifyDomain()) {
                if (accountsConfig.getDomainList().size() > 0 && StringUtils.isNullOrEmpty(domain)) {
                    clearDomain();
                    domain = (String) accountsConfig.getDomainList().get(0);
                }
            } else if (accountsConfig.getDomainList().size() > 1) {
                boolean domainMappingFlag = false;
                Iterator it = accountsConfig.getDomainList().iterator();
                while (it.hasNext()) {
                    // The comparison ignores case, so the stored spelling is kept when it matches
                    // an entry.
                    if (domain.compareToIgnoreCase((String) it.next()) == 0) {
                        domainMappingFlag = true;
                        break;
                    }
                }
                if (!domainMappingFlag) {
                    clearDomain();
                    return (String) accountsConfig.getDomainList().get(0);
                }
            } else if (accountsConfig.getDomainList().size() == 1 && domain.compareToIgnoreCase((String) accountsConfig.getDomainList().get(0)) != 0) {
                clearDomain();
                domain = (String) accountsConfig.getDomainList().get(0);
            }
        } else {
            domain = (String) accountsConfig.getDomainList().get(0);
        }
        return domain;
    }

    /**
     * Each call returns a fresh editor, so changes must be committed on the same editor they were
     * made on.
     */
    public final Editor getEditor() {
        return prefs.edit();
    }

    public final boolean getFirstOfflineDLAfterPowerOn() {
        return prefs.getBoolean("first_offline_dl_after_power_on", false);
    }

    public final String[] getGcmTransId() {
        SharedPreferences sharedPref = context.getSharedPreferences("gcmPreference", Context.MODE_PRIVATE);
        // A size of -1 or 0 means no ids are stored, so null is returned.
        int size = sharedPref.getInt("transId_size", -1);
        if (size > 0) {
            // The array is rebuilt on every call. An index missing from the file yields a null
            // entry.
            this.gcmTransIds = new String[size];
            for (int i = 0; i < size; i++) {
                this.gcmTransIds[i] = sharedPref.getString("transId_" + i, null);
            }
        } else {
            this.gcmTransIds = null;
        }
        return this.gcmTransIds;
    }

    public final Map getHSFSiteTypeFilter() {
        // Each of the four site types defaults to true, so every type is shown until
        // setHSFSiteTypeFilter stores false for it.
        Map<Object, Object> siteTypeFilter = new HashMap<>();
        siteTypeFilter.put("RESTAURANT", Boolean.valueOf(prefs.getBoolean("RESTAURANT", true)));
        siteTypeFilter.put("HOTEL", Boolean.valueOf(prefs.getBoolean("HOTEL", true)));
        siteTypeFilter.put("AIRPORT", Boolean.valueOf(prefs.getBoolean("AIRPORT", true)));
        siteTypeFilter.put("OTHER", Boolean.valueOf(prefs.getBoolean("OTHER", true)));
        return siteTypeFilter;
    }

    public final int getLastOfflineDLStatus() {
        return prefs.getInt("last_offline_download_status", 0);
    }

    public final String getLastOfflineDLedTime() {
        return prefs.getString("last_offline_download_time", "");
    }

    public final String getLastOfflineDlMd5sum() {
        return prefs.getString("last_offline_dl_md5sum", "");
    }

    public final long getLaunchTime() {
        return prefs.getLong("launch_time", 0);
    }

    public final int getLogLevel() {
        return prefs.getInt("log_level", 3);
    }

    public final float getMdsUsageLimit() {
        return prefs.getFloat("mds_usage_limit", 1.0f);
    }

    public final long getMdsUsageLimitBytes() {
        // The limit is in units, and the unit defaults to 1073741824 bytes. For example, a limit
        // of 2.5 gives 2.5 × 1073741824 = 2684354560 bytes; the float product is cast to long.
        return (long) (getMdsUsageLimit() * ((float) getMdsUsageUnit()));
    }

    public final int getMdsUsageLimitInt() {
        // This reads the same key that setMdsUsageLimit stores as a float, so any stored number is
        // accepted.
        Object value = prefs.getAll().get("mds_usage_limit");
        // A fraction is dropped, so a stored 2.7 gives 2. A missing or non-numeric value gives 1.
        return value instanceof Number ? ((Number) value).intValue() : 1;
    }

    public final int getMdsUsageStartDate() {
        return prefs.getInt("usage_start_date", 1);
    }

    public final long getMdsUsageUnit() {
        return prefs.getLong("mds_usage_unit", 1073741824L);
    }

    public final long getNextNotificationtime() {
        return prefs.getLong("next_scan_notify_time", 0);
    }

    public final boolean getNotificationSnoozeState() {
        return prefs.getBoolean("scan_notify_snooze_state", false);
    }

    public final int getOfflineDLFinishPercentage() {
        return prefs.getInt("offline_dl_finish_percentage", 0);
    }

    public final Boolean getOfflineDLUpgradeStatus() {
        return Boolean.valueOf(prefs.getBoolean("offline_dl_upgrade_status", false));
    }

    /**
     * When the password may be modified, PasswordPrefs is asked first. Its null result falls back
     * to the older "passwd" key, and then to the empty string. Otherwise the configured default is
     * returned and nothing stored is read.
     */
    public final String getPassword() {
        String password;
        AccountsParser accountsConfig = ConfigManager.getInstance(context).getAccounts();
        if (accountsConfig.allowModifyPassword()) {
            password = this.passwordStore.getPassword();
            if (password == null) {
                password = prefs.getString("passwd", "");
            }
        } else {
            password = accountsConfig.passwordDefaultValue();
        }
        return password;
    }

    @Deprecated
    public final String getPasswordOld() {
        String password;
        AccountsParser accountsConfig = ConfigManager.getInstance(context).getAccounts();
        if (accountsConfig.allowModifyPassword()) {
            String counterValue = prefs.getString("counterValue", null);
            String hashValue = prefs.getString("hashValue", null);
            if (!(counterValue == null || hashValue == null)) {
                byte[] keyBytes = HexCodec.decode(hashValue);
                byte key = keyBytes[5];
                keyBytes[5] = keyBytes[0];
                keyBytes[0] = key;
                SharedKeyCrypto crypto = new SharedKeyCrypto(keyBytes);
                if (crypto.getSecretKey() != null) {
                    password = crypto.decrypt(counterValue);
                    if (password == null) {
                        password = "";
                    }
                    return password;
                }
            }
            password = prefs.getString("passwd", "");
        } else {
            password = accountsConfig.passwordDefaultValue();
        }
        return password;
    }

    public final String getPin() {
        return prefs.getString("pin", "");
    }

    /**
     * Starts from the customer auth prefix in ConfigManager. A non-empty stored prefix replaces it
     * only when prefix editing is allowed. When editing is not allowed, a stored prefix is logged,
     * erased and ignored, so reading also changes storage.
     */
    public final String getPrefix() {
        AccountsParser accountsConfig = ConfigManager.getInstance(context).getAccounts();
        String prefix = prefs.getString("prefix", "");
        String modifyPrefix = ConfigManager.getInstance(context).getCustomerAuthPrefix();
        if (accountsConfig.allowModifyPrefix()) {
            if (!StringUtils.isNullOrEmpty(prefix)) {
                modifyPrefix = prefix;
            }
        } else if (!StringUtils.isNullOrEmpty(prefix)) {
            DebugLog.info("OM.UserPref", "" + prefix + "prefix cleared");
            clearPrefix();
        }
        return modifyPrefix;
    }

    /**
     * Same rules as getPrefix(), but with a ConfigManager the caller supplies instead of the
     * instance looked up from the context.
     */
    public final String getPrefix(ConfigManager config) {
        AccountsParser accountsConfig = config.getAccounts();
        String prefix = prefs.getString("prefix", "");
        String modifyPrefix = config.getCustomerAuthPrefix();
        if (accountsConfig.allowModifyPrefix()) {
            if (!StringUtils.isNullOrEmpty(prefix)) {
                modifyPrefix = prefix;
            }
        } else if (!StringUtils.isNullOrEmpty(prefix)) {
            DebugLog.info("OM.UserPref", "" + prefix + "prefix cleared");
            clearPrefix();
        }
        return modifyPrefix;
    }

    public final String getProfileID() {
        return prefs.getString("profile_id", "");
    }

    public final int getRTNEnableState() {
        return prefs.getInt("rtn_enable_state", -1);
    }

    public final String getRegistrationId() {
        String registrationId = prefs.getString("registration_id", "");
        if (!StringUtils.isNullOrEmpty(registrationId)) {
            return registrationId;
        }
        DebugLog.info("OM.UserPref", "Registration not found.");
        return "";
    }

    public final boolean getRememberpwd() {
        // Returns false whatever is stored when cache editing is not allowed by the account
        // configuration.
        return ConfigManager.getInstance(context).getAccounts().allowEditCache() ? prefs.getBoolean("savepwd", false) : false;
    }

    public final boolean getScanNotificationEnableState() {
        return prefs.getBoolean("scan_notify_enable_state", true);
    }

    /**
     * Builds "0U", then the client ID, then the encoded dialer counter. With increment set, the
     * counter is raised first, so the id carries the new value; with false it repeats the current
     * one.
     */
    public final String getUSID(boolean increment) {
        if (increment) {
            incrementDialerCounter();
        }
        return "0U" + ApplicationPrefs.getInstance(context).getClientID() + getDialerCounter();
    }

    public final String getUserName() {
        AccountsParser accountsConfig = ConfigManager.getInstance(context).getAccounts();
        if (accountsConfig.allowModifyUsername()) {
            return prefs.getString("username", "");
        }
        return accountsConfig.usernameDefaultValue();
    }

    public final void incrementDialerCounter() {
        // With nothing stored the counter reads 0, so the first call stores 1.
        long dialerCounterNumeric = prefs.getLong("dialerCounter", 0) + 1;
        Editor editor = getEditor();
        editor.putLong("dialerCounter", dialerCounterNumeric);
        editor.commit();
    }

    public final boolean isAutoconnect() {
        // Only the value 1 counts as on; both 0 and the unset state 2 give false.
        return prefs.getInt("auto_connect_new", 2) == 1;
    }

    public final boolean isDebugging() {
        return debugging;
    }

    public final boolean isHotspotDistanceKMUnit() {
        // With no stored choice, kilometres are used unless the device locale equals Locale.US
        // exactly.
        return prefs.getBoolean("hotspot_distance_unit", !context.getResources().getConfiguration().locale.equals(Locale.US));
    }

    public final boolean isMdsUsageWarningEnabled() {
        return prefs.getBoolean("mds_usage_warning", false);
    }

    public final boolean isUserLogLevelDefined() {
        return prefs.contains("log_level");
    }

    public final boolean isUsingBlacklistDbA() {
        // These flags default to true, so database "A" is in use until a setter stores false.
        return prefs.getBoolean("using blnwrk_a.db", true);
    }

    public final boolean isUsingFalsePositiveDbA() {
        return prefs.getBoolean("using false_networks_a.db", true);
    }

    public final boolean isUsingWifiA() {
        return prefs.getBoolean("using wifi_a.db", true);
    }

    public final void removeAutoconnectPref() {
        // Writes the unset state 2 rather than removing the key. The key therefore still exists,
        // and the constructor's migration from auto_connect does not run again.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("auto_connect_new", 2);
        editor.commit();
    }

    public final void resetClientIDTimestamp() {
        setClientIDTimestamp("null");
    }

    public final void setAutoconnect(boolean autoconnect) {
        Editor editor = getEditor();
        editor.putInt("auto_connect_new", autoconnect ? 1 : 0);
        editor.commit();
    }

    public final void setClientIDTimestamp(String timestamp) {
        Editor editor = getEditor();
        editor.putString("timestamp", timestamp);
        editor.commit();
    }

    /**
     * Prefix, username, domain and the remember flag are saved in one commit. The password is
     * stored separately through setPassword.
     */
    public final void setCredentials(String prefix, String username, String domain, boolean savepwd) {
        Editor editor = getEditor();
        editor.putString("prefix", prefix);
        editor.putString("username", username);
        editor.putString("domain", domain);
        editor.putBoolean("savepwd", savepwd);
        editor.commit();
    }

    public final void setDebug(boolean debug) {
        Editor editor = getEditor();
        editor.putBoolean("debugging", debug);
        editor.commit();
        // The cached field is updated together with the stored value, so isDebugging reflects the
        // change without reading prefs again.
        this.debugging = debug;
    }

    public final void setEmail(String email) {
        Editor editor = getEditor();
        editor.putString("email", email);
        editor.commit();
    }

    public final void setFirstOfflineDLAfterPowerOn(boolean result) {
        Editor editor = getEditor();
        editor.putBoolean("first_offline_dl_after_power_on", result);
        editor.commit();
    }

    /**
     * Every key must be a String and every value a non-null Boolean, otherwise the cast or
     * unboxing throws. The entries are stored under their bare keys, which getHSFSiteTypeFilter
     * reads back.
     */
    public final void setHSFSiteTypeFilter(Map filter) {
        Editor editor = getEditor();
        Iterator it = filter.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            editor.putBoolean(key, ((Boolean) filter.get(key)).booleanValue());
        }
        editor.commit();
    }

    public final void setHotspotDistanceKMUnit(boolean selection) {
        Editor editor = getEditor();
        editor.putBoolean("hotspot_distance_unit", selection);
        editor.commit();
    }

    public final void setLastOfflineDLStatus(int status) {
        Editor editor = getEditor();
        editor.putInt("last_offline_download_status", status);
        editor.commit();
    }

    public final void setLastOfflineDLedTime(String time) {
        Editor editor = getEditor();
        editor.putString("last_offline_download_time", time);
        editor.commit();
    }

    public final void setLastOfflineDlMd5sum(String md5sum) {
        Editor editor = getEditor();
        editor.putString("last_offline_dl_md5sum", md5sum);
        editor.commit();
    }

    public final void setLaunchTime() {
        // A value of 0 means no launch has been recorded, so only the first launch time is kept.
        if (getLaunchTime() == 0) {
            Editor editor = getEditor();
            editor.putLong("launch_time", System.currentTimeMillis());
            editor.commit();
        }
    }

    public final void setLogLevel(int logLevel) {
        Editor editor = getEditor();
        editor.putInt("log_level", logLevel);
        editor.commit();
    }

    public final void setMdsUsageLimit(Float usageLimit) {
        Editor editor = getEditor();
        // A null usageLimit throws when it is unboxed here.
        editor.putFloat("mds_usage_limit", usageLimit.floatValue());
        editor.commit();
    }

    public final void setMdsUsageUnit(long usageUnit) {
        Editor editor = getEditor();
        editor.putLong("mds_usage_unit", usageUnit);
        editor.commit();
    }

    public final void setMdsUsageWarningEnabled(boolean enabled) {
        Editor editor = getEditor();
        editor.putBoolean("mds_usage_warning", enabled);
        editor.commit();
    }

    public final void setNextNotificationtime(long time) {
        Editor editor = getEditor();
        editor.putLong("next_scan_notify_time", time);
        editor.commit();
    }

    public final void setOfflineDLFinishPercentage(int percentage) {
        Editor editor = getEditor();
        editor.putInt("offline_dl_finish_percentage", percentage);
        editor.commit();
    }

    public final void setOfflineDLUpgradeStatus(Boolean status) {
        Editor editor = getEditor();
        editor.putBoolean("offline_dl_upgrade_status", status.booleanValue());
        editor.commit();
    }

    public final void setPassword(String password) {
        // The call does nothing when the account configuration does not allow the password to be
        // modified.
        if (ConfigManager.getInstance(context).getAccounts().allowModifyPassword()) {
            this.passwordStore.setPassword(password);
        }
    }

    public final void setPin(String pin) {
        Editor editor = getEditor();
        editor.putString("pin", pin);
        editor.commit();
    }

    public final void setProfileID(String profile_id) {
        Editor editor = getEditor();
        editor.putString("profile_id", profile_id);
        editor.commit();
    }

    public final void setRTNEnableState(int status) {
        Editor editor = getEditor();
        editor.putInt("rtn_enable_state", status);
        editor.commit();
    }

    public final void setScanNotificationEnableState(boolean enabled) {
        Editor editor = getEditor();
        editor.putBoolean("scan_notify_enable_state", enabled);
        editor.commit();
    }

    public final void setScanNotificationSnoozeState(boolean settingsData) {
        Editor editor = getEditor();
        editor.putBoolean("scan_notify_snooze_state", settingsData);
        editor.commit();
    }

    public final void setTestProfileMode(boolean mode) {
        Editor editor = getEditor();
        editor.putBoolean("test_profile", mode);
        editor.commit();
        // The cached flag is updated together with the stored value, matching what the constructor
        // loads.
        this.testProfile = mode;
    }

    public final void setUsageStartDate(int date) {
        Editor editor = getEditor();
        editor.putInt("usage_start_date", date);
        editor.commit();
    }

    public final void setUsingBlacklistDbA(boolean using) {
        Editor editor = getEditor();
        editor.putBoolean("using blnwrk_a.db", using);
        editor.commit();
    }

    public final void setUsingWifiA(boolean using) {
        Editor editor = getEditor();
        editor.putBoolean("using wifi_a.db", using);
        editor.commit();
    }

    public final void storeGcmTransId(String transId) {
        int index = -1;
        SharedPreferences sharedPref = context.getSharedPreferences("gcmPreference", Context.MODE_PRIVATE);
        // A size of -1 means nothing has been stored. For example, the first call writes transId_0
        // and size 1, and the next writes transId_1 and size 2.
        int size = sharedPref.getInt("transId_size", -1);
        Editor editor = sharedPref.edit();
        if (size == -1) {
            index = 0;
            editor.putString("transId_" + index, transId);
        } else {
            // Append at the next free index so stored ids stay contiguous
            editor.putString("transId_" + size, transId);
            index = size;
        }
        editor.putInt("transId_size", index + 1);
        editor.commit();
    }

    /**
     * The registration id and app version are saved together. getAppVersion returns
     * Integer.MIN_VALUE until this has run once.
     */
    public final void storeRegistrationId(String registrationId, int appVersion) {
        Editor editor = getEditor();
        editor.putString("registration_id", registrationId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    @Override
    public final String toString() {
        String pin = getPin();
        return "### UserPref\n" + "getClientID=" + ApplicationPrefs.getInstance(context).getClientID() + "\n" + "getPrefix=" + getPrefix() + "\n" + "getUsername=" + getUserName() + "\n" + "getDomain=" + getDomain() + "\n" + "getPassword=" + (getPassword().length() > 0 ? "not empty" : "empty") + "\n" + "getRememberpwd=" + getRememberpwd() + "\n" + "getUSID=" + getUSID(false) + "\n" + "getprofileID=" + getProfileID() + "\n" + "getPin=" + (StringUtils.isNullOrEmpty(pin) ? "empty" : "not empty") + "\n";
    }
}
