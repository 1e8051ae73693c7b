/*
 * Brings stored app data up to the current client data version at startup, choosing a path from
 * the stored base version, the activation state and whether a profile bundle is present.
 * handleDataMigration works out the effective version, infers the activation state from the
 * preferences and network databases, then dispatches to fresh-install, already-migrated, downgrade
 * or upgrade handling. Upgrade paths may convert preferences, copy directories between external
 * and private storage and upgrade databases, while bundle cases hand off to loadBundleAsync on a
 * background thread. Any run that did not start at version four deletes the external app directory
 * and records version four, and a positive outcome ends with a provisioning-complete broadcast.
 */
package com.ValvoZa.ZainPass.Util;

import android.content.Context;

import com.ValvoZa.ZainPass.Hotspot.HotspotContentProvider;
import com.ValvoZa.ZainPass.Update.ProfileArchive;
import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Update.ProvisionResult;
import com.ValvoZa.ZainPass.Update.ProvisionStep;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.storage.BlacklistNetworkHelper;
import com.ValvoZa.ZainPass.storage.WifiNetworkHelper;

import java.io.File;
import java.io.FileNotFoundException;

public final class DataMigration
{
	/**
	 * Single shared instance created lazily by getInstance; the context passed on the first call
	 * is the one every later caller gets.
	 */
	private static DataMigration instance;

	/**
	 * Package-visible and read by BundleLoadTask from its own thread.
	 */
	Context context;
	
	// client data versions
    private final int versionZero = 0;
    /**
     * Version one is inferred from legacy database files and version two from a non-zero app data
     * version code; only version four is ever stored back.
     */
    private final int versionOne = 1;
    private final int versionTwo = 2;
    private final int versionThree = 3;
    private final int versionFour = 4;

	// the most recent data version
	private final int maxVersion = versionFour;
    
	private DataMigration(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Starts a new thread on each call, so the caller returns before the bundle has loaded and
	 * nothing waits for the result.
	 */
	private void loadBundleAsync()
	{
		Thread thread = new Thread(new BundleLoadTask(this));
		thread.start();
	}

	/**
	 * Hands the external <sd app dir>OM/<dirName> path and the private directory of the same name
	 * to AppFile.copyDir; any failure is logged and swallowed so migration carries on, e.g. "LOG"
	 * pairs ...OM/LOG with the private LOG directory.
	 */
	private void migrateDirectory(String dirName)
	{
		try
		{
			AppFile destDir = new AppFile(context.getDir(dirName, Context.MODE_PRIVATE).toString());
			AppFile sourceDir = new AppFile(StoragePaths.getSdAppDirPath(context) + "OM/" + dirName);
			destDir.copyDir(sourceDir);
		}
		catch (FileNotFoundException e)
		{
			DebugLog.e("OM.DataMigration", String.format("Failed to migrate %s directory: %s", dirName, e.getMessage()));
		}
		catch (Exception e)
		{
			DebugLog.e("OM.DataMigration", String.format("Failed to migrate %s directory: %s", dirName, e.getMessage()));
		}
	}

	
	/**
	 * Always returns false, so a fresh install never triggers the completion step; preferences are
	 * wiped before any bundle load is started.
	 */
	private boolean handleFreshInstall(boolean isBundle)
	{
		DebugLog.i("OM.DataMigration", "handleFreshInstall");
		cleanPreferences();
		
		if (isBundle)
		{
			loadBundleAsync();
		}
		
		return false;
	}

	/**
	 * A non-default bundle defers to the async load and returns false even when activated;
	 * otherwise only a non-zero stored state upgrades the databases and requests the completion
	 * step.
	 */
	private boolean handleAlreadyMigrated(int activatedState, boolean isBundle)
	{
		DebugLog.i("OM.DataMigration", "handleAlreadyMigrated");
		if (isBundle)
		{
			loadBundleAsync();
			return false;
		}

		if (activatedState != 0)
		{
			WifiNetworkHelper.checkDbUpgrade(context);
			BlacklistNetworkHelper.checkDbUpgrade(context);
			return true;
		}

		return false;
	}

	// true if the databases of the first client version are present
	private boolean isSQLiteDates()
	{
		Context context = this.context;
		// A null context counts as no legacy data, so the version stays zero and the fresh-install
		// path is taken.
		if (context == null)
		{
			DebugLog.e("OM.DataMigration", "No valid context");
			return false;
		}

		String pathA = "/data/data/" + context.getPackageName() + "/databases/wifi_a.db";
		String pathB = "/data/data/" + context.getPackageName() + "/databases/wifi_b.db";
		File fileA = new File(pathA);
		File fileB = new File(pathB);
		DebugLog.i("OM.DataMigration", String.format("existance: wifi_a.db=%s wifi_b.db=%s", fileA.exists(), fileB.exists()));
		// Either file alone is enough to classify the install as version one.
		return fileA.exists() || fileB.exists();
	}
	
	/**
	 * Clears both preference stores, so anything read from ApplicationPrefs or UserPref afterwards
	 * starts from reset values.
	 */
	private void cleanPreferences()
	{
		DebugLog.i("OM.DataMigration", "cleanPreferences");
		ApplicationPrefs.getInstance(context).clearPrefs();
	
		UserPref.getInstance(context).clearPrefs();
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized DataMigration getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DataMigration(context);
		} 

		return instance;
	}

	public final void handleDataMigration()
	{
		// Only branches that reach an activated outcome set this true, and only then is the
		// completion broadcast sent and the local state saved.
		boolean doActivationComplete = false;
		ApplicationPrefs prefs = ApplicationPrefs.getInstance(context);
		
		int baseVersion = prefs.getClientBaseVersion();
	    int version = baseVersion;

	    // A stored base version of zero is ambiguous and is refined: stored 0 with app data
	    // version code 5 becomes version two; stored 0, code 0, with wifi_a.db present becomes
	    // version one; otherwise it stays zero and counts as a fresh install.
	    if (version == versionZero)
	    {
	    	if (prefs.getAppDataVersionCode() != 0)
	    	{
	    		version = versionTwo;
	    	}
	    	else
	    	{
	    		if (isSQLiteDates())
	    		{
	    			version = versionOne;
	    		}
	    	}
	    }
	      
	    boolean nonEmptyProfilePresent = ProfileArchive.isNonEmptyProfilePresent(context);
	    // isBundle and isDefaultBundle never hold together, and both are false when no non-empty
	    // profile exists.
	    boolean isBundle = nonEmptyProfilePresent && !prefs.isDefaultBundle();
	    boolean isDefaultBundle = nonEmptyProfilePresent && prefs.isDefaultBundle();

	    ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(context);
	    // This local state may be promoted below and is what gets saved at the end, while the
	    // version-four path reads the stored value instead.
	    int state = appPrefs.getAppActivatedState();
	    // not activated
	    if (state == 0)
	    {
	        WifiNetworkHelper helper = WifiNetworkHelper.getInstance(context);
	        int recCnt = helper.getRecordCount();
	        helper = WifiNetworkHelper.getUpdateInstance(context);
	        int updateRecCnt = helper.getRecordCount();
	        DebugLog.i("OM.DataMigration", String.format("recCnt=%d updateRecCnt=%d", recCnt, updateRecCnt)); 
	        // Example: main db 0 records and update db 40 records, so the two helper instances are
	        // swapped before the activation checks below call getInstance again.
	        if (recCnt == 0 && updateRecCnt > 0)
	        {  
	            // Fix for lost preferences issue from pre 2.2 clients
	        	DebugLog.i("OM.DataMigration", "swapInstances to patch lost preferences issue from pre 2.2 clients");
	            WifiNetworkHelper.swapInstances(context);
	        }
   
	    	// State becomes 2 either from the stored activated flag or, failing that, from a
	    	// non-empty network database; the blacklist count below is only logged and never
	    	// changes state.
	    	if (appPrefs.isClientActivated())
	    	{
		        DebugLog.i("OM.DataMigration", "isClientActivated()=true");
		        // activated complete
		        state = 2;
	    	}
	    	else
	    	{
		        // a non-empty network db means activation was completed
		    	int recCount = WifiNetworkHelper.getInstance(context).getRecordCount();
		    	DebugLog.i("OM.DataMigration", String.format("recCnt=%d", recCount)); 
		        if (recCount > 0)
		        {
		            // Activated Complete
		            DebugLog.i("OM.DataMigration", "non-empty db, setting to ACTIVATED_COMPLETE");
		            state = 2;
		        }  
		        
		        // now check blacklist db items
		        BlacklistNetworkHelper blacklistHelper = BlacklistNetworkHelper.getInstance(context);
		        recCount = blacklistHelper.getRecordCount();
		    	DebugLog.i("OM.DataMigration", String.format("Blacklist Networks - recCnt=%d", recCount)); 
		        if (recCount > 0)
		        {
		            // Blacklist networks exist
		            DebugLog.i("OM.DataMigration", "Blacklist networks are available");
		        }
		        else
		        {
		        	DebugLog.w("OM.DataMigration", "Unable to load blacklist networks");
		        }
	    	}
	    }
	      
	    DebugLog.i("OM.DataMigration", String.format("handleDataMigration: isProfileBundle=%s isDefaultBundle=%s clientBaseVersion=%d", isBundle, isDefaultBundle, version));
	    // Order matters: version four is checked first, zero next, anything above four is treated
	    // like a fresh install, leaving one to three for the upgrade branch.
	    if (version == versionFour)
	    {
	    	ApplicationPrefs appdata = ApplicationPrefs.getInstance(context);
	    	doActivationComplete = handleAlreadyMigrated(appdata.getAppActivatedState(), isBundle);
	    }
	    else if (version == versionZero)
	    {
	    	doActivationComplete = handleFreshInstall(isBundle);
	    }
	    else if (version > versionFour)
	    {
	    	DebugLog.i("OM.DataMigration", "handleDowngrade");
	    	doActivationComplete = handleFreshInstall(isBundle);
	    }
	    else if (version < versionFour)
	    {
	    	// Migrate usage limit
		    UserPref userData = UserPref.getInstance(context);
		    // Holds for every upgrade version, one to three, converting the integer limit to a
		    // float, e.g. 500 becomes 500.0f.
		    if (version <= versionThree)
		    {
		        // Migration from 2.8 and below
		        // This is needed to parse limit as float value from integer saved in 2.8
		    	DebugLog.i("OM.DataMigration", "Migrating usage limit from older client version (2.8 and below)");
		    	userData.setMdsUsageLimit((float) userData.getMdsUsageLimitInt());
		    }

	    	DebugLog.i("OM.DataMigration", "handleUpgrade: getAppActivatedState=" + ApplicationPrefs.getAppActivatedStateString(state));

	    	// Only version one gets here, since version zero was dispatched above.
	    	if (version <= versionOne)
	    	{
	    		// copy out the log to internal storage
	    		DebugLog.i("OM.DataMigration", "copying logs to internal storage");
	    		migrateDirectory("LOG");	
	    	}

	    	// not activated
	    	if (state == 0)
	    	{
	    		DebugLog.i("OM.DataMigration", "upgradeFromNoActivation");
	    		cleanPreferences();

	    		if (isBundle)
	    		{ 
	    			loadBundleAsync();
	    		}
	    		doActivationComplete = false;
	    	}
	    	// activated complete
	    	else if (state == 2)
	    	{
	    		DebugLog.i("OM.DataMigration", "upgradeFromActivatedComplete");
	    		UserPref userdata = UserPref.getInstance(context);
	    		// The old password is read before clearUserCredData and written back through
	    		// setPassword, so these three calls must keep their order.
	    		if (version <= versionThree)
	    		{
	        		// Migration from 2.8 and below 
	            	DebugLog.i("OM.DataMigration", "Migrating password from older client version (2.8 and below)");
	            	String password = userdata.getPasswordOld();
	            	userdata.clearUserCredData();
	            	userdata.setPassword(password);
	    		}

	    		userdata.setOfflineDLUpgradeStatus(true);
	    		HotspotContentProvider.checkDbUpgrade(context);

	    		// With a non-default bundle the database upgrades are left to the bundle load and
	    		// completion is not signalled here.
	    		if (isBundle)
	    		{
	    			loadBundleAsync();
	    			doActivationComplete = false;	
	    		}
	    		else
	    		{
	    			WifiNetworkHelper.checkDbUpgrade(context);
	    			BlacklistNetworkHelper.checkDbUpgrade(context);

	            	// Version one installs also get the profile, SQM and log directories copied;
	            	// state 2 is stored and an update started only when the copied config loads as
	            	// valid.
	            	if (version <= versionOne)
	            	{
	    	    		// copy out the profile and associated files to internal storage
	    	    		DebugLog.i("OM.DataMigration", "copying profile to internal storage");
	    	    		migrateDirectory("Profile");
	    	    		migrateDirectory("SQM");
	    	    		migrateDirectory("LOG");	

	    	    		// only update status if the loaded config is valid
	    	    		ConfigManager configMgr = ConfigManager.getInstance(context);
	    	    		configMgr.loadConfig();
	    	    		boolean bootstrapInstall = configMgr.isValid();
	    	    		DebugLog.i("OM.DataMigration", "copyProfileToInternalStorage: " + bootstrapInstall);
	    	    		if (bootstrapInstall)
	    	    		{
	    	    			ApplicationPrefs.getInstance(context).setActivatedState(2);
	    	    			ProvisionManager.getInstance(context).doUpdate();
	    	    		}
	            	}

	    			doActivationComplete = true;
	    		}
	    	}
	    	else
	    	{
	    		// activated with the default bundle
	    		if (state == 1)
	    		{
	    			DebugLog.i("OM.DataMigration", "upgradeFromActivatedDefault");
	    			UserPref.getInstance(context).setOfflineDLUpgradeStatus(true);
	    			HotspotContentProvider.checkDbUpgrade(context);

	    			// Here a default bundle also triggers a reload, unlike the
	    			// completed-activation branch, which reloads only for a non-default bundle.
	    			if (isBundle || isDefaultBundle)
	    			{
	    				loadBundleAsync();
	    			}
	    			else
	    			{
	    				WifiNetworkHelper.checkDbUpgrade(context);
	    				BlacklistNetworkHelper.checkDbUpgrade(context);
	    			}
	    		}

	    		// Reached for every state other than 0 and 2, including 1, so such states always
	    		// request completion.
	    		doActivationComplete = true;
	    	}
	    }
    
	    // delete the application SD store  
	    if (version != versionFour)
	    {
	        String sdcard = StoragePaths.getSdAppDirPath(context);
	        DebugLog.i("OM.DataMigration", "cleanSdcard: " + sdcard);
	        try
	        {
		        AppFile sdFile = new AppFile(sdcard);
	        	// A failed delete or an exception is only logged, and version four is still
	        	// recorded.
	        	if (sdFile.delete() == false)
	        	{
		        	DebugLog.i("OM.DataMigration", "Failed to clean up");
	        	}
	        }
	        catch (Exception e)
	        {
	        	DebugLog.e("OM.DataMigration", "Exception: " + e.getMessage());
	        }
	        
	        prefs.setClientBaseVersion(versionFour);
	    }
	    
		if (doActivationComplete)
		{
			DebugLog.i("OM.DataMigration", "sending PROVISION_COMPLETED");
			// The broadcast goes out before the state is stored and the config reloaded.
			ProvisionManager.getInstance(context).sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, ProvisionResult.SUCCESS);
			appPrefs.setActivatedState(state);
			ConfigManager.getInstance(context).loadConfig();
		}
	}

}
