/*
 * Coordinates push registration as a lazily created single instance. initialize stores a context
 * and attaches listeners, and each of their events calls register. register checks for Google Play
 * Services, compares the app version stored with the id against the installed one, and starts a
 * GcmRegisterTask when no stored id remains. The task calls back into sendRegistrationRequest,
 * which gathers device and user details, builds JSON through GcmRegistrationInfoBuilder and
 * GcmJsonBuilder, and posts it. httpInterfaceCallback then stops on a 200 reply; otherwise it
 * waits for the network to come online and runs register again.
 */
package com.ValvoZa.ZainPass.GCM;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.GenericEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;
import com.ValvoZa.ZainPass.EventMgr.StatusEvent;
import com.ValvoZa.ZainPass.EventMgr.TimerEvent;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ResourceConfig;
import com.ValvoZa.ZainPass.Util.StoragePaths;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.http.HttpCallback;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.http.HttpRequest2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class GcmRegistrar implements HttpCallback{

	/**
	 * Set by both initialize and register. The listeners pass this stored context back into
	 * register, so initialize must run before any event arrives.
	 */
	Context context;
	GoogleCloudMessaging gcmClient;

	String regId;

	AtomicInteger requestCounter = new AtomicInteger();
	HttpInterface httpClient;
	GcmJsonBuilder gcmRecordBuilder;

	private static GcmRegistrar instance = null;
	
	private EventListener profileEventListener;
	EventListener timerEventListener;
	private EventListener onlineEventListener;
	EventListener statusEventListener;

	public static GcmRegistrar getInstance() {
		if (instance == null)
			instance = new GcmRegistrar();
		return instance;
	}

	/**
	 * The lookup is for the running app's own package, so its NameNotFoundException is rethrown as
	 * an unchecked exception instead of being handled.
	 */
	private int getAppVersionCode() {
		int appVersion = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionCode;
		} catch (NameNotFoundException e) {

			throw new RuntimeException("Could not get package name: " + e);
		}
		return appVersion;
	}

	private void detachOnlineListener() {
		if (onlineEventListener != null) {
			EventManager.getInstance().detachListener(onlineEventListener);
		}
	}

	/**
	 * Both branches first detach the previous network listener, so this class keeps at most one
	 * NetworkStateListener attached. On a non-200 status a fresh listener is attached, and its
	 * ONLINE event runs register again, retrying the whole registration.
	 */
	@Override
	public final void httpInterfaceCallback(HttpRequest2 request) {

		if ((httpClient.getStatusCode() == 200)) {

			detachOnlineListener();
			DebugLog.info("OM.PushNotification",
					"Successfully sent GCM registration id");

		} else {

			detachOnlineListener();
			onlineEventListener = new NetworkStateListener(this,
					NetworkStateEvent.class);
			EventManager.getInstance().attachListener(onlineEventListener);
			DebugLog.error("OM.PushNotification",
					"Failed to send GCM registration id");

		}

	}

	/*
	 * Initialize context and listeners.
	 */
	public final void initialize(Context context) {

		this.context = context;

		profileEventListener = new ProfileEventListener(this, GenericEvent.class);
		EventManager.getInstance().attachListener(profileEventListener);
		timerEventListener = new TimerEventListener(this, TimerEvent.class);
		EventManager.getInstance().attachListener(timerEventListener);
		statusEventListener = new StatusEventListener(this, StatusEvent.class);
		EventManager.getInstance().attachListener(statusEventListener);

	}

	/*
	 * Registers the application with GCM servers asynchronously.
	 */
	public final void register(Context context) {

		// A new HTTP client is made on each call, with this object as its callback.
		// sendRegistrationRequest uses this client, so it has to exist before the task starts.
		httpClient = new HttpInterface(this, StoragePaths.appName);

		this.context = context;

		// Clears the stored id for the current app version before the checks below.
		saveRegId("");

        boolean isValid;
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(
				context);

		if (result != ConnectionResult.SUCCESS) {

			isValid = false;
		} else {

			isValid = true;
		}

		if (isValid) {


			UserPref pref = UserPref.getInstance(context);
			int regType = pref.getAppVersion(); // To check whether the registration is stored by a previous version app
			String newPath = "";
			// When the version stored with the id differs from the installed one, the stored id is
			// treated as absent; otherwise it is read back. For example, stored 12 and installed
			// 13 give a regId of "", so the task starts.
			if ((regType != getAppVersionCode())) {
				DebugLog.info("OM.PushNotification",
						"App version changed.");



				newPath = "";

			} else {
				DebugLog.info("OM.PushNotification", "registration id"
						+ pref.getRegistrationId());
				newPath = pref.getRegistrationId();
			}

			regId = newPath;
			// If GCM registered Id doesn't exists, then register the device
			// with GCM server
			if (StringUtils.isNullOrEmpty(regId)) {
				new GcmRegisterTask(this).execute(null, null, null);
			}
		} else {
			DebugLog.info("OM.PushNotification",
					"No valid Google Play Services APK found.");
		}
	}

	/*
	 * Sends the GCM registration record to the registration server
	 */
	void sendRegistrationRequest(Map map) throws IOException {

		DebugLog.info("OM.PushNotification",
				"sendHttpRequest with GCMRegistration id");

		// The task's map supplies regId, profileId and platform. Every other value is read here
		// from preferences, resources, Build and the default Locale.
		String regId = (String) map.get("regId");
		String profileID = (String) map.get("profileId");

		String customerId = ConfigManager.getInstance(
				context).getCompanyID();

		String platform = (String) map.get("platform");

		String productVersion = (String) context
				.getString(R.string.ipass_internal_version_number);

		String model = Build.MODEL;
		String manufacturerName =  Build.MANUFACTURER;
		String osVersion =  Build.VERSION.RELEASE;
		String prodName = (String) context
				.getString(R.string.product_name);
		String lang = Locale.getDefault().toString();

		// This is the id held in preferences before the task saves the new one, so it goes out as
		// the old id. GcmJsonBuilder omits prevToken when this value is empty.
		String regToken = (String) UserPref.getInstance(
				context).getRegistrationId();
		String bundleClass = (String) context
				.getString(R.string.target_class);

		String userId = (String) UserPref.getInstance(context)
				.getUserName();

		String guid = "";

		ApplicationPrefs prefs = ApplicationPrefs.
				getInstance(context);
		guid= prefs.getGuid();


		String domain = (String) UserPref.getInstance(context).getDomain();
		String prefix = (String) UserPref.getInstance(context).getPrefix();

		GcmRegistrationInfo regInfo = new GcmRegistrationInfoBuilder(
				regId, profileID, customerId)
				.manufacturer(manufacturerName).model(model)
				.OsVersion(osVersion).bundleClass(bundleClass)
				.productVersion(productVersion).oldId(regToken)
				.userId(userId).guid(guid).language(lang)
				.platform(platform).prodName(prodName)

				.domain(domain).prefix(prefix)


				.build();

		gcmRecordBuilder = new GcmJsonBuilder(regInfo);

		String registrationJson = gcmRecordBuilder
				.getJsonGcmRecord();
		String XURL = "";

		XURL = ResourceConfig.getGcmRegistrationUrl();

		httpClient.setContentType("application/json");
		// The JSON goes to the configured registration URL. This object is the client's callback,
		// so the reply is handled in httpInterfaceCallback.
		httpClient.sendHttpRequest(XURL, 1,
				registrationJson);
	}

	/*
	 * Stores the registration ID and the app versionCode
	 */
	void saveRegId(String regId) {
		UserPref prefs = UserPref.getInstance(context);
		int appVersion = getAppVersionCode();
		prefs.storeRegistrationId(regId, appVersion);
		DebugLog.info("OM.PushNotification", "Saving regId on app version "
				+ appVersion);
	}

	/**
	 * Only ONLINE triggers a new register call; every other state is ignored.
	 */
	final void onNetworkStateChanged(NetworkStateEvent e) {

		switch (e.getState()) {
		case ONLINE:
			register(context);
			break;
		default:
			break;
		}
	}

}
