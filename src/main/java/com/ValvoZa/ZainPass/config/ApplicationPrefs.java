/*
 * Keeps the app's persistent settings in the default SharedPreferences behind a lazily created
 * singleton, plus a separate exclusivesPref file that holds a JSON array of network names. A few
 * values (activation state, simulation flags) are cached in fields when the singleton is built and
 * kept in step by their setters; the rest are read from preferences on every call. It also runs
 * client id retrieval: retrieveClientId posts a form request, httpInterfaceCallback hands a 200
 * response to ClientIdDispatcher, and parseDialerId pulls the id out of that text, while the
 * static clientIdState moves between INIT, RETRIEVING_CLIENT_ID and RECEIVED_CLIENT_ID. The RTN
 * key is stored Base64-encoded and encrypted with a SharedKeyCrypto key, whose bytes are kept
 * byte-swapped as hex under entropy_string.
 */
package com.ValvoZa.ZainPass.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.StoragePaths;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.HexCodec;
import com.ValvoZa.ZainPass.Util.SharedKeyCrypto;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.http.HttpCallback;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.http.HttpRequest2;
import com.evtavia.rtn.RTNJniHelper;
import com.evtavia.rtn.RTNMessageHeader;
import com.evtavia.rtn.RtnKey;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public final class ApplicationPrefs implements HttpCallback {



	/**
	 * Set only in getInstance, when it is still null, so the Context passed on the first call is
	 * the one every later call uses; creation is not synchronized.
	 */
	private static ApplicationPrefs instance;

	// rather call isWiFiOnly()
	private boolean wifiOnly;
	/**
	 * Persisted as SimulateWifiOnly and ORed into isWiFiOnly, so a device with telephony can still
	 * be treated as Wi-Fi only.
	 */
	private boolean simulateWifiOnly;

	// rather call isPreFroyo()
	private boolean preFroyo;
	private boolean simulateEclair;

	private boolean clientActivated;
	@SuppressWarnings({"unused"})
	private boolean configUpdated;

	private int appDataVersion;
	/**
	 * Cached copy of activated_state: 0 not activated, 1 default, 2 complete, as named by
	 * getAppActivatedStateString; getClientID branches on 1 and 2.
	 */
	private int activatedState;

	/**
	 * Created on the first retrieveClientId call with this object as its callback, then reused;
	 * httpInterfaceCallback reads the status and body from it.
	 */
	HttpInterface httpClient;

	private static ClientIdDispatcher dispatcher = null;

	/**
	 * Static, so it is shared by all callers; retrieveClientId moves it to RETRIEVING_CLIENT_ID,
	 * and httpInterfaceCallback or parseDialerId move it back to INIT or on to RECEIVED_CLIENT_ID.
	 */
	static 	ClientIdState clientIdState = ClientIdState.INIT;
	Context context;



	
	/**
	 * Creates the dispatcher once; the first caller's context is the one kept, because
	 * ClientIdDispatcher stores it in a static field set by its constructor.
	 */
	private static ClientIdDispatcher getDispatcher(Context ctx) {
		if (dispatcher == null)
			dispatcher = new ClientIdDispatcher(ctx);
		return dispatcher;
	}
	
	/**
	 * Builds one boolean key per cap, so nCap 80 gives UsageCapWarned80 and each cap's warning
	 * flag is stored separately.
	 */
	private static String usageCapWarnedKey(int nCap) {
		return String.format("UsageCapWarned%d", nCap);
	}

	// Stores the received dialer id as client id
	static void saveClientId(Context ctx, String clientId) {
		// Writes the same dialerId key that getClientID, getValidClientId and isDefaultClientId
		// read, replacing the 00000 default they treat as no id.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		editor.putString("dialerId", clientId);
		editor.commit();
	}

	// Requests the dialer id from the server unless a request is running or the id was received
	static void retrieveClientId(ApplicationPrefs prefs) {
		// Takes the instance's monitor, the same one httpInterfaceCallback takes, so the state
		// check and the start of a request cannot interleave with a response being handled. A
		// request is sent only from INIT; while one is in flight or an id has been received, the
		// call just logs the state.
		synchronized (prefs) {
			if (clientIdState != ClientIdState.RETRIEVING_CLIENT_ID && clientIdState != ClientIdState.RECEIVED_CLIENT_ID) {
				clientIdState = ClientIdState.RETRIEVING_CLIENT_ID;
				String dialerIdUrl = ConfigManager.getInstance(prefs.context).getDialerIdUrl();
				if (!StringUtils.isNullOrEmpty(dialerIdUrl)) {
					if (prefs.httpClient == null) {
						prefs.httpClient = new HttpInterface(prefs, StoragePaths.appName);
					}
					HttpInterface client = prefs.httpClient;
					client.setContentType("application/x-www-form-urlencoded");
					// Sends profileid=<profile id> form-encoded; the answer is expected through
					// httpInterfaceCallback, since this object was given to HttpInterface as its
					// callback.
					client.sendHttpRequest(dialerIdUrl, 1, String.format("profileid=%s", ConfigManager.getInstance(prefs.context).getProfileID()));
				} else {
					DebugLog.e("OM.ApplicationPrefs", "invalid dialer id URL");
					// Back to INIT so a later call can try again once a URL is configured.
					clientIdState = ClientIdState.INIT;
				}
			} else {
				DebugLog.i("OM.ApplicationPrefs", "state: " + clientIdState.toString());
			}
		}
	}

	/**
	 * Exchanges bytes 0 and 5 in place and returns the same array; applying it twice restores the
	 * original order, which is how getRTNKey undoes the swap that setRTNKey stores. Arrays shorter
	 * than six bytes throw.
	 */
	private static byte[] swapKeyBytes(byte[] rttkey)
	{
		byte b;
		b = rttkey[5];
		rttkey[5] = rttkey[0];
		rttkey[0] = b;

		return rttkey;

	}
	
	/**
	 * The device counts as Wi-Fi only when all three hold: the network type is unknown, there is
	 * no device id and the phone type is none. preFroyo comes from the running SDK level, and both
	 * values stay fixed for the life of the singleton.
	 */
	private ApplicationPrefs(Context context) {
		this.context = context;

		TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		int netType = telephonyManager.getNetworkType();
		int phoneType = telephonyManager.getPhoneType();
		String deviceId = telephonyManager.getDeviceId();
		DebugLog.i("OM.ApplicationPrefs", String.format("networkType=%d phoneType=%d deviceId=%s", netType, phoneType, deviceId));
		this.wifiOnly = netType== TelephonyManager.NETWORK_TYPE_UNKNOWN && StringUtils.isNullOrEmpty(deviceId) && phoneType==TelephonyManager.PHONE_TYPE_NONE;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			preFroyo = true;
		else
			preFroyo = false;

	}	
	
	/**
	 * Returns everything after the first dialer_id= with newlines removed, and marks the id as
	 * received; data without the marker, or empty data, returns null and resets to INIT so
	 * retrieval can start again. For example, status=ok\ndialer_id=12345\n yields 12345.
	 */
	static String parseDialerId(String data) {
				
		String clientId = null; 
		// This locks on the class, not on prefs, so the state write here is not guarded
		// by the lock that retrieveClientId uses.
		synchronized (ApplicationPrefs.class) {
			if (!StringUtils.isNullOrEmpty(data)) {
				int index = data.indexOf("dialer_id=");
				if (index >= 0) {
					// The offset 10 is the length of dialer_id=, so the substring starts right
					// after the marker.
					clientId = data.substring(index + 10, data.length()).replaceAll("\n", "");
					clientIdState = ClientIdState.RECEIVED_CLIENT_ID;
				} else {
					clientIdState = ClientIdState.INIT;
				}
			} else {
				DebugLog.i("OM.ApplicationPrefs", "empty response data while parsing dialer id");
				clientIdState = ClientIdState.INIT;
			}
		}
		return clientId;
		
	}

	/**
	 * Maps 0, 1 and 2 to their names; any other value, such as -1 or 3, gives ?.
	 */
	public static String getAppActivatedStateString(int state) {
		String[] states = { "NOT_ACTIVATED", "ACTIVATED_DEFAULT", "ACTIVATED_COMPLETE" };
		String rv = "?";
		if (state >= 0 && state < states.length)
			rv = states[state];
		return rv;
	}
	
	/**
	 * The activation state, activation flag, data version and simulation flags are read from
	 * preferences only here; edits made later other than through the matching setters do not reach
	 * the cached fields.
	 */
	public static ApplicationPrefs getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			instance = new ApplicationPrefs(context);
			instance.simulateEclair = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SimulateEclair", false);
			instance.simulateWifiOnly = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SimulateWifiOnly", false);
			instance.clientActivated = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("client_activated", false);
			instance.configUpdated = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("config_updated", false);
			instance.appDataVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt("app_data_version", 0);
			instance.activatedState = PreferenceManager.getDefaultSharedPreferences(context).getInt("activated_state", 0);
			return instance;
		}
	}


	/**
	 * Parses the stored array, skips the write when a case-insensitive match already exists,
	 * otherwise appends ssid and commits. A stored value that does not parse is logged and left
	 * unchanged.
	 */
	public final void appendExclusiveNetwork(String ssid) {
		DebugLog.ui("OM.ApplicationPrefs", "appendExclusiveNetwork(" + ssid + ")");
		
		SharedPreferences exclusiveshared = context.getSharedPreferences("exclusivesPref", Activity.MODE_PRIVATE);
		String id = exclusiveshared.getString("exclusiveNetworks", "[]");

		try {
			JSONArray exlist = new JSONArray(id);

			for (int index = 0; index < exlist.length(); index++) {
				if (exlist.getString(index).equalsIgnoreCase(ssid)) // already in list.
					return;
			}
			exlist.put(ssid);

			SharedPreferences.Editor editor = exclusiveshared.edit();
			editor.putString("exclusiveNetworks", exlist.toString());
			DebugLog.ui("OM.ApplicationPrefs", "exclusivelist: " + exlist.toString());
			editor.commit();
		} catch (JSONException e) {
			DebugLog.e("OM.ApplicationPrefs", "appendExclusiveNetwork exception to parse");
		}

	}
	
	/**
	 * Stores an empty array rather than removing the key, which reads the same as the [] default
	 * the readers use.
	 */
	public final void cleanExclusiveNetwork() {
		DebugLog.ui("OM.ApplicationPrefs", "cleanExclusiveNetwork()");
		
		SharedPreferences exclusiveshared = context.getSharedPreferences("exclusivesPref", Activity.MODE_PRIVATE);		

		SharedPreferences.Editor editor = exclusiveshared.edit();
		editor.putString("exclusiveNetworks", "[]");

		editor.commit();

	}

	/**
	 * Clears only the default preferences; exclusivesPref and the fields cached by getInstance
	 * keep their values.
	 */
	public final void clearPrefs() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Copies the stored names into a list, finds the first case-insensitive match and removes that
	 * stored spelling, so one entry is deleted per call. With no match nothing is written.
	 */
	public final void deleteExclusiveNetworks(String ssid) {
		DebugLog.ui("OM.ApplicationPrefs", "deleteExclusiveNetworks(" + ssid + ")");

		List<String> list = new ArrayList<String>();
		boolean found = false;
		String del = null;
		
		
		SharedPreferences exclusiveshared = context.getSharedPreferences("exclusivesPref", Activity.MODE_PRIVATE);
		String id = exclusiveshared.getString("exclusiveNetworks", "[]");

		try {
			JSONArray exlist = new JSONArray(id);

			for (int index = 0; index < exlist.length(); index++) {
				list.add(exlist.getString(index));
			}

			for (int index = 0; index < exlist.length(); index++) {
				del = exlist.getString(index);
				// Delete if SSID match.
				if (del.equalsIgnoreCase(ssid)) {
					found = true;
					break;
				}
			}	
			if (!found)
				return;
			else 
				list.remove(del);
			
			SharedPreferences.Editor editor = exclusiveshared.edit();
			editor.putString("exclusiveNetworks", list.toString());
			DebugLog.ui("OM.ApplicationPrefs", "exclusivelist: " + list.toString());
			editor.commit();
		} catch (JSONException e) {
			DebugLog.e("OM.ApplicationPrefs", "deleteExclusiveNetworks exception to parse");
		}

	}	
	
	public final void enableAccountSettings(boolean enable){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("show_account_settings", enable);
		editor.commit();
	}

	/**
	 * Uses the same case-insensitive comparison as appendExclusiveNetwork; a parse failure counts
	 * as not found.
	 */
	public final boolean foundInExclusivesPref(String ssid) {
		SharedPreferences exclusiveshared = context.getSharedPreferences("exclusivesPref", Activity.MODE_PRIVATE);
		String id = exclusiveshared.getString("exclusiveNetworks", "[]");

		try {
			JSONArray exlist = new JSONArray(id);
			for (int index = 0; index < exlist.length(); index++) {
				if (exlist.getString(index).equalsIgnoreCase(ssid)) // already in list.
					return true;
			}
		} catch (JSONException e) {
			DebugLog.e("OM.ApplicationPrefs", "foundInExclusivesPref exception to parse");
		}
		return false;
	}	
	
	public final int getAppActivatedState() {
		return activatedState;
	}

	@Deprecated
	public final int getAppDataVersionCode() {
		return appDataVersion;
	}

	public final int getClientBaseVersion() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("client_base_version", 0);
	}	
	/**
	 * Returns the stored dialer id, except that state 1 returns the install GUID instead. When the
	 * state is 2 and only the 00000 default is stored, it posts an empty message to
	 * ClientIdDispatcher and still returns 00000 for this call.
	 */
	public final String getClientID() {
		String id = PreferenceManager.getDefaultSharedPreferences(context).getString("dialerId", "00000");
		int state = getAppActivatedState();
		if (isDefaultClientId() && 2 == state) {
			// try to update it...
			ApplicationPrefs.getDispatcher(context);
			ClientIdDispatcher.postEmptyMessage();
		} else if (state == 1) {
			id = getGuid();
		}
		return id;
	}

	/**
	 * Generates a random UUID on first use and persists it under GUID, so later calls return the
	 * same value until the preferences are cleared.
	 */
	public final String getGuid()
	{
		SharedPreferences guidpref = PreferenceManager.getDefaultSharedPreferences(context);
		String uuid = guidpref.getString("GUID", null);
		
		if (uuid == null)
		{
			uuid = UUID.randomUUID().toString();
		
			SharedPreferences.Editor guid_editor = guidpref.edit();
			guid_editor.putString("GUID", uuid);
			guid_editor.commit();		
			
			DebugLog.i("OM.ApplicationPrefs","InstallID= ", uuid);
		}
		return uuid;
	}

	public final String getHSFGoogleAPIKey() {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("hsf_google_api_key", "");
	}
		
	public final String getLastBundleExtracted()
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getString("last_bundle_extracted", "");
	}
	public final String getLastOnNetSentCal() {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("last_onnet_sent_cal", "new");
	}
	/**
	 * Returns an empty string when lastupdate was never set (0); otherwise it formats the stored
	 * epoch milliseconds as MM/dd/yyyy HH:mm:ss in GMT, whatever the device time zone.
	 */
	public final String getLastProfileUpdate() {
		String update = "";
		if (getLastUpdate() == 0) {
			update = "";
		} else {
			Date lastUpdate = new Date(getLastUpdate());
			SimpleDateFormat timestamp = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			timestamp.setTimeZone(TimeZone.getTimeZone("GMT"));
			lastUpdate.toGMTString();
			update = timestamp.format(lastUpdate);
		}
		return update;
	}


	public final long getLastUpdate()
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("lastupdate", 0);
	}
	public final int getOnNetCounter(boolean ok) {
		String key = ok ? "onnet_success_counter" : "onnet_failure_counter";
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
	}

	public final String getOnNetMacAddrs(boolean ok) {
		String key = ok ? "onnet_success_mac_addrs" : "onnet_failure_mac_addrs";
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	/**
	 * With no stored key, returns null. A key without entropy_string was stored unencrypted and is
	 * only Base64-decoded. With both present, the hex entropy is decoded, bytes 0 and 5 are
	 * swapped back, and the result keys the decryption; if SharedKeyCrypto yields no secret key,
	 * null is returned.
	 */
	public final RtnKey getRTNKey()
	{
		RtnKey rtnKey = null;
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String rttkey = pref.getString("rtn_key", null);
		String entropystr = pref.getString("entropy_string", null);

		if (rttkey == null || entropystr == null) {
			if (rttkey != null) { // unencrypted key
				byte [] rttkeybin = Base64.decode(rttkey, Base64.DEFAULT);
				rtnKey = new RtnKey(rttkeybin);
			}				
		
			return rtnKey;
		}	

		byte [] entropy = HexCodec.decode(entropystr);

		SharedKeyCrypto sharedKeyCrypto = new SharedKeyCrypto(swapKeyBytes(entropy));	
		if (sharedKeyCrypto.getSecretKey() != null) {			

			byte [] rttkeybin = Base64.decode(rttkey, Base64.DEFAULT);
			rttkeybin = sharedKeyCrypto.decrypt(rttkeybin);
		
			rtnKey = new RtnKey(rttkeybin);
		}
		return rtnKey;
	}


	public final RTNMessageHeader getRTNKeyHeader()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String meta = pref.getString("rtn_key_meta", "");
		// When saveRTNKeyHeader has never run, the defaults (empty meta, counter 0) are passed on.
		int counter =	pref.getInt("rtn_key_dialercounter", 0);
		
		return RTNJniHelper.createRTNMessageHeader(meta, counter, true);
	}
	

	public final int getStoredAppVersionCode() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("AppVersionCode", 0);
	}

	/**
	 * Increments the persisted counter and returns the new value, so the first call returns 1 and
	 * each later call one more.
	 */
	public final long getSuffix() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		long suffix = PreferenceManager.getDefaultSharedPreferences(context).getLong("8021x_cert_suffix", 0L);
		editor.putLong("8021x_cert_suffix", ++suffix);
		editor.commit();
		return suffix;
	}
	
	/**
	 * Does the same lookup as isDefaultClientId but maps the 00000 default to null, so callers can
	 * test for absence.
	 */
	public final String getValidClientId() {
		String id = PreferenceManager.getDefaultSharedPreferences(context).getString("dialerId", "00000");
		if (id.equals("00000")) {
			DebugLog.i("OM.ApplicationPrefs", "client id not available");
			id = null;
		}
		return id;
	}

	public final boolean getWarned(int nCap) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(usageCapWarnedKey(nCap), false);
	}

	@Override
	// Handles the response of the dialer id request
	public final void httpInterfaceCallback(HttpRequest2 har) {
		// Determine if a client id is retrieved
		// Enter MUTEX
		synchronized (this) {
		
			// The status and body come from httpClient, not from the har argument.
			int responseCode = httpClient.getStatusCode();
			DebugLog.i("OM.ApplicationPrefs", "received response code: " + responseCode);
			
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				// A 200 that arrives when no request is pending is ignored and leaves the state as
				// it is.
				if (clientIdState == ClientIdState.RETRIEVING_CLIENT_ID) {
					
					// hand the response string to ClientIdDispatcher
					// by sending a message
					String dialerData = httpClient.getResponseData();
					Message msg = new Message();
					// Message code 2 carries the body under dialer_data_key; code 1 is the empty
					// message that getClientID posts.
					msg.what = 2;
										
					Bundle bundle = new Bundle();
					bundle.putString("dialer_data_key", dialerData);
					msg.setData(bundle);
					
					ApplicationPrefs.getDispatcher(context); 
					ClientIdDispatcher.postMessage(msg);
				}
				break;
			default:
				// Any non-200 status resets to INIT, so the next retrieveClientId call sends a new
				// request.
				clientIdState = ClientIdState.INIT;
				break;
			}
			// Leave MUTEX
		}
	}

	/**
	 * Defaults to true, so account settings show until enableAccountSettings(false) is called.
	 */
	public final boolean isAccountSettingsEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_account_settings", true);
	}
	public final boolean isClientActivated() {
		return clientActivated;
	}

	// This is used to perform database cleanup maintenance            
	public final boolean isDbMaintenanceRequired() {
                // On the first call no timestamp exists, so the current time is stored and false
                // is returned. After that, maintenance is due once more than 86,400,000 ms (24
                // hours) have passed; for example, a timestamp 90,000,000 ms old gives true.
                // Reading does not move the timestamp; only setLastDbMaintenanceTs does.
                long lastTs = PreferenceManager.getDefaultSharedPreferences(context).getLong("last_db_maintenance_ts", 0);
                if (0 == lastTs)
                        setLastDbMaintenanceTs();

                return (lastTs > 0) ? ((System.currentTimeMillis() - lastTs) > 86400000) : false;
        }

	public final boolean isDefaultBundle() {
		return context.getResources().getBoolean(R.bool.default_bundle);
	}


	/**
	 * True when dialerId is absent or still holds the 00000 default.
	 */
	public final boolean isDefaultClientId() {
		boolean result = true;
		String id = PreferenceManager.getDefaultSharedPreferences(context).getString("dialerId", "00000");
		if (id.equals("00000")) {
			DebugLog.i("OM.ApplicationPrefs", "client id not available");
		} else {
			result = false;
		}
		return result;
	}

	public final boolean isFirstLaunch()	{
		return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("FirstLaunchDone", false);
	}

	public final boolean isPreFroyo() {
		return preFroyo || simulateEclair;
	}

	public final boolean isWiFiOnly() {
		return wifiOnly || simulateWifiOnly;
	}

	public final void removeOnNetMacAddrs(boolean ok) {
		String key = ok ? "onnet_success_mac_addrs" : "onnet_failure_mac_addrs";
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.remove(key);
		editor.commit();		
	}
		
	/**
	 * Returns a new list on each call; if the stored value does not parse as an array, the list
	 * comes back empty.
	 */
	public final List<String> retriveExclusiveNetworks() {
		DebugLog.ui("OM.ApplicationPrefs", "retriveExclusiveNetworks()");
		
		List<String> list = new ArrayList<String>();
		SharedPreferences exclusiveshared = context.getSharedPreferences("exclusivesPref", Activity.MODE_PRIVATE);
		String id = exclusiveshared.getString("exclusiveNetworks", "[]");

		try {
			JSONArray exlist = new JSONArray(id);

			for (int index = 0; index < exlist.length(); index++) {
				list.add(exlist.getString(index));
			}

		} catch (JSONException e) {
			DebugLog.e("OM.ApplicationPrefs", "retriveExclusiveNetwork exception to parse");
		}
		DebugLog.ui("OM.ApplicationPrefs", "exclusivelist: " + list.toString());
		
		return list;		
	}
	
	/**
	 * A null header is ignored; otherwise meta and counter are written together in one commit, and
	 * getRTNKeyHeader reads them back.
	 */
	public final void saveRTNKeyHeader(RTNMessageHeader header)	{
		if (header != null) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("rtn_key_meta", header.getMeta());
			editor.putInt("rtn_key_dialercounter", header.getDialserCounter());
			editor.commit();				
		}	
	}
	
	/**
	 * Updates the cached field and the preference together; the value is not range-checked, so an
	 * out-of-range state is stored and logged as ?.
	 */
	public final void setActivatedState(int state) {
		DebugLog.i("OM.ApplicationPrefs", "setActivatedState=" + ApplicationPrefs.getAppActivatedStateString(state));
		activatedState = state;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("activated_state", state);
		editor.commit();
	}	

	public final void setClientBaseVersion(int version) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("client_base_version", version);
		editor.commit();		
	}	
	
	public final void setFirstLaunchDone()	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("FirstLaunchDone", true);
		editor.commit();
	}

	public final void setHSFGoogleAPIKey(String key) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("hsf_google_api_key", key);
		editor.commit();
	}

	public final void setLastBundleExtracted(String bundleName)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("last_bundle_extracted", bundleName);
		editor.commit();
		DebugLog.i("OM.ApplicationPrefs", "setLastBundleExtracted: "+bundleName);
	}

        // This is used to perform database cleanup maintenance            
        public final void setLastDbMaintenanceTs() {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putLong("last_db_maintenance_ts", System.currentTimeMillis());
                editor.commit();
        }
	
	public final void setLastOnNetSentCal(String cal) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("last_onnet_sent_cal", cal);
		editor.commit();
	}

	public final void setLastUpdate()
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong("lastupdate", System.currentTimeMillis());
		editor.commit();				
	}

	public final void setOnNetCounter(boolean ok, int counter) {
		String key = ok ? "onnet_success_counter" : "onnet_failure_counter";
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(key, counter);
		editor.commit();
	}

	public final void setOnNetMacAddrs(boolean ok, String addrs) {
		String key = ok ? "onnet_success_mac_addrs" : "onnet_failure_mac_addrs";
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(key, addrs);
		editor.commit();		
	}

	/**
	 * Null is ignored. The key is encrypted with a SharedKeyCrypto built from the stored entropy,
	 * or a fresh one when none exists. On success, one commit stores the ciphertext as Base64 and
	 * the secret key, with bytes 0 and 5 swapped, as hex entropy_string. Without a secret key, the
	 * raw key is stored Base64-encoded.
	 */
	public final void setRTNKey(RtnKey key) {

		if(key == null) {
			return; // cannot store null key
		} else {

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			String entropystr = pref.getString("entropy_string", null);

			SharedKeyCrypto sharedKeyCrypto;
			if (entropystr == null) {
				sharedKeyCrypto = new SharedKeyCrypto();

			} else {
				byte [] entropy = HexCodec.decode(entropystr);

				sharedKeyCrypto = new SharedKeyCrypto(entropy);
			}

			byte [] rttkey = null;
			if (sharedKeyCrypto.getSecretKey() != null) {
				rttkey = sharedKeyCrypto.encrypt(key.getRTNKey());
			}

			SharedPreferences.Editor editor = pref.edit();
			if (rttkey != null) {
				String rttkeystr = Base64.encodeToString(rttkey, Base64.DEFAULT);

				// every time we store new value of rtnkey, also ovewrride this value
				entropystr = HexCodec.encode(swapKeyBytes(sharedKeyCrypto.getSecretKey()));
				editor.putString("entropy_string", entropystr);
				editor.putString("rtn_key", rttkeystr);
				editor.commit();
			} else {
				DebugLog.e("OM.ApplicationPrefs", "failed to generate encryption key");
				String rttkeystr = Base64.encodeToString(key.getRTNKey(), Base64.DEFAULT);
				editor.putString("rtn_key", rttkeystr); // store unencrypted key
				editor.commit();
			}
		}

        }

	public final void setWarned(int nCap, boolean warned) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(usageCapWarnedKey(nCap), warned);
		editor.commit();
	}

	/**
	 * Updates the cached flags and persists them, so getInstance restores them on the next start.
	 */
	public final void simulate(boolean wifiOnly, boolean eclair) {
		this.simulateWifiOnly = wifiOnly;
		this.simulateEclair = eclair;

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("SimulateWifiOnly", wifiOnly);
		editor.putBoolean("SimulateEclair", eclair);
		editor.commit();
	}

	public final void storeCurrentAppVersionCode()	{
		SharedPreferences.Editor editor;
		// Requires the application context to be an App, since the version code comes from
		// App.getVersionCode.
		int code = ((App)App.getContext()).getVersionCode();
		editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("AppVersionCode", code);
		editor.commit();
	}

	@Override
	public final String toString() {
		// getGuid may create and persist a GUID as a side effect of formatting.
		return String.format("### ApplicationPrefs\nActivatedState=%s Guid=%s DefaultBundle=%s\n", getAppActivatedStateString(getAppActivatedState()), getGuid(), isDefaultBundle());
	}
}
