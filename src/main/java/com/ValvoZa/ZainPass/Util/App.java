package com.ValvoZa.ZainPass.Util;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.analytics.PrefKey;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.DirectoryRecord;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.storage.WifiNetworkHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Application class used to obtain a reference to the applications global
 * context. This reference is used to obtain the applications resources.
 */
public class App extends Application
{
	private static final String TAG = "OM.App";
	private static Context context;
	private static String packageName;
	private static String hsfGoogleApiKey;
	private static String lastOnnetSentCal;
	private static boolean appInForeground = true;
	private static final int androidSdkVersion = Build.VERSION.SDK_INT;
	private com.ValvoZa.ZainPass.EventMgr.EventListener eventListener;
	com.google.android.gms.common.GooglePlayServicesClient playServicesClient;
	/** The last failed location connection, kept by LocationConnectionListener. */
	com.google.android.gms.common.ConnectionResult connectionResult;
	private com.ValvoZa.ZainPass.GCM.GcmRegistrar gcmManager;
	public static Set ssidSet = new HashSet();

	private boolean guiDisplayed = false;
	private boolean splashShown = false;
	private static Handler mainHandler = new Handler();
	private NotificationManager notificationManager;
	LocationHelper connectionManager;
	private List appInForegroundListeners;
	private final int stateIdle = 0;
	private final int stateActive = 1;
	private boolean startupPending = false;
	private RestartHandler restarter = new RestartHandler(this);

	final void detachEventListener()
	{		
        if (eventListener != null)
        {
            com.ValvoZa.ZainPass.EventMgr.EventManager.getInstance().detachListener(eventListener);		
        }
	}

	/**
	 * Called after a failed location connection has been stored and a reconnect started: the app
	 * stops listening for further failures, so a client that keeps failing is not retried in a
	 * loop. Screens that need location handle the failure themselves.
	 */
	final void onLocationConnectionResult()
	{
		detachEventListener();
	}

	final void migrateData()
	{
		DataMigration.getInstance(getApplicationContext()).handleDataMigration();
	}

	/**
	 * This reads the static context, so it must run after onCreate has set it. The SSID set is
	 * never left null: a null result becomes an empty set.
	 */
	static void loadSsidSet()
	{
		ssidSet = WifiNetworkHelper.getInstance(context).getSsidSet();
		if (ssidSet != null)
				{
		     DebugLog.info(TAG, "size of mSsidSet = " + ssidSet.size());
				}
		else
		{
		     DebugLog.info(TAG, "mSsidSet is null");
		     ssidSet = new HashSet();
		}
	}

	private void logStartupInfo(){
		DebugLog.info(TAG, "OM started Version: " + App.getProductVersion(getApplicationContext()) +
				" [" + getString(R.string.ipass_internal_version_number) + "]; Profile: " +
				ConfigManager.getInstance(getApplicationContext()).getProfileID());
		ArrayList<DirectoryRecord> dirList = ConfigManager.getInstance(getApplicationContext()).getDirectoryList();
		for (DirectoryRecord record: dirList){
			String dirFilename = record.getDirFileName();
			DebugLog.info(TAG, " Directory ID: " + record.getDirectoryId() + " Directory File Name" + dirFilename);
		}
	}

	/**
	 * Method returns the application context
	 *
	 * @return the applications current context
	 */
	public static Context getContext()
	{
		return context;
	}

	/**
	 * Method returns the HSF google api key
	 *
	 * @return the Google API Key string
	 */
	public static String getHSFGoogleAPIKey()
	{
		return hsfGoogleApiKey;
	}

    /**
     * Method returns the last onnet sent calendar
     *
     * @return the last onnet sent calendar string
     */
    public static String getLastOnnetSentCal()
    {
        return lastOnnetSentCal;
    }

    public static void setLastOnnetSentCal(String onnetCalString)
    {
        lastOnnetSentCal = onnetCalString;
    }

	public static Handler getMainHandler(){
		return mainHandler;
	}

	/** Method returns information from the package manager about the
	 * current application: currently returns the package version
	 * @return String of format description of version of the application
	 */
	public static String getProductVersion(Context ctx)
	{
		// Returns "unknown" when the package lookup fails. It returns versionName as given
		// otherwise.
		String version = "unknown";

		try
		{
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			version = pinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return version;
	}

	/**
	 * @param context
	 * @return true when build type is others, false if production (for user)
	 */
	public static boolean isDebugBuild(Context context)
	{
		// A null context counts as a production build.
		return (context != null && !context.getResources().getBoolean(R.bool.production_build));
	}

	/**
	 * Used by analytics to know the app is branded or not
	 * @return true - When it is a branded application, else false
	 */
	public static boolean isBranded()
	{
		boolean isBranded=false;
		String defaultPackageName="com.ipass.openmobile";
		if(packageName.toLowerCase(Locale.ENGLISH).equals(defaultPackageName))
		{
			DebugLog.info(TAG,"is an ipass openmobile app");
		}
		else
		{
			isBranded = true;
		}
		 return isBranded;
	}

	/**
	 * @return true if it is the first launch of the application
	 */
	public static boolean isFirstLaunch()
	{
		return ApplicationPrefs.getInstance(getContext()).isFirstLaunch();
	}

	public static void omAssert(Context ctx, boolean condition, String message)
	{
		// In debug builds the Java assert throws only when the VM has assertions enabled. In
		// production builds a false condition is only logged at debug level.
		if (true == App.isDebugBuild(ctx))
		{
			assert condition : "Assertion Failure: " + message;
		}
		else
		{
			if (condition == false)
			{
				DebugLog.debug(TAG, "Assertion Failure: " + message);
			}
		}
	}

	/**
	 * Method sets the application state to foreground or background.
	 *
	 * @param context An Android Context instance
	 * @param foreground Set to true if App is in foreground, and false if the
	 *            app is in background.
	 */

	public static void setAppVisibilityState(Context context, boolean foreground)
	{
		// Going to the background sends a local broadcast. Coming to the foreground notifies the
		// registered foreground listeners once.
		appInForeground = foreground;
		if (!appInForeground)
		{
			Intent intent = new Intent("com.ValvoZa.ZainPass.intent.ACTION_OM_BACKGROUNDED");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		else
		{
			// This cast assumes the stored application context is this App instance, which
			// onCreate sets.
			App app = (App) App.getContext();
			app.notifyAppInForeground();
		}
	}
	
	public static void setHSFGoogleAPIKey(String key)
	{
		hsfGoogleApiKey = key;
	}

	public static boolean isAppInForeground()
	{
		return appInForeground;
	}

	public static int getAndroidSdkVersion()
	{
		return androidSdkVersion;
	}

	public void addAppInForegroundListener(ForegroundListener listener)
	{
		if (appInForegroundListeners == null)
		{
			appInForegroundListeners = new ArrayList();
		}
		appInForegroundListeners.add(listener);
	}

	public void closeNotification()
	{
		this.notificationManager.cancel(0);
	}

	public void closeSecurityNotification()
	{
		this.notificationManager.cancel(1);
	}

	public int getVersionCode(){
		Context app = this.getApplicationContext();

		PackageInfo info;
		// The version code stays 0 if the package lookup throws. onCreate compares this value with
		// the stored code.
		int versionCode = 0;
		try
		{
			info = app.getPackageManager().getPackageInfo(app.getApplicationInfo().packageName, 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			DebugLog.error(TAG,"Exception: " + e.getMessage());
		}

		DebugLog.info(TAG, "Application Data Version:" + versionCode);
		return versionCode;
	}

	public boolean isGuiDisplayed()
	{
		return guiDisplayed;
	}

	public boolean isStartup()
	{
		return startupPending;
	}

	public void onCloseGui()
	{
		guiDisplayed = false;
	}

	/**
	 * Method used to setup context and initial data.
	 */
	@Override
	public void onCreate()
	{
	    boolean mainProcess = false;
		// Only the process whose name equals the package string and whose pid is ours counts as
		// the main process. Any other process of this app skips the one-time setup below but still
		// gets logging, location and the notification service.
		Context ctx = null;

		ActivityManager manager = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo proc : manager.getRunningAppProcesses())
		{
			if (proc.processName.equals("com.ValvoZa.ZainPass") && (proc.pid == android.os.Process.myPid()) )
			{
				mainProcess = true;
				break;
			}
		}

		// packageName is set before super.onCreate() so that isBranded() can read it.
		packageName = this.getPackageName();
		super.onCreate();

		ctx = this.getApplicationContext();

		// The static context must be set before any call below that reaches getContext(), such as
		// isFirstLaunch() and CertManager.initialize.
		context = ctx;

		/* updating locale if language has changed */
		LocaleUtil.getInstance().adjustLocale(true);

		ResourceConfig.setcontext(context);

		DebugLog.createInstance(context, mainProcess);

		DebugLog.info(TAG, ">>> onCreate entry: " + this.toString());


		// The current default handler is passed into CrashHandler, so the new handler is installed
		// on top of any earlier one.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
		com.ValvoZa.ZainPass.analytics.ClientTracker.setContext(context);
		
		        // Check to see if User Log Level was defined
		boolean userLogLevelDefined = UserPref.getInstance(context).isUserLogLevelDefined();

        DebugLog.getLogLevel();
        
        final int newLogLevel;

        // A log level the user has chosen wins. Otherwise debug builds get level 3 and production
        // builds get level 4.
        if (userLogLevelDefined)
        {
            // Set the current Log Level to the User Preference LogLevel
            newLogLevel = UserPref.getInstance(context).getLogLevel();
            DebugLog.info(TAG, "UserPref LogLevel=", Integer.toString(newLogLevel));
        }
        else
        {
        
		    final boolean debugBuild = !(getResources().getBoolean(R.bool.production_build));
		    DebugLog.info(TAG, "debug build=", debugBuild ? "ON" : "OFF");
		    if (debugBuild)
		    {
			    newLogLevel = 3;
		    }
		    else
		    {
			    newLogLevel = 4;
		    }
		    DebugLog.info(TAG, "LogLevel to bet set=", Integer.toString(newLogLevel));
        }

	    DebugLog.setLogLevel(newLogLevel);

		DebugLog.info(TAG, "debug mode=" + (UserPref.getInstance(context).isDebugging() ? "ON" : "OFF"));
		DebugLog.info(TAG, String.format("isMainProcess=%s", mainProcess));

		if (mainProcess)
		{
            DebugLog.info(TAG, UserPref.getInstance(context).toString());

            Context appCtx = getApplicationContext();
			ApplicationPrefs applicationPrefs = ApplicationPrefs.getInstance(appCtx);

			// The bundled config zip is extracted only when the stored version code differs from
			// the current one, so once per install or upgrade. The code is stored only after
			// extraction, so if extraction throws, it runs again on the next start.
			if (applicationPrefs.getStoredAppVersionCode() != getVersionCode())
			{
				ZipUtil.extractZipResource(R.raw.omconfig, "omconfig", "omconfig.zip");
				applicationPrefs.storeCurrentAppVersionCode();
			}

			com.ValvoZa.ZainPass.Ui.notifications.NotificationsManager.init();

			com.ValvoZa.ZainPass.event.EventActionMgr.init();

			com.ValvoZa.ZainPass.Update.ProvisionManager.getInstance(appCtx);
			com.ValvoZa.ZainPass.Wlan.ConnectionManager.getInstance(appCtx);

			com.ValvoZa.ZainPass.cert.CertManager.getInstance().initialize(getContext());
			com.ValvoZa.ZainPass.Update.AuthorizationManager.getInstance().initialize(appCtx);
			com.evtavia.rtn.RtnKeyManager.getInstance();

			// A first launch attaches FirstLaunchListener instead of migrating data. Later
			// launches migrate data and then load the SSID set.
			if (isFirstLaunch())
			{
				if (UserPref.getInstance(getApplicationContext()).getScanNotificationEnableState())
				{
					com.ValvoZa.ZainPass.analytics.ClientTracker.sendCustomDimension(PrefKey.NOTIFICATION_STATE.index(),"notification_on");
				}
				else
				{
					com.ValvoZa.ZainPass.analytics.ClientTracker.sendCustomDimension(PrefKey.NOTIFICATION_STATE.index(),"notification_off");
				}
				FirstLaunchListener fl = new FirstLaunchListener(this, com.ValvoZa.ZainPass.EventMgr.GenericEvent.class);
				com.ValvoZa.ZainPass.EventMgr.EventManager.getInstance().attachListener(fl);
			}
			else
			{
				this.migrateData();
				loadSsidSet();
			}

			// Attached after FirstLaunchListener: on the first launch the fresh-install clean-up of
			// the preferences runs before the push registration stores its id.
			this.gcmManager = com.ValvoZa.ZainPass.GCM.GcmRegistrar.getInstance();
			this.gcmManager.initialize(appCtx);

			// The remaining setup runs on a worker thread, so onCreate returns before it finishes.
			new Thread(new InitRunnable(this)).start();
		}

		/* Storing the last onnet sent calendar */
		lastOnnetSentCal = ApplicationPrefs.getInstance(context).getLastOnNetSentCal();
	
		/* Storing the HSF Google Map API Key */
		hsfGoogleApiKey = ApplicationPrefs.getInstance(context).getHSFGoogleAPIKey();

		this.connectionManager = LocationHelper.getInstance(context);
		this.connectionManager.connect();
	
		// This detach is a no-op when no listener was attached yet. It keeps a second attach from
		// leaving two listeners registered.
		this.detachEventListener();
		this.eventListener = new LocationConnectionListener(this, com.ValvoZa.ZainPass.EventMgr.ConnectionResultEvent.class);
		com.ValvoZa.ZainPass.EventMgr.EventManager.getInstance().attachListener(this.eventListener);
		this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		startService(new Intent(this, NotificationService.class));

		logStartupInfo();
		DebugLog.info(TAG, "<<< onCreate exit");
		// This stays true until setStartupDone() is called, and isStartup() reports it.
		this.startupPending = true;
	}

	/**
	 * Called when the system is running low on memory.
	 */
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		DebugLog.info(TAG, "onLowMemory");
	}

	public void onShowGui()
	{
		// Showing the GUI cancels notification id 0, the same one closeNotification() cancels.
		this.guiDisplayed = true;
		closeNotification();
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		DebugLog.info(TAG, "onTerminate");
	}

	public void restart()
	{
		this.restarter.restart();
	}

	public void setSplashDisplayed(boolean bDisplayed)
	{
		this.splashShown = bDisplayed;

		// Records the launch time on every call, whether the flag is set or cleared.
		UserPref.getInstance(getApplicationContext()).setLaunchTime();
	}

	public void setStartupDone()
	{
		this.startupPending = false;
	}

	public boolean splashDisplayed()
	{
		return this.splashShown;
	}

	/**
	 * The listeners are one-shot. The list is dropped after one notification, so a listener added
	 * later goes into a fresh list and waits for the next foreground change.
	 */
	private void notifyAppInForeground(){

		if(appInForegroundListeners!=null){
			for(ForegroundListener listener : (List<ForegroundListener>) appInForegroundListeners){
				listener.onAppInForeground();
			}
			appInForegroundListeners=null;
		}
	}

}
