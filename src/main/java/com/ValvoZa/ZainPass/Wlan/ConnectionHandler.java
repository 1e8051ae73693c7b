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

/**
 * Handles connection work by message code: 2 login test, 3 connectivity test, 4 login, 5 traffic
 * poll, 6 lazy flush, 7 auth result, 8 status.
 */
final class ConnectionHandler extends Handler {

	final ConnectionManager owner;

	private ConnectionHandler(ConnectionManager connectionManager) {
		super();
		owner = connectionManager;
	}

	ConnectionHandler(ConnectionManager connectionManager, byte marker) {
		this(connectionManager);
	}

	private void openUri(Uri uri) {
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		// 0x10000000 is FLAG_ACTIVITY_NEW_TASK, required when starting an activity from a
		// non-activity context.
		intent.setFlags(0x10000000);
		owner.context.startActivity(intent);
	}

	/**
	 * Only http and https URLs are opened; malformed input returns false.
	 */
	private static boolean isHttpUrl(String s) {
		boolean flag = false;
		try {
			URL url = new URL(s);
			String s1 = url.getProtocol();
			if (s1 != null
					&& ("http".equals(url.getProtocol())
							|| "https".equals(url.getProtocol())))
				flag = true;
		} catch (MalformedURLException malformedurlexception) {
			return false;
		}
		return flag;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 2: // '\002'
			owner.setAuthState(AuthState.LOGGING_IN);
			owner.internetTester.testConnection(owner.context, 2);
			break;

		case 3: // '\003'
			owner.internetTester.testConnection(owner.context, 1);
			break;

		case 4: // '\004'
			// Login proceeds only when the owner's readiness check passes.
			if (!ConnectionManager.access$2700(owner)) {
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
									new Object[] {
											Boolean.toString(owner.wifiConnected),
											Boolean.toString(owner.mdsConnected) }));
			owner.osCounters.updateFromOs();
			if (owner.wifiConnected)
				owner.diagnosticsRecorder
						.updateWifiCounters(owner.osCounters);
			if (owner.mdsConnected)
				owner.diagnosticsRecorder
						.updateMdsCounters(owner.osCounters);
			// Null tells usageHelper a link is down, so only connected links receive counters.
			owner.usageHelper.process(
					owner.wifiConnected ? owner.osCounters : null,
					owner.mdsConnected ? owner.osCounters : null);
			// Reschedules itself, so polling continues until stopPollingTrafficStats removes
			// message 5.
			pollTrafficStats();
			break;

		case 6: // '\006'
			long l = System.currentTimeMillis();
			List list = owner.wifiManager.getConfiguredAccessPt();
			Iterator iterator = owner.lazyFlushList.entrySet()
					.iterator();
			if (list != null && iterator != null)
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator
							.next();
					String s = (String) entry.getKey();
					Long long1 = (Long) entry.getValue();
					// An entry is flushed once its deadline has passed, unless it is the network
					// currently connected or connecting. Nothing is flushed while connectedNetwork
					// is null.
					if (long1.longValue() <= l
							&& ConnectionManager.connectedNetwork != null
							&& (!s
									.equals(ConnectionManager.connectedNetwork.ssid) || !owner
									.isWifiConnectedOrConnecting())) {
						DebugLog.info("OM.ConnectionMgr",
								(new StringBuilder())
										.append("flushing lazy entry ")
										.append(s).toString());
						// Removed through the iterator so the map can shrink during iteration
						// without ConcurrentModificationException.
						iterator.remove();
						for (Iterator iterator1 = list.iterator(); iterator1
								.hasNext();) {
							WifiConfiguration wificonfiguration = (WifiConfiguration) iterator1
									.next();
							String s1 = WifiNetwork
									.stripSsidQuotes(wificonfiguration.SSID);
							// Configured SSIDs carry quotes, so they are stripped before comparing
							// with the stored key.
							if (s1.equals(s)) {
								DebugLog
										.info(
												"OM.ConnectionMgr",
												(new StringBuilder())
														.append("removing lazy network from Android ")
														.append(wificonfiguration.SSID)
														.toString());
								owner.wifiManager
										.delete(wificonfiguration.networkId);
								// Clears a pending connection to the network just deleted.
								if (ConnectionManager.connectingNetwork != null
										&& ConnectionManager.connectingNetwork.ssid != null
										&& ConnectionManager.connectingNetwork.ssid
												.equals(s1))
									ConnectionManager.connectingNetwork.clear();
							}
						}

					}
				}
			break;

		case 7: // '\007'
			AuthResult authresult = (AuthResult) message.obj;
			int i = authresult.getResponseCode();
			// 7 is the default status reported when no branch below matches.
			int j = 7;
			// 14407 and 17050 both count as a successful login; only 17050 also triggers the
			// monthly report and gateway check.
			if (i == 14407 || i == 17050) {

				if (i == 17050) {
					String s2 = DateUtils.getCurrentCal();
					// Sends the monthly event at most once per calendar value, persisting it so
					// restarts do not resend.
					if (!s2.equals(App.getLastOnnetSentCal())) {
						DebugLog.info("OM.ConnectionMgr",
								"OnNet current cal: ", s2,
								" last GA sent cal: ",
								App.getLastOnnetSentCal());
						ClientTracker.sendEvent("connection", "monthlyOnNet",
								s2, 1L);
						App.setLastOnnetSentCal(s2);
						ApplicationPrefs.getInstance(owner.context)
								.setLastOnNetSentCal(s2);
					}

					GatewayCheckThread gatewaycheckthread = new GatewayCheckThread(
							owner, true);
					gatewaycheckthread.start();
				}
				// A gateway-returned URL takes precedence over the record's local content URL;
				// nothing opens without a current record.
				if (ConnectionManager.connectedNetwork.currentRecord != null)
					if (ConnectionManager.connectedNetwork.currentRecord
							.getGatewayReturnedURLFlag())
						if (!StringUtils
								.isNullOrEmpty(owner.authSession
										.getRedirectionURL())
								&& isHttpUrl(owner.authSession
										.getRedirectionURL())) {
							DebugLog
									.info(
											"OM.ConnectionMgr",
											(new StringBuilder())
													.append(" redirection url is ")
													.append(owner.authSession
															.getRedirectionURL())
													.toString());
							Uri uri = Uri
									.parse(owner.authSession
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
						String s4 = ConnectionManager.connectedNetwork.currentRecord
								.getLocalContentURL();
						if (!StringUtils.isNullOrEmpty(s4) && isHttpUrl(s4)) {
							DebugLog
									.info(
											"OM.ConnectionMgr",
											(new StringBuilder())
													.append(" redirection url is set to  ")
													.append(s4).toString());
							Uri uri1 = Uri.parse(s4);
							if (uri1 != null)
								openUri(uri1);
							else
								DebugLog.info("OM.ConnectionMgr",
										"local content uri is null");
						} else {
							DebugLog.info("OM.ConnectionMgr",
									"invalid/missing local content url");
						}
					}
				// Stores the log-off URL under the unquoted current SSID.
				owner.logOffUrlProvider.add(WifiNetwork.stripSsidQuotes(owner.wifiManager
						.getConnectionInfo().getSSID()),
						owner.gisAuthenticator.getLogOffURL());
				int k = ConnectionManager.access$000(owner, i);
				j = k;
			} else if (i == 150) {
				int l1 = owner.handleLoggedOut();
				j = l1;
			} else if (i == 20003) {

				GatewayCheckThread gatewaycheckthread1 = new GatewayCheckThread(
						owner, false);
				gatewaycheckthread1.start();
				// Code 20003 marks the session unauthenticated and drops the Wi-Fi link, reporting
				// status 26.
				owner.setAuthState(AuthState.UNAUTHENTICATED);
				owner.wifiManager.disconnect();
				int i2 = 26;
				j = i2;
			} else if (i == 17102) {

				int j1 = ConnectionManager.access$1200(owner, i);
				j = j1;
			} else if (AuthResult.isFailure(i)) {
				GatewayCheckThread gatewaycheckthread2 = new GatewayCheckThread(
						owner, false);
				gatewaycheckthread2.start();
				int k1 = ConnectionManager.access$1200(owner, i);
				j = k1;
			}
			// Every auth result is reported, including codes that matched no branch.
			ConnectionManager.access$500(owner, j, authresult);
			break;

		case 8: // '\b'
			StatusResult statusresult = (StatusResult) message.obj;
			ConnectionManager.access$800(owner, statusresult.status,
					statusresult.count);
			break;
		}
	}

	public final void pollTrafficStats() {
		// Needs API 8 or later; the hasMessages check stops two poll loops running at once.
		if (Build.VERSION.SDK_INT >= 8 && !hasMessages(5))
			sendEmptyMessageDelayed(5, 60000L);
	}

	public final void stopPollingTrafficStats() {
		removeMessages(5);
	}

}
