/*
 * Decides after each Wi-Fi scan whether to connect automatically and to which network.
 * updateScanList hands the results to the ranker and picks a mode. Normal mode needs the screen
 * on, admin auto-connect on and no connection. Forced mode needs no connection plus either a dark
 * screen, or a screen turned on long after the last scan with admin auto-connect off. Each
 * connectable network is then ranked and the best one kept by isBetterCandidate. Unless
 * authorization was rejected, the user's credentials and the mode go to the connection manager and
 * a connection is requested. onScreenStateChanged shares lastScanTime and
 * screenOnForcedAutoConnect with the scan path.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.content.Context;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Update.AuthorizationManager;
import com.ValvoZa.ZainPass.Update.AuthorizationResult;
import com.ValvoZa.ZainPass.Util.CredentialHelper;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.UserPref;

import java.util.List;

public final class AutoConnectMgr {
	/**
	 * Keeps ranking state across scans; it receives every scan and connection event and is flushed
	 * when Wi-Fi turns on.
	 */
	private AutoConnectManager autoConnectRanker;
	Context context;
	private ConnectionManager wifiManager;
	private boolean autoConnectEligible;
	private boolean candidateFound;
	private UserPref prefs;
	private ScreenTracker screenHandler;
	/**
	 * Set when the screen turns on more than maxInterscanInterval after the last scan; the forced
	 * branch of updateScanList clears it, so it affects one scan only.
	 */
	private boolean screenOnForcedAutoConnect;
	private long maxInterscanInterval;
	static String TAG = "OM.AutoConnectMgr";
	/**
	 * Starts at construction and is refreshed at the end of every updateScanList, whether or not a
	 * connection was tried.
	 */
	private long lastScanTime = System.currentTimeMillis();
	/**
	 * Set in updateScanList: whether the current scan result leads to a normal
	 * or a forced auto-connect.
	 */
	boolean autoConnectEnabled = false;
	/**
	 * The two flags are set in exclusive branches, so at most one is true after a scan;
	 * disconneced clears both.
	 */
	boolean forcedAutoConnect = false;
	private String prefValue;

	/**
	 * Ranks of 1 or less never win, even against no candidate. A higher rank wins; on equal rank
	 * the lower priority value wins; on equal priority the higher signalLevel wins; a full tie
	 * keeps tempBest. For example, against rank 3 priority 2, a rank 3 priority 1 network wins and
	 * a rank 2 network loses whatever its priority.
	 */
	private static boolean isBetterCandidate(WifiNetwork newCandidate, WifiNetwork tempBest) {
		boolean better = false;

		// newCandidate.getRank() < 2 - never a better candidate.
		if (newCandidate.getRank() > 1) {
			if (tempBest == null)
				better = true;
			// connection scores are used first
			else if (newCandidate.getRank() > tempBest.getRank())
				better = true;
			else if (newCandidate.getRank() < tempBest.getRank())
				better = false;

			// same rank as candidate
			// selection is based on priority of profile (lower value wins).
			else if (newCandidate.getRank() == tempBest.getRank() && newCandidate.currentRecord.getPriority() < tempBest.currentRecord.getPriority())
				better = true;
			else if (newCandidate.getRank() == tempBest.getRank() && newCandidate.currentRecord.getPriority() > tempBest.currentRecord.getPriority())
				better = false;
			else if (newCandidate.getRank() == tempBest.getRank() && newCandidate.currentRecord.getPriority() == tempBest.currentRecord.getPriority() && newCandidate.signalLevel > tempBest.signalLevel)
				better = true;
		}

		return better;
	}

	public AutoConnectMgr(Context context, ConnectionManager wifiConnectionMgr, UserPref userPrefs) {
		this.context = context;
		// pool min timer in local variables.
		int interval = context.getResources().getInteger(R.integer.relocation_interval) * 1000;
		// Intervals and dwell times are scaled by 1000 here and in maxInterscanInterval; the two
		// signal levels pass unscaled.
		int msSuspendInterval = context.getResources().getInteger(R.integer.suspend_interval) * 1000;
		int minFacSignal = context.getResources().getInteger(R.integer.min_fac_signal_level);
		int minAcSignal = context.getResources().getInteger(R.integer.min_ac_signal_level);
		int minFacDwell = context.getResources().getInteger(R.integer.min_fac_dwell) * 1000;
		int minAcDwell = context.getResources().getInteger(R.integer.min_ac_dwell) * 1000;

		wifiManager = wifiConnectionMgr;
		prefs = userPrefs;
		autoConnectRanker = new AutoConnectManager(this, interval, msSuspendInterval, minAcSignal, minAcDwell, minFacSignal, minFacDwell);
		screenHandler = new ScreenTracker(this, (byte) 0);
		maxInterscanInterval = context.getResources().getInteger(R.integer.max_interscan_interval) * 1000;
	}

	public final void disconneced() {
		DebugLog.i(TAG, "disconnected from auto connect and the connection mode now is " + ConnectionManager.getInstance(context).getConnectMode());
		forcedAutoConnect = false;
		autoConnectEnabled = false;
	}

	/**
	 * The tracker is updated first. Then, for example, with maxInterscanInterval at 600000 and the
	 * last scan 900000 ms ago, the forced screen-on flag is set; turning the screen off leaves the
	 * flag as it was.
	 */
	public final void onScreenStateChanged(boolean isScreenOn) {
		screenHandler.onScreenStateChanged(isScreenOn);

		if (isScreenOn) {
			long timeSinceScan = System.currentTimeMillis() - lastScanTime;
			screenOnForcedAutoConnect = timeSinceScan > maxInterscanInterval;
			DebugLog.i(TAG, "mScreenOnForcedAutoConnect: " + (screenOnForcedAutoConnect ? "enabled" : "disabled"));
		}
	}

	/**
	 * Only enabling Wi-Fi flushes the ranker; disabling does nothing here.
	 */
	public final void onWifiStateChange(boolean wifiEnabled) {
		if (wifiEnabled) {
			autoConnectRanker.flush();
		}
	}

	public final void recordConnectionEvent(WifiNetwork scanResult, ConnectionAction action) {
		autoConnectRanker.recordConnectionEvent(scanResult, action);
	}

	@Override
	public final String toString() {
		return autoConnectRanker.toString() + String.format("mScreenOnForcedAutoConnect=%s\n", screenOnForcedAutoConnect);
	}

	/**
	 * The list must hold WifiNetwork objects; the unchecked cast below does not check the
	 * elements.
	 */
	@SuppressWarnings("rawtypes")
	public final void updateScanList(List scanResultsList) {
		// Both mode flags are reset first so they describe only this scan.
		boolean adminControlledAutoConnectEnabled = ConfigManager.getInstance(context).isAutoConnect();

		// Set initial values to false, will be set to true/false when
		// needed in the below if else condition.
		autoConnectEnabled = false;
		forcedAutoConnect = false;

		@SuppressWarnings("unchecked")
		List<WifiNetwork> scanResults = scanResultsList;
		// The ranker sees every scan, including those where no connection is attempted.
		autoConnectRanker.onScanResultAvailable(scanResults);

		// Example: with the screen on, admin auto-connect off, screenOnForcedAutoConnect set and
		// no connection, forced mode is chosen and the flag cleared. With admin and screen on but
		// already connected, the first branch fails and forced mode then depends on the tracker
		// reporting dark.
		if (screenHandler.isScreenOn() && adminControlledAutoConnectEnabled && !wifiManager.isWifiConnectedOrConnecting()) {
			// Normal auto-connect flag is set, when screen is on and admin
			// enabled auto-connect and device is not connected yet.
			autoConnectEnabled = true;
		} else if (screenHandler.isDark() || (!adminControlledAutoConnectEnabled && screenHandler.isScreenOn() && screenOnForcedAutoConnect)) {
			// if screen is off (or) screen came on after more than the max
			// interscan interval and admin enabled auto-control is turned off
			// then forced autoconnect flag is set.
			if (!wifiManager.isWifiConnectedOrConnecting()) {
				forcedAutoConnect = true;
			}
			// Cleared even when already connected, so a screen-on trigger is spent on one scan.
			screenOnForcedAutoConnect = false;
		}

		if (autoConnectEnabled || forcedAutoConnect) {
			// Read once per scan and passed to every isAutoConnectable check.
			boolean credsKnown = CredentialHelper.areCredentialsSet(context);
			WifiNetwork bestCandidate = null;
			// Reset per scan; these two only shape the summary log.
			candidateFound = false;
			autoConnectEligible = false;

			for (WifiNetwork network : scanResults) {
				// Determines if NW is autoconnectable.
				if (autoConnectRanker.isAutoConnectable(network, credsKnown, forcedAutoConnect)) {
					// If forcedAutoConnect is enabled, then continue without
					// checking the below logic.
					if (!forcedAutoConnect && ConfigManager.getInstance(context).isDirAutoConnectDefined(network)) {
						// Marks that some candidate carried a directory setting; candidateFound
						// marks that such a setting was enabled, and only those directory networks
						// are ranked.
						autoConnectEligible = true;
						/*
						 * Rank only if the directory enables auto-connect for
						 * this network.
						 */
						if (ConfigManager.getInstance(context).isAutoConnectEnabledinDir(network)) {
							candidateFound = true;
							autoConnectRanker.rankNetwork(network);
							if (isBetterCandidate(network, bestCandidate)) {
								bestCandidate = network;
							}
						}
					} else {
						// In forced mode, or for a network without a directory setting, ranking is
						// unconditional.
						autoConnectRanker.rankNetwork(network);
						if (isBetterCandidate(network, bestCandidate)) {
							bestCandidate = network;
						}
					}

					// Logged for every auto-connectable network, including ones the directory left
					// unranked.
					DebugLog.i(TAG, String.format("candidate: %s " + "rank=%d priority=%d sig=%d ", network.ssid, network.getRank(),
							network.currentRecord.getPriority(), network.signalLevel));
				}
			}

			// With no candidate, nothing is attempted or summarized.
			if (bestCandidate != null) {
				if (autoConnectEnabled) {
					DebugLog.i(TAG, "mode: user-enabled");
				} else {
					DebugLog.i(TAG, "mode: offload");

				}
				// A rejected authorization blocks the connection, but the summary below is still
				// logged.
				if (AuthorizationManager.getInstance().getAuthorizationResult() == AuthorizationResult.Rejected) {
					DebugLog.d(TAG, "authorization failed, no autoconnect");
				} else {

					DebugLog.i(TAG, String.format("initiating auto-connect to %s rank=%d", bestCandidate, bestCandidate.getRank()));

					// Get username and password ready.
					UserPref userPref = UserPref.getInstance(context);
					String authPrefix = userPref.getPrefix();
					// The user's stored prefix wins; the customer prefix from the configuration
					// fills in when it is null or empty.
					if (StringUtils.isNullOrEmpty(authPrefix)) {
						authPrefix = ConfigManager.getInstance(context).getCustomerAuthPrefix();
					}
					// Prefix and suffix come from the chosen network's record; the remaining
					// credentials come from user preferences.
					wifiManager.setUserCreds(bestCandidate.currentRecord.getPrefix(), bestCandidate.currentRecord.getSuffix(), authPrefix,
							userPref.getUserName(), userPref.getDomain(), userPref.getPassword());
					/**
					 * Print log information when this method is called, signal
					 * that we start auto-connect procedure.
					 */
					DebugLog.i(TAG, "autoConnect initiating connection");
					ConnectionMode connMode = ConnectionMode.UNINITIALIZED;
					if (autoConnectEnabled) {
						connMode = ConnectionMode.AUTO_CONN;
					} else if (forcedAutoConnect) {
						connMode = ConnectionMode.FORCED_CONN;
					} else {
						DebugLog.d(TAG, "Something is wrong, mAutoConnect and mForcedAutoConnect" + " are false and still going for auto-connect");
					}
					DebugLog.d(TAG, String.format("setting ConMode=%s from AutoConnectMgr" + " into ConnectionMgr", ConnectionMode.AUTO_CONN.toString()));
					wifiManager.setConnectMode(connMode);
					wifiManager.connectRequest(bestCandidate);
				}
				// Print log message describing why autoconnect was automatic + autoconnect parameters 
				if (UserPref.getInstance(context).autoConnectPrefExists()) {
					// prefValue holds "true" or "false" from the user preference, or a placeholder
					// when none is stored; the eligibility column shows candidateFound only when a
					// directory setting was seen.
					prefValue = String.valueOf(UserPref.getInstance(context).isAutoconnect());
				} else {
					prefValue = "no user prev set";
				}
				DebugLog.i(TAG, String.format("ssid=%s AND " + "Admin Enabled Autoconnect Control=%s AND " + "Admin Enabled autoconnect=%s AND "
						+ "user pref auto-connect=%s AND " + "forced auto connect=%s AND " + "autoconnect eligible=%s", bestCandidate.ssid,
						ConfigManager.getInstance(context).isAdminControlledAutoConnect(), ConfigManager.getInstance(context).isDirAutoConnectEnabled(),
						prefValue,
						forcedAutoConnect, autoConnectEligible ? String.valueOf(candidateFound) : "no auto connect eligible param set"));
			}
		}
		// onScreenStateChanged measures the screen-off gap from this time.
		lastScanTime = System.currentTimeMillis();
	}

}
