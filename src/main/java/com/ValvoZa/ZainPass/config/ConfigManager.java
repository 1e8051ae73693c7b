/*
 * Loads the application's configuration from a set of XML files in a private profile directory
 * into parser objects, and exposes their values through getters. There are two singletons. One
 * reads the active "Profile" directory and the other reads the "Profile_update" directory;
 * swapInstances promotes the update instance and replaces the profile folder with the update
 * folder. loadConfig resets the parsers and reads four required files, where a missing file stops
 * the load. It then reads optional files with per-file fallbacks, then the directory files, and
 * sets valid only when every step got through. Help lookups build locale-specific file names under
 * the profile and an "omconfig" directory. The context stored by getInstance is reused later for
 * preferences, fallback paths and directory reading.
 */
package com.ValvoZa.ZainPass.config;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.AppFile;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.Util.ZipUtil;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;
import com.ValvoZa.ZainPass.roaming.PolicyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * The ConfigManager class provides access to the static configuration parameters of the application. A singleton
 * object of the class holds a set of configuration parameters which is loaded from XML files. After changing a
 * configuration file it must be reloaded using the loadConfig() method.
 */
public final class ConfigManager {
    /**
     * Active singleton. It is built and loaded on the first getInstance call and later replaced by
     * the update instance in swapInstances.
     */
    private static ConfigManager profileInstance;
    private GeneralConfig generalConfig;
    private ServiceInterfaceConfig serviceInterfaceConfig;
    /**
     * Parser for Profile.XML. Its profile id, account id, version and test flag feed
     * endpointConfig and the update-check URL.
     */
    private ProfileParser profileXmlConfig;
    private AccountsParser accountsConfig;
    private UiBrandConfig uiConfig;
    private ServiceConfig serviceConfig;
    private ConnectionProfile connectionProfiler;
    /**
     * Not read from a file of its own in loadConfig. It receives the profile and company ids from
     * Profile.XML and the two SQM URLs from ServiceInterface.XML, so those values are present only
     * after those files were read.
     */
    private ServerSettings endpointConfig;
    private ResourceParser localizeConfig;
    private SqmFilterConfig sqmFilterConfig;
    private SignalLevelConfig signalThresholdConfig;
    private String profilePath;
    /**
     * Set to false at the start of every loadConfig and set to true only after the directory files
     * load, so a failed reload leaves the instance marked invalid.
     */
    private boolean valid; // Indicates if the config has been successfully loaded or not
    /**
     * Held per instance in memory and untouched by loadConfig. A new instance promoted by
     * swapInstances starts with it false again.
     */
    private boolean sessionAutoConnectOff;
    private CmPolicyStore cmPolicyStore;
    private RtnConfig rtnConfig;
    private RtnSettings rtnSettings;
    /**
     * Set to true at the start of the AccurisParams step and set to false only when reading that
     * file throws. A missing file therefore still counts as valid.
     */
    private boolean accurisExtensionValid;
    /**
     * True only when Custom/AccurisParams.xml existed during the last load.
     */
    private boolean accurisFilePresent;
    /**
     * Filled by readDirectoryFiles in directory-list order. getUpdateUrl reads it to append one
     * phonebook id per entry.
     */
    private ArrayList<DirectoryXml> directoryXmlList;
    /**
     * Instance that reads Profile_update. swapInstances sets it back to null, so the next
     * getUpdateInstance call builds and loads a fresh one.
     */
    private static ConfigManager updateInstance;

    /**
     * Replaced on every getInstance call. getUpdateInstance does not assign it, so loadConfig,
     * preferences and help lookups use whichever context getInstance last received.
     */
    private static Context appContext = null;
    static File updateDir = null;
    /**
     * Created lazily by getInstance or by the help methods. Until then getProfilePath returns
     * null.
     */
    static File profileDir = null;

    /**
     * Returns the ConfigManager object and (if not already done) constructs it and loads all configuration
     * parameters from XML files in profilePath.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        // Stored even when the instance already exists, so later code uses the most recent
        // caller's context.
        appContext = context;

        // Only the first call builds and loads. Later calls return the same object even if files
        // changed on disk, and loadConfig must be called to pick up changes.
        if (profileInstance == null) {
            // Construct new config object
            profileInstance = new ConfigManager();

            if (profileDir == null){
                profileDir = context.getDir("Profile", Context.MODE_PRIVATE);
            }

            // The trailing slash is required because loadConfig appends file names directly, as in
            // "<dir>/Engine.XML".
            profileInstance.profilePath = profileDir.toString() + "/";

            // Load config parameters from XML files
            profileInstance.loadConfig();
        }

        return profileInstance;
    }

    /**
     * Unlike profilePath, this has no trailing slash.
     */
    public static String getProfilePath() {
        if (profileDir != null) {
            return profileDir.toString();
        } else {
            return null;
        }
    }

    /**
     * Mirrors getInstance but reads from Profile_update. The instance is loaded once and kept
     * until swapInstances clears it.
     */
    public static synchronized ConfigManager getUpdateInstance(Context context) {

        if (updateInstance == null) {
            // Construct new config object
            updateInstance = new ConfigManager();

            if (updateDir == null){
                updateDir = context.getDir("Profile_update", Context.MODE_PRIVATE);
            }

            updateInstance.profilePath = updateDir.toString() + "/";
            DebugLog.info("OM.Config", "PATH: " + updateDir.toString());

            // Load config parameters from XML files
            updateInstance.loadConfig();
        }

        return updateInstance;
    }

    /**
     * Order matters. The update instance becomes active and is repointed to the Profile path
     * first, and then the folders are exchanged so that its paths find the files now sitting in
     * Profile. Any exception is only logged, so callers get no failure signal.
     */
    public static synchronized void swapInstances(Context context) {
        try {
            // Set the updated ConfigManager instance
            profileInstance = updateInstance;
            // Without this, later reloads of the promoted instance would keep reading from
            // Profile_update, which is renamed away below.
            profileInstance.profilePath = profileDir.toString() + "/";

            // Get update folder
            File updateDir = context.getDir("Profile_update", Context.MODE_PRIVATE);

            // Delete old profile first
            AppFile profileFile = new AppFile(context.getDir("Profile", Context.MODE_PRIVATE).toString());
            // The old Profile folder is removed before the rename so the update folder can take
            // its name.
            profileFile.delete();

            // Rename update folder with profile
            updateDir.renameTo(profileFile);

            // Clear updateinstance to release memory
            updateInstance = null;
        }catch(Exception ex){
            DebugLog.error("OM.Config","Exception: " + ex.getMessage());
        }

    }

    /**
     * Makes the config ignore preference settings for autoconnect
     * @param disable If true, config will ignore autoconnect preference settings
     */
    public final void disableSessionAutoConnect(boolean disable) {
        // Only the in-memory flag changes; isAutoConnect checks it before any config or
        // preference.
        sessionAutoConnectOff = disable;
    }

    /**
     * Returns the accounts configuration.
     */
    public final AccountsParser getAccounts() {
        return accountsConfig;
    }

    /**
     * Returns the URL to post activation records to.
     */
    public final String getActivationConfirmURL() {
        return endpointConfig.getActivationRecordPostURL();
    }

    /**
     * Returns the activation log URL.
     */
    public final String getActivationLoggerURL() {
        return endpointConfig.getActivationLogURL();
    }

    public final String getActivationServerURL() {
        return endpointConfig.getActivationServerURL();
    }

    /**
     * Returns the "am-I-on" list.
     */
    public final ArrayList getAmIOnList() {
        return generalConfig.getAmIOnList();
    }

    public final String getAppName() {
        return uiConfig.getTitle();
    }

    /**
     * Uses the directory's own auth format when that directory has a record with a non-empty
     * format, and otherwise uses the global one from Accounts.XML. For example, a directory record
     * with format "X" yields "X", while an unknown id or an empty format falls back to
     * accountsConfig.
     */
    public final String getAuthFormat(String dirName) {
        String authFormat = null;
        DirectoryRecord rec4dir = null;
        rec4dir = generalConfig.getDirInfo(dirName);
        // per directory auth format available.
        if (rec4dir != null &&
            rec4dir.getAuthFormat() != null &&
            rec4dir.getAuthFormat().length() > 0 ) {
            authFormat = rec4dir.getAuthFormat();
        } else {
            // use global auth format
            authFormat = accountsConfig.getAuthFormat();
        }
        return authFormat;
    }

    /**
     * Returns the URL to the authorization server.
     */
    public final String getAuthorizationUrl() {
        return endpointConfig.getAuthorizationURL();
    }

    /**
     * Looks up the policy map loaded from CMPolicy.XML. When that file is missing the store is
     * reset during loadConfig.
     */
    public final CmPolicy getCMPolicy(String sPolID) {
        return (CmPolicy)cmPolicyStore.policyMap.get(sPolID);
    }

    /**
     * A non-empty value from Custom/RTNConfig.XML wins. A null or empty one falls back to the
     * server settings.
     */
    public final String getCdbUploadUrl() {
        String rtnUploadUrl = rtnConfig.getCdbUploadUrl();
        return (StringUtils.isNullOrEmpty(rtnUploadUrl)) ? endpointConfig.getCdbUploadUrl() : rtnUploadUrl;
    }

    public final String getCompanyID() {
        return endpointConfig.getCompanyID();
    }

    public final ConnectionProfile getConnectionProfiler() {
        return connectionProfiler;
    }

    /**
     * Returns the customer authentication prefix.
     */
    public final String getCustomerAuthPrefix() {
        return accountsConfig.getPrefix();
    }

    public final String getDefaultHotspotHostname() { return endpointConfig.getDefaultHSFHostname(); }

    /**
     * Returns the dialer ID URL.
     */
    public final String getDialerIdUrl() {
        return generalConfig.getDialerIdUrl();
    }

    public final ArrayList getDirectoryList() {
        return generalConfig.getDirectoryList();
    }

    /**
     * @param directoryId
     *            directory Id
     * @return DirectoryRecord of the directory id
     */
    public final DirectoryRecord getDirectoryRecord(String directoryId) {
        return generalConfig.getDirInfo(directoryId);
    }

    /**
     * @return Returns the directoryXmlList.
     */
    public final ArrayList<DirectoryXml> getDirectoryXmlList() {
        return directoryXmlList;
    }

    public final String getEmailSendTo() {
        return generalConfig.getEmailSendTo();
    }

    public final String getEmailTextResourceId() {
        return generalConfig.getEmailTextResourceId();
    }

    public final String getGcmAcknowledgmentURL() {
        return endpointConfig.getGcmAcknowledgmentPostURL();
    }

    public final String getGcmRegistrationURL() {
        return endpointConfig.getGcmRegistrationPostURL();
    }

    /**
     * Returns the host.
     */
    public final String getHost() {
        return serviceConfig.getHost();
    }

    public final String getHotspotFinderUrl() {
        return generalConfig.getHotspotFinderUrl();
    }

    public final String getHotspotHostname() {
        return generalConfig.getHotspotHostname();
    }

    public final String getHotspotWebBasedUrl() {
        return generalConfig.getHotspotWebBasedUrl();
    }

    public final boolean getIsPreAuthValidationEnabled() {
        return accountsConfig.getIsPreAuthValidationEnabled();
    }

    /**
     * Returns whether RTN is disabled; the user preference (0 = off, 1 = on) wins,
     * otherwise the RTN settings decide.
     */
    public final boolean getIsRTNDisabled() {
        // Any preference value other than 0 or 1, for example 2, defers to the settings loaded
        // from RTNSetting.XML.
        switch (UserPref.getInstance(appContext).getRTNEnableState()) {
            case 0: return true;
            case 1: return false;
            default: return rtnSettings.isRTNDisabled();
        }
    }
    /**
     * Returns the ResourceParser and provides access to the config parameters for localization.
     */
    public final ResourceParser getLocalize() {
        return localizeConfig;
    }

    /**
     * Returns the URL for user login.
     */
    public final String getLoginURL() {
        return endpointConfig.getLoginURL();
    }

    public final String getLogoImage() {
        return uiConfig.getLogoImage();
    }

    public final String getNetworkAlertMessage() {
        return uiConfig.getNetworkAvailableMessage();
    }

    /**
     * Method to get list of parsed help Object
     * @return List of HelpObjects.
     */
    public final List getParsedHelpContent(Context context) {
        // One HelpParser collects entries from both stages. Its queue is drained into helpList
        // after each stage, so profile help items come before partner or global ones.
        HelpParser helpParser = new HelpParser();
        List helpList = new ArrayList();

        // Get custom help file first, standard help otherwise

        if (profileDir == null){
            // Uses the stored appContext, not the context argument, to create the directory.
            profileDir = appContext.getDir("Profile", Context.MODE_PRIVATE);
        }
        String profilePath = profileDir.toString() + "/";

        // The custom help file wins, and the standard profile Help file is tried only when no
        // custom file exists for the resolved locale name.
        String helpFileName = loadLocalizeHelpResource(profilePath + "/Custom/Help");
        if(helpFileName != null){
            File helpFile = new File(helpFileName);
            if (helpFile.exists()) {
                readXmlFile(helpFileName, helpParser);
            } else {
                helpFileName = loadLocalizeHelpResource(profilePath + "Help");
                helpFile = new File(helpFileName);
                if (helpFile.exists()) {
                    readXmlFile(helpFileName, helpParser);
                }
            }
        }
        // Empties the parser's queue so the second stage starts with no leftover entries.
        addQueueEntries(helpList, helpParser);

        // Get Partner Help file (replaces GlobalHelp)
        File pathForOMConfig = appContext.getDir("omconfig", Context.MODE_PRIVATE);
        String pathToGlobalHelpFiles = pathForOMConfig.getPath();

        helpFileName = loadLocalizeHelpResource(pathToGlobalHelpFiles + "/PartnerHelp");
        File helpFile = new File(helpFileName);
        if(helpFile.exists()){
            readXmlFile(helpFileName, helpParser);
        }else if(!"de.telekom.wifimobilize".equals(context.getApplicationContext().getPackageName())){
            // Get Global Help file (standard OM application help)
            helpFileName = loadLocalizeHelpResource(pathToGlobalHelpFiles + "/GlobalHelp");

            helpFile = new File(helpFileName);
            if (helpFile.exists()) {
                readXmlFile(helpFileName, helpParser);
            }
        }
        addQueueEntries(helpList, helpParser);

        return helpList;
    }

    /**
     * Method to read the help file and place the help contents into the parser's queue
     * @param helpFileName path of the help file.
     */
    private static void readXmlFile(String helpFileName, HelpParser helpParser) {
        // Failures to open or parse are logged and swallowed. The parser keeps whatever it had
        // queued before the error.
        FileInputStream inStream = null;
        try {
            if(helpFileName == null) {
                DebugLog.error("OM.Config", "file not defined: "+helpFileName);
                return;
            }
            inStream = new FileInputStream(helpFileName);
            //parsing the file.
            if(helpParser != null) {
                helpParser.setFileName(helpFileName);
                helpParser.readXML(inStream);
            } else {
                DebugLog.error("OM.Config", helpParser+"file not defined");
                return;
            }
        } catch (Exception ex) {
            DebugLog.error("OM.Config", "failed to load: " + helpFileName+ ex.getMessage());
        } finally {
            closeStream(inStream);
        }
    }

    /**
     * Method to move the parsed question/answer pairs of the help parser
     * into the List as Objects of Question and Answer.
     * @param helpList List of Question and Answer objects.
     */
    private static void addQueueEntries(List helpList, HelpParser helpParser) {
        // The queue holds alternating question and answer strings, and each pass removes one pair.
        // For example, [q1, a1, q2] yields one item; removing the missing answer for q2 then
        // throws NoSuchElementException, which is caught, so q2 is dropped.
        if ((helpParser != null) && (helpList != null)) {
                //help List
            List queueAnsList = new LinkedList();
            Queue queue = helpParser.getQueAnsQueue();

            try {
                while (!queue.isEmpty()) {
                    SecurityQuestion helpItem = new SecurityQuestion((String)queue.remove(),
                                                                     (String)queue.remove() );
                    helpList.add(helpItem);
                }
            } catch (NoSuchElementException e) {
                DebugLog.error("OM.Config", "No such element found in queue : " + e.getMessage());
            }
        } else {
            DebugLog.error("OM.Config", "Could not find file : " + helpParser);
        }
    }

    public final String getPlatform() {
        return profileXmlConfig.getPlatform();
    }
    /**
     * Accepts null for streams that were never opened. Close errors are logged, not rethrown.
     */
    private static void closeStream(FileInputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                DebugLog.error("OM.Config", "IOException: ", e.getMessage());
            }
        }
    }

    /**
     * @return the policy list
     */
    public final List getPolicyFilesList() {
        return generalConfig.getPolicyFiles();
    }

    public final String getProductUrl() {
        return serviceConfig.getProductUrl();
    }

    public final String getProfileFinderURL() {
        return endpointConfig.getProfileFinderURL();
    }

    /**
     * Returns the profile ID.
     */
    public final String getProfileID() {
        return endpointConfig.getProfileID();
    }

    /**
     * Returns the profile version.
     */
    public final String getProfileVersion() {
        return profileXmlConfig.getVersion();
    }

    public final int getRTNDNSResponseTimeout() {
        return rtnConfig.getDNSResponseTimeout();
    }

    /**
     * The suffix from Custom/RTNConfig.XML wins when it is non-empty, and otherwise the server
     * settings' DNS host name is used.
     */
    public final String getRTNHostNameSuffix() {
        String suffix = rtnConfig.getHostNameSuffix();
        return (StringUtils.isNullOrEmpty(suffix)) ? endpointConfig.getRtnDnsHostName() : suffix;
    }

    public final String getRealm() {
        return serviceConfig.getRealm();
    }

    /**
     * Same precedence as the other RTN values: a non-empty value from the config file, else the
     * server settings.
     */
    public final String getRtnEcdhKeyExchangeUrl() {
        String rtnKeyExUrl = rtnConfig.getRtnEcdhKeyExchangeUrl();
        return (StringUtils.isNullOrEmpty(rtnKeyExUrl)) ? endpointConfig.getRtnKeyExchangeUrl() : rtnKeyExUrl;
    }

    public final SqmFilterConfig getSQMFilterConfig() {
        return sqmFilterConfig;
    }

    /**
     * Returns the name of the active service.
     */
    public final String getServiceName() {
        return serviceConfig.getServiceName();
    }

    public final SignalLevelConfig getSignalThresholdConfig() {
        return signalThresholdConfig;
    }
    /**
     * Returns the SMS code.
     */
    public final String getSmsCode() {
        return serviceConfig.getSmsCode();
    }

    public final String getSplashScreen() {
        return uiConfig.getSplashScreen();
    }

    public final String getSqmClientUrl() {
        return endpointConfig.getSQMClientURL();
    }

    public final String getSqmConnectionQualityUrl() {
        return endpointConfig.getSQMConnectionQualityURL();
    }

    public final String getSqmConnectionUrl() {
        return serviceInterfaceConfig.getSqmConnectionUrl();
    }

    public final String getTitle() {
        return uiConfig.getTitle();
    }

    /**
     * Returns the URL of the update server.
     **/
    public final String getUpdateURL() {
        return endpointConfig.getUpdateURL();
    }

    /**
     * Returns the URL which should be used to do an update check.
     * @param baseURL The base URL which points to the update server.
     */
    public final String getUpdateUrl(String baseURL) {
        // Builds the base URL from the service interface config, then appends one parameter per
        // loaded directory and finally the policy ids. For example, a directory with id "12" and
        // version "3" adds "&phonebookid=12.V3".
        String phoneBookIds = "";
        //Get all the directory Ids and versions on the device and append it to the Update URL
        for(DirectoryXml file : (ArrayList<DirectoryXml>)directoryXmlList) {
            String directoryId = file.getId();
            String dirVersion = file.getVersion();
            phoneBookIds += "&phonebookid=" + directoryId + ".V" + dirVersion;
        }

        String policyIds = PolicyManager.getInstance().getPolicyIds();
        return serviceInterfaceConfig.getUpdateUrl(baseURL, profileXmlConfig.getProfileId(),
                                profileXmlConfig.getVersion(), profileXmlConfig.isTestProfile()) + phoneBookIds + policyIds;
    }

    public final String getUserAgent() {
        return serviceConfig.getUserAgent();
    }

    public final String getiPassNetworkIcon() {
        return "ipass.png";
    }

    public final boolean hasForceAutoConnectDir() {
        return generalConfig.hasForceAutoConnectDirectory();
    }

    /**
     * Method to check whether custom or global help file exists for each configuration.
     * @param context Application context.
     * @return true If help file exists.
     */
    public final boolean helpFileExisits(Context context) {
        // Follows the same lookup order as getParsedHelpContent but only checks existence without
        // parsing. It returns true if any profile help or partner or global help file exists.
        boolean helpExists =false;
        if (profileDir == null){
            profileDir = appContext.getDir("Profile", Context.MODE_PRIVATE);
        }
        String profilePath = profileDir.toString() + "/";

        String helpFileName = loadLocalizeHelpResource(profilePath + "/Custom/Help");
        if(helpFileName != null){
            File helpFile = new File(helpFileName);
            if(helpFile.exists()){
                helpExists =true;
            }else{
                helpFileName=loadLocalizeHelpResource(profilePath +"Help");
                helpFile = new File(helpFileName);
                if (helpFile.exists()) {
                    helpExists =true;
                }
            }
        }
        File pathForOMConfig = appContext.getDir("omconfig", Context.MODE_PRIVATE);
        String pathToGlobalHelpFiles = pathForOMConfig.getPath();
        helpFileName = loadLocalizeHelpResource(pathToGlobalHelpFiles + "/PartnerHelp");
        File helpFile = new File(helpFileName);

        if(helpFile.exists()){
               helpExists =true;
        }else if(!"de.telekom.wifimobilize".equals(context.getApplicationContext().getPackageName())){
            helpFileName= loadLocalizeHelpResource(pathToGlobalHelpFiles + "/GlobalHelp");
            helpFile = new File(helpFileName);
            if(helpFile.exists())
            {
                      helpExists =true;
            }
        }
        return helpExists;
    }

    public final boolean isAccurisExtensionValid() {
        return accurisExtensionValid;
    }

    public final boolean isAccurisFilePresent() {
        return accurisFilePresent;
    }

    public final boolean isAdminControlledAutoConnect() {
        return generalConfig.isAutoConnectAdminCotrolled();
    }

    public final boolean isAllowDefaultEmailText() {
        return generalConfig.isAllowDefaultEmailText();
    }

    /**
     * Decision order: a session-level disable returns false first. If auto connect is
     * admin-controlled, the Engine.XML value is returned when the option is hidden, which also
     * deletes any stored preference, or when no preference is stored. In every other case the user
     * preference decides. For example, admin-controlled and enabled, option shown and a stored
     * preference of off gives false.
     */
    public final boolean isAutoConnect() {
        boolean toret;
        UserPref prefs = UserPref.getInstance(appContext);

        if(isSessionAutoConnectDisabled()) {
            return false;
        }

        if(generalConfig.isAutoConnectAdminCotrolled()) {
            toret = generalConfig.isWifiAutoConnectEnabled();

            if (!generalConfig.showAutoConnectForWiFi()) {
                prefs.removeAutoconnectPref();
                return toret;
            }

            if (!prefs.autoConnectPrefExists()) { //No Preference exists
                return toret;
            }
        }
        return prefs.isAutoconnect();
    }

    /**
     * check whether auto connect is enabled in directory settings for a
     * particular directory or not
     * @param network
     * @return true if autoconnect is enabled for the directory
     */
    public final boolean isAutoConnectEnabledinDir(WifiNetwork network){
        // Reads the directory record from the active singleton through getInstance, not from this
        // instance, so on the update instance it checks the currently loaded profile.
        DirectoryRecord rec4dir = getInstance(appContext).getDirectoryRecord(network.getDirID());
        if (rec4dir != null){
            return (rec4dir.getDirAutoConnect().equals(DirAutoConnectMode.DIR_AC_ENABLED));
        }
        return false;
    }

    /**
     * isAutoConnectDefined
     * @param network
     * @return true if the directory has an auto connect mode other than DIR_NO_AUTOCONNECT
     */
    public final boolean isDirAutoConnectDefined(WifiNetwork network) {
        // Any mode other than DIR_NO_AUTOCONNECT counts as defined, including a mode that disables
        // auto connect.
        DirectoryRecord rec4dir = getInstance(appContext).getDirectoryRecord(network.getDirID());
        if (rec4dir != null) {
            DebugLog.info("OM.Config", "Directory auto connect type is " + rec4dir.getDirAutoConnect());
            if (!rec4dir.getDirAutoConnect().equals(DirAutoConnectMode.DIR_NO_AUTOCONNECT)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * @return the returns whether the wireless auto Connect enabled or not.
     */

    public final boolean isDirAutoConnectEnabled(){
        return generalConfig.isWifiAutoConnectEnabled();
    }

    /**
     * Returns a boolean value which indicates if the manual connection quality test can be used.
     */
    public final boolean isManualQualityTestAllowed() {
        return connectionProfiler.isManualTestEnabled();
    }

    public final boolean isMobileSQMEnabled() {
        return generalConfig.getMobileSQMEnabled();
    }

    public final boolean isReplaceProfileEnabled() {
        return profileXmlConfig.isReplaceProfileEnabled();
    }

    public final boolean isSessionAutoConnectDisabled() {
        return sessionAutoConnectOff;
    }

    /**
     * Method to return if test profile is true or not.
     */
    public final boolean isTestProfile() {
        return profileXmlConfig.isTestProfile();
    }

    /**
     * Method to find whether USID prompt is enabled for a given directory or not.
     * @param directoryId directory for which to check if USID prompt is enabled or not.
     * @return true whether USID prompt is enabled, otherwise false.
     */
    public final boolean isUsidEnabled(String directoryId) {
        DirectoryRecord rec4dir = generalConfig.getDirInfo(directoryId);
        if (rec4dir != null) {
            return rec4dir.isUsidEnabled();
        }
        return false;
    }

    /**
     * Returns a boolean value which indicates if the config has been successfully loaded or not.
     */
    public final boolean isValid() {
        return valid;
    }

    /**
     * Reads the configuration files from the profile directory at profilePath.
     */
    public final void loadConfig() {
        // Twelve stream variables, one per file, each closed in its own finally so one file's
        // failure does not leave another open.
        FileInputStream fisEngXML = null;
        FileInputStream fisProfXML = null;
        FileInputStream fisSIXML = null;
        FileInputStream fisAccXML = null;
        FileInputStream fisConProfXML = null;
        FileInputStream fisSQMFiltersXML = null;
        FileInputStream fisUIxml = null;
        FileInputStream fisCMPolicyXML = null;
        FileInputStream fisRtnXML = null;
        FileInputStream fisRtnSettingXML = null;
        FileInputStream fisAccurisXML = null;
        FileInputStream fisSignalThresholdXML = null;

        valid = false;
        // Fresh parsers drop values from a previous load. The signal threshold, SQM filter and
        // localize objects are created further down, so if a required file fails they keep the
        // objects from an earlier load, or stay null on the first.
        generalConfig = new GeneralConfig();
        profileXmlConfig = new ProfileParser();
        serviceInterfaceConfig = new ServiceInterfaceConfig();
        accountsConfig = new AccountsParser();
        uiConfig = new UiBrandConfig();
        cmPolicyStore = new CmPolicyStore();
        rtnConfig = new RtnConfig();
        rtnSettings= new RtnSettings();
        serviceConfig = new ServiceConfig();
        directoryXmlList = new ArrayList();
        connectionProfiler = new ConnectionProfile();
        endpointConfig = new ServerSettings();
        // The four required reads have no catch of their own. A missing Engine, Profile,
        // ServiceInterface or Accounts file reaches the outer catch and ends the load with valid
        // still false.
        try {
            // Engine config is read first
            try {
                String fileString = profilePath + "Engine.XML";
                fisEngXML = new FileInputStream(fileString);
                generalConfig.readXML(fisEngXML);
            } finally {
                closeStream(fisEngXML);
            }

            // Profile config is read second
            try {
                String fileString = profilePath + "Profile.XML";
                fisProfXML = new FileInputStream(fileString);
                profileXmlConfig.readXML(fisProfXML);
                // These copies require Profile.XML to be parsed before endpointConfig is used.
                endpointConfig.setProfileId(profileXmlConfig.getProfileId());
                endpointConfig.setCompanyId(profileXmlConfig.getAccountId());
            } finally {
                closeStream(fisProfXML);
            }

            try {
                String fileString = profilePath + "ServiceInterface.XML";
                fisSIXML = new FileInputStream(fileString);
                serviceInterfaceConfig.readXML(fisSIXML);
                String sqmClientUrl = serviceInterfaceConfig.getSqmClientUrl();
                endpointConfig.setSQMClientURL(sqmClientUrl);
                String  sqmConnectionQualityUrl = serviceInterfaceConfig.getSqmConnectionQualityUrl();
                endpointConfig.setSQMConnectionQualityURL(sqmConnectionQualityUrl);
            } finally {
                closeStream(fisSIXML);
            }

            // Read out all other config files
            try {
                String fileString = profilePath + "Accounts.XML";
                fisAccXML = new FileInputStream(fileString);
                accountsConfig.readXML(fisAccXML);
            } finally {
                closeStream(fisAccXML);
            }

            // Read out the localize config file
            loadLocalizeResource();

            // The profile copy is preferred, with a fallback to omconfig. Any failure here is
            // logged and the load continues.
            signalThresholdConfig = new SignalLevelConfig();
            try {
                String fileString = profilePath + "SignalThreshold.XML";
                File file = new File(fileString);
                if(!file.exists()){
                    DebugLog.info("OM.Config", fileString + " Not present in Profile");
                    File pathForOMConfig = appContext.getDir("omconfig", Context.MODE_PRIVATE);
                    String pathToDeviceConfigFiles = pathForOMConfig.getPath();
                    fileString = pathToDeviceConfigFiles + "/SignalThreshold.XML";
                }
                fisSignalThresholdXML = new FileInputStream(fileString);
                signalThresholdConfig.readXML(fisSignalThresholdXML);
            } catch(Exception e) {
                DebugLog.error("OM.Config", "failed to load XML configuration files: " + e.getMessage());
            } finally {
                closeStream(fisSignalThresholdXML);
            }

            // Same profile-then-omconfig fallback as the signal threshold file. An error only
            // leaves connectionProfiler unfilled.
            try {
                String fileString = profilePath + "ConnectionsProfiler.XML";
                File file = new File(fileString);
                if(!file.exists()){
                    DebugLog.info("OM.Config", "ConnectionsProfiler.XML Not present in Profile");
                    File pathForOMConfig = appContext.getDir("omconfig", Context.MODE_PRIVATE);
                    String pathToDeviceConfigFiles = pathForOMConfig.getPath();
                    fileString = pathToDeviceConfigFiles + "/ConnectionsProfiler.XML";
                }
                fisConProfXML = new FileInputStream(fileString);
                connectionProfiler.readXML(fisConProfXML);
            } catch (Exception e) {
                DebugLog.error("OM.Config", "failed to load connections profiler: ", e.getMessage());
            } finally {
                closeStream(fisConProfXML);
            }

            sqmFilterConfig = new SqmFilterConfig();
            // The lowercase ".xml" name is tried before the uppercase ".XML" name. With neither
            // present, or on a parse error, the filter records are cleared so no stale filters
            // remain.
            try {
                String fileString = profilePath + "Custom/SQMFilters.xml";
                File file = new File(fileString);
                if (file.exists()){
                    fisSQMFiltersXML = new FileInputStream(fileString);
                    sqmFilterConfig.readXML(fisSQMFiltersXML);
                } else {
                    fileString = profilePath + "Custom/SQMFilters.XML";
                    file = new File(fileString);
                    if (file.exists()){
                        fisSQMFiltersXML = new FileInputStream(fileString);
                        sqmFilterConfig.readXML(fisSQMFiltersXML);
                    } else {
                        DebugLog.error("OM.Config", "SQMFilters file is not present");
                        sqmFilterConfig.clearFilterRecord();
                        fisSQMFiltersXML = null;
                    }
                }
            } catch (Exception e) {
                DebugLog.error("OM.Config", "failed to load XML SQMFilters "+e.getMessage());
                sqmFilterConfig.clearFilterRecord();
            } finally {
                closeStream(fisSQMFiltersXML);
            }

            // A missing file resets the policy store. A parse error is only logged as a warning.
            try {
                String fileString = profilePath + "CMPolicy.XML";
                File file = new File(fileString);
                if (file.exists()){
                    fisCMPolicyXML = new FileInputStream(fileString);
                    cmPolicyStore.readXML(fisCMPolicyXML);
                } else {
                    cmPolicyStore.reset();
                    fisCMPolicyXML = null;
                }
            } catch (Exception e) {
                DebugLog.warning("OM.Config", String.format("%s not included in profile", "CMPolicy.XML"));
            } finally {
                closeStream(fisCMPolicyXML);
            }

            // A missing or unreadable UI file is not fatal. uiConfig stays as freshly constructed,
            // so title, logo and splash values come from its initial state.
            try {
                String fileString = profilePath + "UIConfig.XML";
                fisUIxml = new FileInputStream(fileString);
                uiConfig.readXML(fisUIxml);
            } catch (Exception e) {
                DebugLog.warning("OM.Config", String.format("%s does not exist", "UIConfig.XML"));
            } finally {
                closeStream(fisUIxml);
            }

            try {
                // Read only from the profile's Custom folder. When absent, rtnConfig keeps its
                // fresh state and the getters above use their fallbacks.
                String fileString = profilePath + "Custom/RTNConfig.XML";
                File file = new File(fileString);
                if (file.exists()) {
                    fisRtnXML = new FileInputStream(fileString);
                    rtnConfig.readXML(fisRtnXML);
                }
            } catch (Exception e) {
                DebugLog.error("OM.Config", "Error while loading RTN config");
            } finally {
                closeStream(fisRtnXML);
            }

            try {
                // The copy under StoragePaths.omDir takes precedence, and the profile's Custom
                // copy is used only when that one is absent.
                String fileString = com.ValvoZa.ZainPass.Util.StoragePaths.omDir + "RTNSetting.XML";
                File file = new File(fileString);
                if (file.exists()) {
                    fisRtnSettingXML = new FileInputStream(fileString);
                    rtnSettings.readXML(fisRtnSettingXML);
                } else {
                    fileString = profilePath + "Custom/RTNSetting.XML";
                    file = new File(fileString);
                    if (file.exists()) {
                        fisRtnSettingXML = new FileInputStream(fileString);
                        rtnSettings.readXML(fisRtnSettingXML);
                    }

                }
            } catch (Exception e) {
                DebugLog.error("OM.Config", "Error while loading RTN settings");
            } finally  {
                closeStream(fisRtnSettingXML);
            }

            try {
                String fileString = profilePath + "Custom/AccurisParams.xml";
                File file = new File(fileString);
                accurisExtensionValid=true;
                if (file.exists()) {
                    accurisFilePresent=true;
                    fisAccurisXML = new FileInputStream(fileString);
                    serviceConfig.readXML(fisAccurisXML);
                } else {
                    accurisFilePresent=false;
                    DebugLog.info("OM.Config", "accuris extension not present");
                }
            } catch (Exception e) {
                DebugLog.error("OM.Config", "invalid accuris extension");
                accurisExtensionValid=false;
            } finally {
                closeStream(fisAccurisXML);
            }

            // Directory files are read last. Returning early here skips the assignment below, so a
            // directory failure leaves the config invalid.
            if(!loadDirectoryEntries()) {
                return;
            }
            valid = true;

        } catch (FileNotFoundException ex) {
            DebugLog.error("OM.Config", "File not found: " + ex.getMessage());
            return;
        } catch (Exception ex) {
            DebugLog.error("OM.Config", "failed to load XML configuration files: " + ex.getMessage());
            ex.printStackTrace();
            return;
        }

    }

    /**
     * Builds a locale-specific help file name. It does not check that the fallback file exists.
     * For example, with locale "de_AT" it first tries "<name>-de-AT.xml", then "<name>-de-DE.xml".
     * For English the fallback appends "-US" to the language, and for Japanese it appends "-JP".
     * It returns null for a null or empty name, or when locale data throws a
     * NullPointerException.
     */
    public final String loadLocalizeHelpResource(String HelpResource) {
        // The fallback name is returned even if that file does not exist either, so callers check
        // existence themselves.
        try {
            String fileString = null;
            if (!StringUtils.isNullOrEmpty(HelpResource)) {
                Locale phoneApLoc = Locale.getDefault();
                String phoneLocname = phoneApLoc.toString();
                // Locale.toString separates with an underscore, so "en_GB" becomes "en-GB" to form
                // "<name>-en-GB.xml".
                String phoneLoc2 = phoneLocname.replace("_", "-");
                fileString = HelpResource + "-" + phoneLoc2 + ".xml";

                File filetest = new File(fileString);
                if (!filetest.exists()) {
                    DebugLog.info("OM.Config", fileString + " Not present");
                    String phoneLoclang = Locale.getDefault().getLanguage();
                    if (phoneLoclang.equalsIgnoreCase("en")) {
                        phoneLoclang = phoneLoclang + "-US";
                    } else if (phoneLoclang.equalsIgnoreCase("ja")) {
                        phoneLoclang = phoneLoclang + "-JP";
                    } else {
                        // Locale.ENGLISH keeps the uppercasing independent of the device's locale
                        // rules. For example, "fr" becomes "fr-FR".
                        phoneLoclang = phoneLoclang + "-" + phoneLoclang.toUpperCase(Locale.ENGLISH);
                    }
                    fileString = HelpResource + "-" + phoneLoclang+ ".xml";
                }
            } else {
                DebugLog.info("OM.Config", "loadLocalizeResource: Resource file is Not specified");
            }

            return fileString;
        } catch (NullPointerException e) {
            DebugLog.error("OM.Config", "failed to find device's localdata: " + e.getMessage());
        }
        return null;
    }

    /**
     * Reads out the config file containing the localization data.
     */
    public final void loadLocalizeResource() {
        // Depends on Accounts.XML for the resource file name. It falls back to the "-en-US.XML"
        // variant when no file for the current locale exists, and uses an uppercase extension,
        // unlike the help files.
        FileInputStream fis = null;
        try {
            // Created before the early return, so an unset resource name leaves an empty parser
            // rather than the previous one.
            localizeConfig = new ResourceParser();

            if (StringUtils.isNullOrEmpty(accountsConfig.getResourceFilename())) {
                DebugLog.info("OM.Config", "loadLocalizeResource: Resource file is Not specified");
                return;
            }

            String phoneApLoc = Locale.getDefault().toString();
            phoneApLoc = phoneApLoc.replace("_", "-");

            String fileString = profilePath + accountsConfig.getResourceFilename()+ "-" + phoneApLoc +".XML";
            File filetest = new File(fileString);
            if(!filetest.exists()){
                DebugLog.info("OM.Config",  fileString +" Not present");
                fileString = profilePath + accountsConfig.getResourceFilename()+ "-en-US.XML";
            }
            DebugLog.info("OM.Config", fileString);
            fis = new FileInputStream(fileString);
            localizeConfig.readXML(fis);

        } catch (Exception ex) {
            DebugLog.error("OM.Config","failed to load XML configuration files: " + ex.getMessage());
        } finally {
            closeStream(fis);
        }
    }

    /**
     * Returns whether the auto connect option should be shown for Wi-Fi.
     */
    public final boolean showAutoConnect(){
        return generalConfig.showAutoConnectForWiFi();
    }

    /**
     * An invalid config prints only a header, which keeps this from calling getters whose backing
     * parsers may not have been filled.
     */
    @Override
    public final String toString() {

        // catch if not valid
        if (!valid) {
            StringBuilder sb = new StringBuilder();
            sb.append("### Config (not valid)\n");
            return sb.toString();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("### Config");
        sb.append("\ngetCompanyID=");
        sb.append(this.getCompanyID().toString());
        sb.append("\ngetAmIOnList=");
        sb.append(this.getAmIOnList().toString());
        sb.append("\ngetAppName=");
        sb.append(this.getAppName());
        sb.append("\ngetCustomerAuthPrefix=");
        sb.append(this.getCustomerAuthPrefix());
        sb.append("\ngetDialerIdUrl=");
        sb.append(this.getDialerIdUrl());
        sb.append("\ngetHotspotFinderUrl=");
        sb.append(this.getHotspotFinderUrl());
        sb.append("\ngetiPassNetworkIcon=");
        sb.append(this.getiPassNetworkIcon());
        sb.append("\ngetSplashScreen=");
        sb.append(this.getSplashScreen());
        sb.append("\ngetSqmClientUrl=");
        sb.append(this.getSqmClientUrl());
        sb.append("\ngetSqmConnectionUrl=");
        sb.append(this.getSqmConnectionUrl());
        sb.append("\ngetTitle=");
        sb.append(this.getTitle());

        sb.append("\nisTestProfie=");
        sb.append(this.isTestProfile() ? "true":"false");
        sb.append("\nisValid=");
        sb.append(this.isValid() ? "true":"false");
        sb.append("\n");

        return sb.toString();
    }

    /**
     * An empty directory list counts as success. Any exception while reading counts as failure.
     */
    private boolean loadDirectoryEntries() {

        boolean status = true;

        try{
            if(generalConfig.getDirectoryList().size() != 0) {
                status = readDirectoryFiles(); // Load Directory config data
            }
        } catch (Exception exp) {
            DebugLog.error("OM.Config", "Exception:", exp.getMessage());
            status = false;
        }

        return status;
    }

    /**
     * Reads all directory files of type xml
     * @return status of the reads operation
     */
    private boolean readDirectoryFiles() {

        // For each directory record, a zip archive in Profile_update is extracted into that folder
        // and deleted, then the directory XML is read from profilePath. The first failure returns
        // false, and entries added before it stay in directoryXmlList.
        FileInputStream fisDirXml = null;

        try {
            Iterator directoryList = generalConfig.getDirectoryList().iterator();
            while(directoryList.hasNext()) {

                // Reset for each directory so that a missing archive is not treated as a failure.
                boolean status = true;

                DirectoryRecord dir = (DirectoryRecord) directoryList.next();
                String dirFile = dir.getDirFileName();

                DirectoryXml dirXml = new DirectoryXml(dirFile);
                String fileString = profilePath + dirXml.getFileName();

                Context context = appContext;
                String zipFilename = dirFile + ".zip";

                // Archives are always looked up in Profile_update, whichever directory this
                // instance reads its XML from.
                File pathForUpdateProfile = context.getDir("Profile_update", Context.MODE_PRIVATE);
                File zipFile = new File(pathForUpdateProfile, zipFilename);

                // Extract the directory archive if present
                if (zipFile.exists()){
                    DebugLog.debug("OM.Config", String.format("%s file found", zipFilename));

                    // Unzip zipFile into the update profile folder
                    DebugLog.info("OM.Config", String.format("extracting file %s", zipFilename));

                    if (!ZipUtil.extractZipFile(context, "Profile_update", zipFilename, "Profile_update")) {
                        DebugLog.info("OM.Config", String.format("failed to extract %s", zipFilename));
                        status = false;
                    } else {
                        DebugLog.info("OM.Config", String.format("succeed to extract %s", zipFilename));
                        status = true;
                    }

                    // The archive is deleted whether or not extraction succeeded.
                    zipFile.delete();

                } else {
                    DebugLog.info("OM.Config", String.format("%s not found", zipFilename) );
                }

                if(!status) {
                    DebugLog.error("OM.Config", "Invalid directory file : ",dirFile);
                    return false;
                }

                DebugLog.info("OM.Config", "Creating DirectoryXmlList");

                try {
                    fisDirXml = new FileInputStream(fileString);
                    dirXml.readXML(fisDirXml);
                    // Only entries that parsed as valid are kept. One invalid directory file
                    // aborts the whole load.
                    if(dirXml.isValid()) {
                        directoryXmlList.add(dirXml);
                    } else {
                        DebugLog.error("OM.Config", "Invalid directory entry : ",dirXml.getFileName());
                        return false;
                    }

                } catch(FileNotFoundException e) {
                    DebugLog.error("OM.Config", "File not found: ",dirXml.getFileName(),e.getMessage());
                    return false;
                } catch(Exception ex) {
                    DebugLog.error("OM.Config", "Exception for file: ", dirXml.getFileName(), ex.getMessage());
                    return false;
                } finally {
                    closeStream(fisDirXml);
                }
            }
        } catch(Exception ex) {
            DebugLog.error("OM.Config", "Exception: " + ex.getMessage());
            return false;
        }

        return true;
    }
}
