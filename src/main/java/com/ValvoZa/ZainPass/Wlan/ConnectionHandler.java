/*
 * Runs ConnectionManager work on the handler's thread, chosen by message code: connection tests,
 * login, periodic traffic counter polling, removal of expired lazily added Wi-Fi configurations,
 * an authentication result and an internet status result. Most cases read or change fields of the
 * shared owner. The authentication case can also open a landing page and start gateway check
 * threads. The traffic poll re-posts itself each minute until stopPollingTrafficStats removes it.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.ValvoZa.ZainPass.Auth.AuthResult;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DateUtils;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StatusResult;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ConnectionHandler extends Handler {

	final ConnectionManager owner;

	private ConnectionHandler(ConnectionManager connectionManager) {
		// super() binds the handler to the Looper of the constructing thread, so every message
		// here runs on that thread.
		super();
		owner = connectionManager;
	}

	ConnectionHandler(ConnectionManager connectionManager, byte marker) {
		this(connectionManager);
	}

	private void openUri(Uri uri) {
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
		// non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		owner.mContext.startActivity(intent);
	}

	private static boolean isHttpUrl(String address) {
		boolean isHttp = false;
		try {
			URL url = new URL(address);
			String protocol = url.getProtocol();
			if (protocol != null
					&& ("http".equals(url.getProtocol())
							|| "https".equals(url.getProtocol())))
				isHttp = true;
		} catch (MalformedURLException malformedurlexception) {
			return false;
		}
		return isHttp;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 2: // '\002'
			// The auth state changes to LOGGING_IN before the test starts; code 3 runs the same
			// test with argument 1 and leaves the state alone.
			owner.setAuthState(AuthState.LOGGING_IN);
			owner.mIsc.testConnection(owner.mContext, 2);
			break;

		case 3: // '\003'
			owner.mIsc.testConnection(owner.mContext, 1);
			break;

		case 4: // '\004'
			if (!owner.checkRtnBeforeLogin()) {
				DebugLog.info("OM.ConnectionMgr",
						"Cannot proceed for login");
				break;
			}
			owner.login();
			break;

		case 5: // '\005'
			owner.updateConnectivityFlags();
			DebugLog
					.verbose(
							"OM.ConnectionMgr",
							String.format(
									"POLLING_TRAFFIC_STATS wifi=%s mds=%s",
									Boolean.toString(owner.mWifiConnected),
									Boolean.toString(owner.mMdsConnected)));
			owner.osCounters.updateFromOs();
			// Each counter set is updated only for a link that is up, and the usage helper gets
			// null for a link that is down.
			if (owner.mWifiConnected)
				owner.zrecord
						.updateWifiCounters(owner.osCounters);
			if (owner.mMdsConnected)
				owner.zrecord
						.updateMdsCounters(owner.osCounters);
			owner.mUsageHelper.process(
					owner.mWifiConnected ? owner.osCounters : null,
					owner.mMdsConnected ? owner.osCounters : null);
			// Re-arms the next poll, which turns this case into a repeating 60 s loop.
			pollTrafficStats();
			break;

		case 6: // '\006'
			long now = System.currentTimeMillis();
			List configuredNetworks = owner.mWiFiManager.getConfiguredAccessPt();
			Iterator iterator = owner.mLazyFlushList.entrySet()
					.iterator();
			// Entries map an SSID to a deadline in ms. With no configured list, nothing is removed
			// and every entry waits for a later run.
			if (configuredNetworks != null && iterator != null)
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator
							.next();
					String ssid = (String) entry.getKey();
					Long deadline = (Long) entry.getValue();
					// An entry is flushed only when its deadline has passed, a connected network
					// is known, and that network has a different SSID or Wi-Fi is neither
					// connected nor connecting. This keeps the network in use.
					if (deadline.longValue() <= now
							&& ConnectionManager.mConnectedNetwork != null
							&& (!ssid
									.equals(ConnectionManager.mConnectedNetwork.ssid) || !owner
									.isWifiConnectedOrConnecting())) {
						DebugLog.info("OM.ConnectionMgr",
								"flushing lazy entry " + ssid);
						iterator.remove();
						for (Iterator configIterator = configuredNetworks.iterator(); configIterator
								.hasNext();) {
							WifiConfiguration wificonfiguration = (WifiConfiguration) configIterator
									.next();
							String configuredSsid = WifiNetwork
									.stripSsidQuotes(wificonfiguration.SSID);
							// Every configuration with this quote-stripped SSID is deleted, and a
							// pending connection to it is cleared.
							if (configuredSsid.equals(ssid)) {
								DebugLog
										.info(
												"OM.ConnectionMgr",
												"removing lazy network from Android "
														+ wificonfiguration.SSID);
								owner.mWiFiManager
										.delete(wificonfiguration.networkId);
								if (ConnectionManager.mConnectingNetwork != null
										&& ConnectionManager.mConnectingNetwork.ssid != null
										&& ConnectionManager.mConnectingNetwork.ssid
												.equals(configuredSsid))
									ConnectionManager.mConnectingNetwork.clear();
							}
						}

					}
				}
			break;

		case 7: // '\007'
			AuthResult authresult = (AuthResult) message.obj;
			int responseCode = authresult.getResponseCode();
			// The status stays 7 when the response code matches no branch below.
			int status = 7;
			// 14407 and 17050 both take the success path; only 17050 also reports the monthly
			// event and starts a gateway check with true.
			if (responseCode == 14407 || responseCode == 17050) {

				if (responseCode == 17050) {
					String currentCal = DateUtils.getCurrentCal();
					// Sends the event once per calendar value. Both the in-memory and the stored
					// value are updated, so a second success in the same period sends nothing.
					if (!currentCal.equals(App.getLastOnnetSentCal())) {
						DebugLog.info("OM.ConnectionMgr",
								"OnNet current cal: ", currentCal,
								" last GA sent cal: ",
								App.getLastOnnetSentCal());
						ClientTracker.sendEvent("connection", "monthlyOnNet",
								currentCal, 1L);
						App.setLastOnnetSentCal(currentCal);
						ApplicationPrefs.getInstance(owner.mContext)
								.setLastOnNetSentCal(currentCal);
					}

					GatewayCheckThread gatewaycheckthread = new GatewayCheckThread(
							owner, true);
					gatewaycheckthread.start();
				}
				// When the gateway returned a URL, its redirection URL is opened if it is an http
				// or https address. Otherwise the record's local content URL is tried the same
				// way.
				if (ConnectionManager.mConnectedNetwork.currentRecord != null)
					if (ConnectionManager.mConnectedNetwork.currentRecord
							.getGatewayReturnedURLFlag())
						if (!StringUtils
								.isNullOrEmpty(owner.mGA
										.getRedirectionURL())
								&& isHttpUrl(owner.mGA
										.getRedirectionURL())) {
							DebugLog
									.info(
											"OM.ConnectionMgr",
											" redirection url is "
													+ owner.mGA
															.getRedirectionURL());
							Uri uri = Uri
									.parse(owner.mGA
											.getRedirectionURL());
							if (uri != null)
								openUri(uri);
							else
								DebugLog.info("OM.ConnectionMgr",
										"gateway URI is null");
						} else {
							DebugLog.info("OM.ConnectionMgr",
									"invalid/missing gateway redirect url");
						}
					else {
						String localContentUrl = ConnectionManager.mConnectedNetwork.currentRecord
								.getLocalContentURL();
						if (!StringUtils.isNullOrEmpty(localContentUrl) && isHttpUrl(localContentUrl)) {
							DebugLog
									.info(
											"OM.ConnectionMgr",
											" redirection url is set to  "
													+ localContentUrl);
							Uri localContentUri = Uri.parse(localContentUrl);
							if (localContentUri != null)
								openUri(localContentUri);
							else
								DebugLog.info("OM.ConnectionMgr",
										"local content uri is null");
						} else {
							DebugLog.info("OM.ConnectionMgr",
									"invalid/missing local content url");
						}
					}
				// Stores the gateway's logoff URL under the current SSID, without its quotes.
				owner.mLogOffUrlStore.add(WifiNetwork.stripSsidQuotes(owner.mWiFiManager
						.getConnectionInfo().getSSID()),
						owner.mGA.getLogOffURL());
				status = owner.handleAuthSuccess(responseCode);
			} else if (responseCode == 150) {
				status = owner.handleLoggedOut();
			} else if (responseCode == 20003) {

				GatewayCheckThread gatewaycheckthread = new GatewayCheckThread(
						owner, false);
				gatewaycheckthread.start();
				owner.setAuthState(AuthState.UNAUTHENTICATED);
				owner.mWiFiManager.disconnect();
				status = 26;
			} else if (responseCode == 17102) {

				// 17102 is tested before isFailure, so it reaches the failure handler without a
				// gateway check.
				status = owner.handleAuthFailed(responseCode);
			} else if (AuthResult.isFailure(responseCode)) {
				GatewayCheckThread gatewaycheckthread = new GatewayCheckThread(
						owner, false);
				gatewaycheckthread.start();
				status = owner.handleAuthFailed(responseCode);
			}
			owner.notifyStatusListener(status, authresult);
			break;

		case 8: // '\b'
			StatusResult statusresult = (StatusResult) message.obj;
			owner.handleInternetStatus(statusresult.status,
					statusresult.count);
			break;
		}
	}

	public final void pollTrafficStats() {
		// Polling runs only on SDK 8 or later. The hasMessages check keeps at most one pending
		// poll, so repeated calls, such as on each screen on, do not start parallel loops.
		if (Build.VERSION.SDK_INT >= 8 && !hasMessages(5))
			sendEmptyMessageDelayed(5, 60000L);
	}

	public final void stopPollingTrafficStats() {
		removeMessages(5);
	}

}
