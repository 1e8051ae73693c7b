/*
 * Shows the scanned WiFi networks, the network being joined or already joined, and a WiFi on/off
 * switch, and turns user taps into connect, disconnect and key-entry requests on the shared
 * ConnectionManager. The manager reports numeric status codes through onConnectionMgrStatusNotify,
 * which queues each code and payload on eventHandler. handleStatusNotify then sets errorMessage,
 * statusMessage and the progress flags and calls refreshUi, which posts updateUi to the UI thread.
 * updateUi reads those fields once, clears the messages, and moves the current network out of the
 * static list and back again. onResume subscribes to RSSI events and registers the status
 * callback, and onPause removes both.
 */
package com.ValvoZa.ZainPass.Ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Auth.AuthResult;
import com.ValvoZa.ZainPass.Auth.CaptchaNotification;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.NetworkScanEvent;
import com.ValvoZa.ZainPass.Ui.View.ActionBarView;
import com.ValvoZa.ZainPass.Ui.View.ConnectedNetworkView;
import com.ValvoZa.ZainPass.Ui.View.SlideSwitch;
import com.ValvoZa.ZainPass.Ui.View.OnToggleStateListener;
import com.ValvoZa.ZainPass.Ui.notifications.ButtonType;
import com.ValvoZa.ZainPass.Ui.notifications.DialogBuilder;
import com.ValvoZa.ZainPass.Ui.notifications.DialogType;
import com.ValvoZa.ZainPass.Ui.notifications.MessageText;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationButton;
import com.ValvoZa.ZainPass.Ui.notifications.Brand;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationId;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationsManager;
import com.ValvoZa.ZainPass.Ui.notifications.TitleText;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.CredentialHelper;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.Util.ResourceConfig;
import com.ValvoZa.ZainPass.Wlan.AuthState;
import com.ValvoZa.ZainPass.Wlan.ConnectionAction;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.ConnectionMode;
import com.ValvoZa.ZainPass.Wlan.FalsePositiveHandler;
import com.ValvoZa.ZainPass.Wlan.RssiChangedEvent;
import com.ValvoZa.ZainPass.Wlan.StatusListener;
import com.ValvoZa.ZainPass.Wlan.WifiConnectionManager;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;
import com.ValvoZa.ZainPass.Wlan.WifiStatus;
import com.ValvoZa.ZainPass.config.AccountsParser;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.IconCache;
import com.ValvoZa.ZainPass.config.NetworkListCache;
import com.ValvoZa.ZainPass.config.NetworkRecordList;
import com.ValvoZa.ZainPass.config.NetworkSource;
import com.ValvoZa.ZainPass.config.SignalLevel;
import com.ValvoZa.ZainPass.config.SignalLevelConfig;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.broadcast.EventBus;
import com.ValvoZa.ZainPass.roaming.PolicyManager;
import com.ValvoZa.ZainPass.usage.WifiSignalMeter;
import com.evtavia.rtn.RtnResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One instance is the listener for its own views, the WiFi key dialog, the slide switch and the
 * connection manager, so clicks, toggles, key-dialog results and status callbacks all arrive on
 * this object.
 */
public class NetworksActivity extends BaseActivity implements View.OnClickListener,
	View.OnKeyListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, OnToggleStateListener, WifiKeyDialogListener, StatusListener {
	
	private App app;
	/**
	 * These two values are matched against the result code of the captcha browser activity in
	 * onActivityResult: 3 shows the maximum-attempts dialog and 2 shows an authentication-error
	 * toast.
	 */
	private int resultFailed = 2;
	private int resultCaptchaMax = 3;
	
	private SlideSwitch wifiSwitch;
	private TextView wifiStateText;
	/**
	 * When non-null, auth results 150 and failures, and status code 24, schedule a runnable on the
	 * UI thread. startPendingConnection clones it into selectedNetwork and then clears it.
	 */
	WifiNetwork pendingNetwork = null;
	
	/**
	 * errorMessage becomes a long toast in updateUi, but only while resumed. statusMessage
	 * overrides the status line once. handleStatusNotify nulls both at the start of every status
	 * code.
	 */
	String errorMessage = null;
	String statusMessage = null;
	/**
	 * -1 means no row is selected. A tap sets the row index, a cancelled prompt resets it to -1,
	 * and status code 16 sets it to 0.
	 */
	int selectedPosition = -1;
	/**
	 * Holds the scan RSSI of the current network. -1 is the sentinel that lets updateUi capture it
	 * once; a confirmed disconnect resets it to -1.
	 */
	int signalLevel = -1;
	
	ConnectionManager wlanController = null;
	NetworkListAdapter adapter;
	TextView statusText = null;
	TextView scanStateText;
	private ListView listView = null;
	boolean userAborted = false;
	
	/**
	 * Both levels are reloaded from the signal threshold config on every network tap. A null value
	 * means no band is defined for that signal percentage, so no pre-connect or post-connect
	 * message is shown.
	 */
	private SignalLevel preConnectLevel = null;
	private SignalLevel postConnectLevel = null;
	
	/**
	 * These ids are compared case-insensitively with SignalLevel.getMessageId() to choose which
	 * signal dialog text to show.
	 */
	private final String preConnectMessageId = "signal_Low_PreConnMsg";
	private final String postFailLowMessageId = "signal_Low_PostFailMsg";
	private final String postFailAverageMessageId = "signal_average_PostFailMsg";
	private final String postFailHighMessageId = "signal_high_PostFailMsg";
	
	ConnectedNetworkView connectedNetworkView;
	
	/**
	 * Shared by all instances and by the progress thread. updateUi resets both to 0 when a
	 * progress run starts, and doProgressUpdate steps progressValue, normally up to 20, with the
	 * percentage usually being progressValue * 5.
	 */
	static int progressStep = 0;
	static int progressValue;

	private Resources resources;
	
	/**
	 * doProgressUpdate reads connecting and connected to decide how fast the bar advances.
	 * progressRunning asks updateUi to start the bar, and progressStarted keeps it from starting a
	 * second loop thread.
	 */
	boolean connecting;
	boolean connected;
	boolean progressRunning;
	boolean progressStarted;

	/**
	 * Subscribed to RssiChangedEvent in onResume and unsubscribed in onPause.
	 */
	private RssiChangedListener wifiEventSubscriber = new RssiChangedListener(this);
	/**
	 * Receives message 4 carrying a NetworkMessage for every status callback, and message 3 when
	 * status code 21 arrives.
	 */
	Handler eventHandler = new NetworksHandler(this);

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onClick(View v) {
		// Only the connected-network view reacts. A network that is still connecting is checked
		// before a connected one, so the prompt names whichever attempt is in progress.
		if (v.equals(connectedNetworkView)) {
			WifiNetwork network = null;
			if (wlanController.isWifiConnecting())
				network = wlanController.getConnectingNetwork();
			else if (wlanController.isWifiConnected())
				network = wlanController.getConnectedNetwork();
			
			// A disconnect prompt appears only when the manager allows disconnecting that network;
			// otherwise the tap does nothing.
			if (null != network && canDisconnect(network)) {
				DebugLog.ui("OM.NetworksActivity", "user selected network to disconnect");
				showConfirmDisconnectDialog(network.ssid);
			}
		}
	}
	
	/**
	 * A row tap reaches onNetworkSelected through this listener.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new NetworkItemClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.i("OM.NetworksActivity", "onCreate");
		
		// The superclass onCreate must run before any view lookup or setContentView call.
		super.onCreate(savedInstanceState);
		app = (App) getApplicationContext();
		resources = getResources();
		setContentView(R.layout.networks_activity);
		actionBar = (ActionBarView) findViewById(R.id.action_bar);
		actionBar.showSettingsMenu(true);
		
		// Stays hidden until updateUi makes it visible when a progress run starts.
		connectionProgress = (ProgressBar) findViewById(R.id.connection_progress);
		connectionProgress.getProgressDrawable().setColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY);
		
		setTitle(ConfigManager.getInstance(getApplicationContext()).getAppName());
		statusText = (TextView) findViewById(R.id.connstatus);
		connectedNetworkView = (ConnectedNetworkView) findViewById(R.id.connected_network_view);
		connectedNetworkView.setOnClickListener(this);

		wifiSwitch = (SlideSwitch) findViewById(R.id.wifi_slider);
		wifiSwitch.setOnChangeListener(this);
		wifiStateText = (TextView) findViewById(R.id.wifi_state);
		scanStateText = (TextView) findViewById(R.id.scan_state);
		scanStateText.setOnLongClickListener(this);

		// The adapter refreshes its rows when updateUi calls adapter.update() at the end of every
		// refresh.
		adapter = new NetworkListAdapter(this, this);
		listView = (ListView) findViewById(R.id.ssidlist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// The list takes focus. registerForContextMenu makes a long press on a row call
		// onCreateContextMenu.
		listView.setFocusableInTouchMode(true);
		listView.requestFocus();
		registerForContextMenu(listView);

		// The manager is a process-wide instance, so connection state survives this activity being
		// recreated.
		wlanController = ConnectionManager.getInstance(getApplicationContext());
		// A blank placeholder lets code read selectedNetwork.ssid and currentRecord before the
		// first tap. currentRecord may be null, which case 29 and onActivityResult check for.
		selectedNetwork = new WifiNetwork("","","",0,0.0);
		// Both handlers run on the main looper. mainHandler carries ConnectTask and
		// NetworkRunThread, so connection steps start on the UI thread after the current callback
		// returns.
		mainHandler = new Handler(getMainLooper());
		uiHandler = new Handler(getMainLooper());
		
	}
	
	/**
	 * Static, so the list, the network taken out of it and that network's index outlive a single
	 * activity instance. updateUi removes and restores entries here.
	 */
	static List networks = new ArrayList();
	static WifiNetwork removedNetwork;
	static int removedPosition;

	/**
	 * Handles a connection manager status code and its payload on the UI side.
	 */
	void handleStatusNotify(int code, Object payload) {
		// Clearing both messages and progressRunning first means only codes that set them again
		// produce a toast, a status line or a running bar on the next updateUi.
		statusMessage = null;
		errorMessage = null;
		ConnectionMode connectMode = wlanController.getConnectMode();
		progressRunning = false;
		switch (code) {
		case -1:
			errorMessage = getString(R.string.device_error);
			refreshUi();
			break;
		// Code 0 clears the scanning label and rebuilds the list from the manager's latest scan
		// results.
		case 0:
			scanStateText.setText("");
			updateNetworkList(wlanController.getScanList());
			refreshUi();
			break;
		// Code 1 shows the scanning label, but only in debugging mode.
		case 1:
			if (UserPref.getInstance(getApplicationContext()).isDebugging()) {
				scanStateText.setText(R.string.nl_scanning);
			}
			break;
		case 2:
			progressRunning = true;
			refreshUi();
			break;
		// Code 3 must carry a WifiNetwork payload, because the cast fails otherwise. A failure
		// toast is set only if a key network exists and the manager reports a failed connection.
		case 3:
			progressRunning = true;
			selectedNetwork = (WifiNetwork) payload;
			DebugLog.i("OM.NetworksActivity", "mSelectedConnInfo: " + selectedNetwork.toString());
			if (keyNetwork != null && wlanController.isConnectionFailed()) {
				errorMessage = getString(R.string.nl_failed_to_connect_to);
			}
			refreshUi();
			break;
		// Codes 4, 5 and 7 share one path chosen by payload type: an AuthResult is handled by
		// response code, an Integer by value, and anything else is only logged.
		case 4:
		case 5:
		case 7:
			if (payload != null) {
				// The class is compared exactly, so a subclass of AuthResult or Integer counts
				// as an unexpected payload and is only logged.
				if (payload.getClass().equals(AuthResult.class)) {
					int responseCode = ((AuthResult) payload).getResponseCode();
					DebugLog.i("OM.NetworksActivity",
							"handleAuthenticationResponse:GIS response code => " + String.valueOf(responseCode));
					switch (responseCode) {
					// These codes set no message. Code 150 still reaches the pendingNetwork check
					// below.
					case 150:
					case 14407:
					case 17050:
						break;
					// In a user-started connection with account settings enabled, the RTN result
					// decides the dialog. AUTH_SUCCESS shows the post-connect signal message or,
					// failing that, the unable-to-login dialog. AUTH_REJECTED shows the RTN
					// rejection text, and any other action shows the venue rejection text.
					case 14403: {
						ConnectionMode currentMode = wlanController.getConnectMode();
						if (accountSettingsEnabled && currentMode == ConnectionMode.USER_CONN) {
							RtnResult rtnResponse = new RtnResult();
							// Passing false together with an empty RtnResult lets the controller
							// fill in its action. A null action is treated the same as having no
							// RTN result.
							if (wlanController.getRTNAuthAttemptResponse(false, rtnResponse) && rtnResponse.status != null) {
								DebugLog.d("OM.NetworksActivity", "RTN response action", rtnResponse.status.toString());
								switch (rtnResponse.status) {
								case AUTH_SUCCESS:
									if (!processPostConnect(null, true)) {
										showUnableToPerformLoginDialog();
									}
									break;
								case AUTH_REJECTED:
									showInvalidCredentialsDialog(true);
									break;
								default:
									showInvalidCredentialsDialog(false);
									break;
								}
								break;
							}
							// There is no usable RTN result, so the venue rejection text is shown.
							showInvalidCredentialsDialog(false);
							break;
						}
						// Outside a user connection, or with account settings off, the failure
						// becomes a toast instead of a dialog.
						DebugLog.i("OM.NetworksActivity", "Authentication error");
						errorMessage = getString(R.string.nl_error_during_auth);
						refreshUi();
						break;
					}
					case 17102:
						errorMessage = getString(R.string.nl_error_auth_timeout);
						refreshUi();
						break;
					// Any other failure code sets the error toast, except while the manager is
					// logging out, so a logout does not show as an error.
					default:
						if (AuthResult.isFailure(responseCode)
								&& wlanController.getAuthState() != AuthState.LOGGING_OUT) {
							errorMessage = getString(R.string.nl_error_during_auth);
						}
						break;
					}
					// Runs after every AuthResult branch. With a pending network, response 150 or
					// any failure code schedules NetworksRefreshRunnable; for example, 17102 with
					// pendingNetwork set shows the timeout toast and then schedules it.
					refreshUi();
					if ((responseCode == 150 || AuthResult.isFailure(responseCode)) && pendingNetwork != null) {
						runOnUiThread(new NetworksRefreshRunnable(this));
					}
					break;
				}
				// Integer payloads 20 and 50–54 set no message. Any other value sets the failure
				// toast, unless the manager is associated without authentication.
				if (payload.getClass().equals(Integer.class)) {
					switch ((Integer) payload) {
					case 20:
					case 50:
					case 51:
					case 52:
					case 53:
					case 54:
						break;
					default:
						if (wlanController.getAuthState() != AuthState.UNAUTHENTICATED_ASSOCIATED) {
							errorMessage = getString(R.string.nl_failed_to_connect_to);
						}
						break;
					}
					refreshUi();
					break;
				}
				DebugLog.e("OM.NetworksActivity",
						"onConnectionMgrStatusNotify: Unexpected object received" + payload.getClass().toString());
			}
			break;
		// Code 8 must carry a WifiStatus and only syncs the switch and the label.
		case 8:
			onWifiStateChange(((WifiStatus) payload).getWifiStatus());
			break;
		// Codes 10 and 12 have the same effect: the status line shows connecting, the bar runs,
		// and connecting is set for doProgressUpdate.
		case 10:
			statusMessage = getString(R.string.nl_connecting_to);
			progressRunning = true;
			connecting = true;
			refreshUi();
			break;
		case 12:
			statusMessage = getString(R.string.nl_connecting_to);
			progressRunning = true;
			connecting = true;
			refreshUi();
			break;
		// Code 29 on a network whose record comes from the directory is an authentication error.
		// Any other network falls through to the key prompt of code 13.
		case 29:
			if (selectedNetwork.currentRecord != null && selectedNetwork.currentRecord.getSource() == NetworkSource.DIRECTORY) {
				errorMessage = getString(R.string.nl_error_during_auth);
				refreshUi();
				break;
			}
			// otherwise handled like a WiFi key request
		case 13:
			if (connectMode == ConnectionMode.USER_CONN) {
				// The prompt is skipped while the activity is finishing or a key dialog is already
				// showing, so dialogs do not stack.
				if (!isFinishing() && (keyDialog == null || !keyDialog.isShowing())) {
					// keyNetwork is rebuilt from selectedNetwork only when it is null or refers to
					// a different network, so a repeated prompt for the same network keeps the
					// existing object.
					if (keyNetwork == null || !keyNetwork.equals(selectedNetwork)) {
						DebugLog.i("OM.NetworksActivity", "changed network:" + selectedNetwork);
						keyNetwork = selectedNetwork.clone();
					}
					DebugLog.ui("OM.NetworksActivity", "prompt WiFi key for connecting to " + keyNetwork.ssid);
					// Code 13 opens the plain key prompt and code 29 the change-key variant. Both
					// use the single WifiKeyDialog.
					showDialog(code == 13 ? NLDialogState.SHOW_WIFIKEY : NLDialogState.CHANGE_WIFIKEY);
				} else {
					DebugLog.i("OM.NetworksActivity", "activity not active, ignoring WIFI_KEY... message");
				}
			}
			break;
		// Code 16 passes the error string "-105", so a post-connect message appears only if the
		// current level's include list contains it. If none appears, a failure toast is set
		// instead.
		case 16:
			if (!processPostConnect(String.valueOf(-105), false)) {
				errorMessage = getString(R.string.nl_failed_to_connect_to);
			}
			selectedPosition = 0;
			refreshUi();
			break;
		// Code 17 picks the toast by RSSI when no signal dialog was shown. rssi stays -1 without a
		// connecting network. For example, if the minimum were -80, rssi -70 gives the plain text
		// and -85 gives the low-signal text.
		case 17: {
			int rssi = -1;
			WifiNetwork connectingNetwork = wlanController.getConnectingNetwork();
			if (connectingNetwork != null) {
				rssi = connectingNetwork.signalLevel;
			}
			DebugLog.e("OM.NetworksActivity", "received FAILED_TO_OBTAIN_IP_ADDRESS, ", "Signal Level: " + rssi);
			if (!processPostConnect(null, false)) {
				if (rssi > ResourceConfig.getMinSignalLevel()) {
					errorMessage = getString(R.string.nl_failed_to_obtain_ip_from);
				} else {
					errorMessage = getString(R.string.nl_low_signal_failed_to_obtain_ip);
				}
			}
			refreshUi();
			break;
		}
		// Code 18 acts only on 802.1X records. The credential dialog is limited to user
		// connections with account settings enabled.
		case 18:
			if (selectedNetwork != null && selectedNetwork.currentRecord != null && selectedNetwork.currentRecord.is8021X()) {
				DebugLog.i("OM.NetworksActivity", "802.1x Authentication Failed for network=", selectedNetwork.ssid);
				if (accountSettingsEnabled && connectMode == ConnectionMode.USER_CONN) {
					showInvalidCredentialsDialog(false);
				}
				refreshUi();
			}
			break;
		case 20:
			refreshUi();
			break;
		// Code 21 forwards message 3 with argument 0 to eventHandler, unless the activity is
		// finishing.
		case 21:
			if (!isFinishing()) {
				eventHandler.sendMessage(Message.obtain(eventHandler, 3, 0, 0));
				break;
			}
			DebugLog.i("OM.NetworksActivity", "activity not active, ignoring CONNECTED_TO_WALLED_GARDEN");
			break;
		case 22:
			errorMessage = getString(R.string.NoInternetConnection);
			refreshUi();
			break;
		// Code 24 reloads the pending network through ReloadRunnable on the UI thread, if one is
		// waiting.
		case 24:
			if (pendingNetwork != null) {
				runOnUiThread(new ReloadRunnable(this));
			}
			refreshUi();
			break;
		case 25:
			errorMessage = getString(R.string.eap8021x_not_supported);
			refreshUi();
			break;
		// Code 26 expects a CaptchaNotification. Response 11 opens the captcha browser and
		// response 14 shows the maximum-attempts dialog; any other response, or an empty URL
		// (logged), shows nothing.
		case 26: {
			CaptchaNotification captcha;
			if (payload != null && payload.getClass().equals(CaptchaNotification.class)) {
				captcha = (CaptchaNotification) payload;
			} else {
				captcha = null;
			}
			if (captcha != null) {
				int responseCode = captcha.getResponseCode();
				if (responseCode == 11) {
					try {
						showCaptchaWebView(captcha.getCaptchaUrl());
						break;
					} catch (IllegalArgumentException e) {
						DebugLog.e("OM.NetworksActivity", e.getMessage());
						break;
					}
				}
				if (responseCode == 14) {
					showMessageDialog(getString(R.string.nl_error_maximum_captcha_attempts_retry));
				}
			}
			break;
		}
		case 30:
			if (connectMode == ConnectionMode.USER_CONN) {
				showMessageDialog(getString(R.string.nl_error_during_auth));
			}
			refreshUi();
			break;
		case 31:
			refreshUi();
			break;
		// Code 33 stops the bar and, for user connections, posts the false-positive notification
		// with a listener that reacts when it is dismissed.
		case 33:
			progressRunning = false;
			refreshUi();
			if (connectMode == ConnectionMode.USER_CONN) {
				DebugLog.ui("OM.NetworksActivity", "Showing Not_A_Northwind_Network for " + selectedNetwork.ssid);
				BrowserLogonDismissListener dismissListener = new BrowserLogonDismissListener(this);
				NotificationId notificationId = new NotificationId(Brand.iPass, "NotifyFalsePositive");
				NotificationsManager.getInstance().postNotification(notificationId, dismissListener);
			}
			break;
		// Code 34 keeps the bar running. It posts the outage notice only for a WifiNetwork payload
		// during a user connection that is still connected or connecting.
		case 34:
			progressRunning = true;
			refreshUi();
			if (payload != null && connectMode == ConnectionMode.USER_CONN
					&& wlanController.isWifiConnectedOrConnecting() && payload instanceof WifiNetwork) {
				DebugLog.ui("OM.NetworksActivity", "showing service outage Info for " + selectedNetwork.ssid);
				NotificationId notificationId = new NotificationId(Brand.iPass, "ServiceOutageInfo");
				NotificationsManager.getInstance().postNotification(notificationId, null);
			}
			break;
		case 35:
			progressRunning = false;
			refreshUi();
			if (connectMode == ConnectionMode.USER_CONN) {
				NotificationId notificationId = new NotificationId(Brand.iPass, "ServiceOutageAbortLogin");
				NotificationsManager.getInstance().postNotification(notificationId, null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The user cancelled the connect or disconnect prompt: no network stays selected.
	 */
	static void onPromptCancelled(NetworksActivity activity) {
		// -1 is the same no-selection value the field starts with.
		activity.selectedPosition = -1;
		activity.refreshUi();
	}

	/**
	 * The user confirmed a disconnect: the next connected network captures its own signal level.
	 */
	static void onDisconnectConfirmed(NetworksActivity activity) {
		activity.signalLevel = -1;
	}

	void disconnect(ConnectionAction action) {
		// userAborted makes processPostConnect skip signal messages for the attempt the user
		// ended. The next network tap resets it.
		DebugLog.i("OM.NetworksActivity", "Disconnect called");
		userAborted = true;
		wlanController.disconnect(action);
	}
	
	private void updateNetworkList(List list) {
		// A new list replaces the old one, and removedNetwork is dropped because its saved
		// position indexed the old list. A null input leaves the list empty.
		networks = new ArrayList();
		removedNetwork = null;
		StringBuilder addedList = new StringBuilder();
		StringBuilder filteredList = new StringBuilder();
		String addedSeparator = "";
		if (list != null) {
			String filteredSeparator = "";
			int filtered = 0;
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				WifiNetwork network = (WifiNetwork) iter.next();
				
				// only networks with a record are listed
				NetworkRecordList networkRecordList = null;
				// Networks that have no record in the NetworkListCache are skipped entirely and
				// are neither listed nor counted as filtered.
				networkRecordList = NetworkListCache.getInstance(getApplicationContext())
						.getNetworkRecord(network.ssid, network.bssid, network.security);
					
				// 802.1X networks that do not come from the directory are filtered out
				if (networkRecordList != null) {
					// Both branches attach the record list, but only networks that are not 802.1X
					// from a non-directory source are added. For example, a scan of 5 with one
					// unrecorded and one filtered network logs Total=5, Added=3, Filtered=1.
					if (network.currentRecord.is8021X()
							&& (network.currentRecord.getSource()
									!= NetworkSource.DIRECTORY)) {
						network.networkRecords = networkRecordList;
						filteredList.append(filteredSeparator).append(
								String.format("%s%s(%s-%s)", 
										filteredSeparator, 
										network.ssid, 
										network.bssid, 
										network.security));
						filteredSeparator = " ";
						filtered++;
					} else {
						network.networkRecords = networkRecordList;
						networks.add(network);
						addedList.append(addedSeparator).append(
								String.format("%s%s(%s-%s)", 
										addedSeparator, 
										network.ssid, 
										network.bssid, 
										network.security));
						addedSeparator = " ";
					}
				}
			}
			
			DebugLog.i(String.format("SSIDList: Total=%d, Added=%d, Filtered=%d ", 
					list.size(), 
					networks.size(), 
					filtered)
					+ " [Added:" + addedList + "]"
					+ " {Filtered:" + filteredList + "}");
		} else {
			DebugLog.i("ssidList is NULL");
		}
	}
	
	
	private boolean canDisconnect(WifiNetwork network) {
		// Defers to the manager's rule for whether the user may disconnect this network.
		return wlanController.isDisconnectAllowed(network);
	}
	
	final boolean processPostConnect(String error, boolean isDeviceCreated) {
		// Returns true only when a signal dialog text was chosen and posted, so callers can skip
		// their own error toast. It needs a user connection, a post-connect level with an id, and
		// no user abort.
		boolean status = false;
		try {
			DebugLog.i("OM.NetworksActivity","processPostConnect");

			if (wlanController.getConnectMode() == ConnectionMode.USER_CONN && 
					postConnectLevel != null && !userAborted) {
				String positiveMessageId = postConnectLevel.getMessageId();
				// No message id is configured for this band, so the result is false.
				if (StringUtils.isNullOrEmpty(positiveMessageId))
					return status;
				
				DebugLog.i("OM.NetworksActivity","Found Messeage to display id: " + positiveMessageId);
				// A null or empty error always qualifies. A non-empty error qualifies only if the
				// level lists it; for example, "-105" from code 16 must be in errorIncludeList.
				if (StringUtils.isNullOrEmpty(error) || 
						(!StringUtils.isNullOrEmpty(error)
							&& postConnectLevel.errorIncludeList(error))) {
					String message = null;
					if (postFailLowMessageId.equalsIgnoreCase(positiveMessageId)){
						DebugLog.i("OM.NetworksActivity","Displaying message for ID : signal_Low_PostFailMsg");
						status = true;
						message = getResources().getString(R.string.signal_LowSignal_PostFailMsg);
					} else if (postFailAverageMessageId.equalsIgnoreCase(positiveMessageId)) {
						DebugLog.i("OM.NetworksActivity","Displaying message for ID : signal_average_PostFailMsg");
						status = true;
						message = getResources().getString(R.string.signal_averageSignal_PostFailMsg);
					} else if (postFailHighMessageId.equalsIgnoreCase(positiveMessageId)) {
						// The high-signal message is suppressed when isDeviceCreated is true, as
						// on the RTN success path, so that path falls back to the unable-to-login
						// dialog.
						if (!isDeviceCreated) {
							DebugLog.i("OM.NetworksActivity","Displaying message for ID : signal_high_PostFailMsg");
							status = true;
							message = getResources().getString(R.string.signal_highSignal_PostFailMsg);
						}
					}
					if (!StringUtils.isNullOrEmpty(message)) {
						MessageText postErrorText;
						// the error text is not shown, so the one-message format is used
						String errorText = null;
						
						if (!StringUtils.isNullOrEmpty(errorText))
							postErrorText = new MessageText(R.string.signal_twoMsgFomat, errorText, message);
						else
							postErrorText = new MessageText(R.string.signal_oneMsgFomat, message);
						
						// The dialog uses the same notification id as the pre-connect dialog and
						// has a single OK button.
						DialogBuilder db = new DialogBuilder(
								new NotificationId("Signal_Level"), DialogType.Dialog)
								.addMessage(postErrorText).addButton(
								new NotificationButton(ButtonType.Accept, android.R.string.ok))
								.setCancelable(true);
						
						NotificationsManager.getInstance().postNotification(db,null);
					}
				}
			}
			
		} catch (Exception e) {
			// Any exception is logged, and the current status is returned; it is false unless a
			// text was already chosen before the throw.
			DebugLog.e("OM.NetworksActivity","processPostConnect Signal Level failed" + e.getMessage());
		}
		
		return status;
	}
	
	private static int getWifiSignalPercent(int signal) {
		// Converts a raw RSSI to a percentage through WifiSignalMeter. Any exception returns 0,
		// which loadSignalThresholds then looks up like any other percentage.
		int signalPercent = 0;
		try {
			WifiSignalMeter wifiSignal = 
				new WifiSignalMeter(WifiSignalMeter.WIFI_TYPE, "wifi");
			wifiSignal.setSignalStrength(signal);
			signalPercent = wifiSignal.getWiFiSignalPercentage();
		} catch (Exception e) {
			DebugLog.e("OM.NetworksActivity", e.getMessage());
		}
		
		return signalPercent;
	}

	void onNetworkSelected(int position) {
		// position indexes the static list as updateUi left it, with the current network already
		// removed, so it matches the adapter rows.
		selectedPosition = position;
		keyNetwork = selectedNetwork = (WifiNetwork) networks.get(position);
		// WifiInfo.getSSID() can return the name in quotes, so the quotes are stripped before
		// comparing with scan SSIDs.
		String connectedSsid = WifiNetwork.stripSsidQuotes(wlanController.getWifiConnectionInfo().getSSID());
		if (wlanController.isWifiConnected() && connectedSsid.equals(selectedNetwork.ssid) && canDisconnect(selectedNetwork)) {
			showConfirmDisconnectDialog(wlanController.getConnectedSsid());
		} else {
			// Tapping any other network loads its thresholds and may post the low-signal dialog,
			// whose accept listener then takes over. Otherwise, networks with pre-connect policies
			// connect at once and all others get a confirm dialog.
			loadSignalThresholds(getWifiSignalPercent(selectedNetwork.signalLevel));
			boolean messageShown = processPreConnect();
			// Reset after the pre-connect check so the new attempt can show its post-connect
			// signal messages.
			userAborted = false;
			if (!messageShown) {
				if (PolicyManager.getInstance().hasPreconnectPolicies(selectedNetwork)) {
					startUserConnect();
				} else {
					DebugLog.ui("OM.NetworksActivity", "prompt connect to " + selectedNetwork.ssid);
					new AlertDialog.Builder(this)
						.setTitle(String.format(getString(R.string.nl_confirm_connect_to), selectedNetwork.ssid))
						.setPositiveButton(R.string.Ok, new ConnectionOkListener(this))
						.setNegativeButton(R.string.Cancel, new ConnectionCancelListener(this))
						.create().show();
				}
			}
		}
	}

	private void onWifiStateChange(int state) {
		DebugLog.i("OM.NetworksActivity", "onWiFiStateChange " + WifiConnectionManager.getHumanReadableWifiState(state));
		// Touch is disabled during enabling and disabling so the switch cannot be toggled
		// mid-transition. Disabling also hides the connected view and empties the list.
		switch (state) {
		case WifiManager.WIFI_STATE_ENABLED:
			wifiSwitch.setEnableTouch(true);
			wifiSwitch.setState(true);
			wifiStateText.setText(R.string.nl_wifi_on);
			refreshUi();
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			wifiSwitch.setEnableTouch(false);
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			wifiSwitch.setEnableTouch(true);
			wifiSwitch.setState(false);
			wifiStateText.setText(R.string.nl_wifi_off);
			connectedNetworkView.setVisibility(View.GONE);
			networks.clear();
			refreshUi();
			break;
		case WifiManager.WIFI_STATE_DISABLING:
			wifiSwitch.setEnableTouch(false);
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
			wifiSwitch.setEnableTouch(true);
			break;
		}
	}
	
	private void showMessageDialog(String message) {
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(R.string.Ok, null).create().show();
	}
	
	private void showCaptchaWebView(final String url) {
		// Callers catch this exception and log it, so an empty captcha URL opens nothing.
		if (StringUtils.isNullOrEmpty(url))
			throw new IllegalArgumentException("url cannot be null");
		
		DebugLog.i("OM.NetworksActivity", "displaying captcha webview ");
		Intent captchaIntent = new Intent(this, BrowserActivity.class);
		captchaIntent.putExtra("CaptchaUrl", url);
		captchaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The browser's result returns to onActivityResult under RESULT_CAPTCHAURL.
		this.startActivityForResult(captchaIntent, RESULT_CAPTCHAURL);
	}
	
	private boolean loadSignalThresholds(int signal) {
		// Returns false when the config lookup threw. Any level not yet reassigned keeps its value
		// from the previous tap.
		boolean status = true;
		try {
			SignalLevelConfig signalLevelConfigs = 
				ConfigManager.getInstance(App.getContext()).getSignalThresholdConfig();
			
			preConnectLevel = signalLevelConfigs.getPreSignalLevel(signal);
			postConnectLevel = signalLevelConfigs.getPostSignalLevel(signal);
			DebugLog.i("OM.NetworksActivity", "Pre Connect Level " + ((preConnectLevel != null) ? "" : "not") + " Defined for signal " + signal);
			DebugLog.i("OM.NetworksActivity", "Post Connect Level " + ((postConnectLevel != null) ? "" : "not") + " Defined for signal " + signal);
		} catch (Exception e) {
			DebugLog.e("OM.NetworksActivity", "Fail to getLevelNode " + e.getMessage());
		    status = false;
		}
		
		return status;
	}

	/**
	 * Updates the status text, the connected network view and the network list
	 * from the current connection state, and starts the progress bar when needed.
	 */
	void updateUi() {
		// Becomes false when nothing is connecting or connected, which sends the list down the
		// restore branch below.
		boolean showConnectedNetwork = true;
		// A ProgressLoopRunnable thread is started only when a run is requested and
		// progressStarted is false, so later refreshes do not start a second thread.
		if (progressRunning && !progressStarted) {
			connectionProgress.setVisibility(View.VISIBLE);
			inProgress = true;
			progressStep = 0;
			progressValue = 0;
			progressStarted = true;
			DebugLog.i("OM.NetworksActivity", "starting progress bar");
			new Thread(new ProgressLoopRunnable(this)).start();
		}
		// A message set while paused stays until a resumed refresh shows it, unless the next
		// status code clears it first.
		if (resumed && !StringUtils.isNullOrEmpty(errorMessage)) {
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
			errorMessage = null;
		}
		// Decides whether the network taken out of the list is put back. It is false when WiFi is
		// off, so a disabled radio does not restore an entry.
		boolean restoreRemoved;
		if (statusMessage != null) {
			statusText.setText(statusMessage);
			statusMessage = null;
			restoreRemoved = true;
		} else if (!wlanController.isWifiConnected() && !wlanController.isWifiConnecting()) {
			if (wlanController.isWifiEnabled()) {
				if (networks.size() > 0) {
					statusText.setText(R.string.nl_select_network);
				} else {
					statusText.setText(R.string.nl_no_networks_available);
				}
				inProgress = false;
				restoreRemoved = true;
			} else {
				statusText.setText(R.string.wifi_disabled);
				inProgress = false;
				restoreRemoved = false;
			}
		} else if (wlanController.getAuthState() != AuthState.AUTHENTICATED
				&& (wlanController.getAuthState() != AuthState.UNAUTHENTICATED_ASSOCIATED
				|| showAssociated(wlanController.getConnectedNetwork()))) {
			if (wlanController.getAuthState() == AuthState.UNAUTHENTICATED_ASSOCIATED
					&& showAssociated(wlanController.getConnectedNetwork())) {
				statusText.setText(getString(R.string.nl_associated_to));
				inProgress = false;
			} else {
				progressRunning = true;
				connecting = true;
				statusText.setText(getString(R.string.nl_connecting_to));
			}
			restoreRemoved = true;
		} else {
			statusText.setText(getString(R.string.nl_connected_to));
			connected = true;
			inProgress = true;
			restoreRemoved = true;
		}
		// A connecting network takes precedence over a connected one. Both use the blank icon key
		// "" when the network is treated as a false positive.
		if (wlanController.isWifiConnecting()) {
			connectedNetworkView.setVisibility(View.VISIBLE);
			connectedNetworkView.setNetworkName(wlanController.getConnectingSsid());
			if (FalsePositiveHandler.getInstance().isfalsepositiveNetwork(wlanController.getConnectingNetwork())) {
				connectedNetworkView.setNetworkIcon(IconCache.getInstance().getBitmap(getApplicationContext(), ""));
			} else {
				connectedNetworkView.setNetworkIcon(IconCache.getInstance()
						.getBitmap(getApplicationContext(), wlanController.getConnectingNetwork().getDirID()));
			}
			connectedNetworkView.setConnectedSince("");
		} else if (wlanController.isWifiConnected()) {
			connectedNetworkView.setVisibility(View.VISIBLE);
			connectedNetworkView.setNetworkName(wlanController.getConnectedSsid());
			if (wlanController.getAuthState() == AuthState.UNAUTHENTICATED_ASSOCIATED
					&& showAssociated(wlanController.getConnectedNetwork())
					|| FalsePositiveHandler.getInstance().isfalsepositiveNetwork(wlanController.getConnectedNetwork())
					|| wlanController.getConnectedNetwork().isFalsePostiveNetwork()) {
				connectedNetworkView.setNetworkIcon(IconCache.getInstance().getBitmap(getApplicationContext(), ""));
			} else {
				connectedNetworkView.setNetworkIcon(IconCache.getInstance()
						.getBitmap(getApplicationContext(), wlanController.getConnectedNetwork().getDirID()));
			}
			// The connected-since time is shown only when authenticated or associated, and is
			// blank while authentication is still under way.
			if (wlanController.getAuthState() != AuthState.AUTHENTICATED
					&& wlanController.getAuthState() != AuthState.UNAUTHENTICATED_ASSOCIATED) {
				connectedNetworkView.setConnectedSince("");
			} else {
				connectedNetworkView.setConnectedSince(String.format(getString(R.string.nl_since),
						StringUtils.getTimeString(wlanController.getWifiConnectedTime(), this)));
			}
		} else {
			connectedNetworkView.setVisibility(View.GONE);
			showConnectedNetwork = false;
		}
		if (showConnectedNetwork) {
			// the current network is shown in the connected view, not in the list
			for (int i = 0; i < networks.size(); i++) {
				WifiNetwork network = (WifiNetwork) networks.get(i);
				if (network.ssid.equals(wlanController.getConnectedSsid())
						|| network.ssid.equals(wlanController.getConnectingSsid())) {
					removedNetwork = (WifiNetwork) networks.remove(i);
					removedPosition = i;
					// signalLevel (the scan RSSI) is captured only once, at -1, so later list
					// refreshes do not overwrite the level shown for the current network.
					if (signalLevel == -1) {
						signalLevel = network.signalLevel;
					}
					connectedNetworkView.setSignalLevel(wlanController.getSignalLevel(signalLevel));
				}
			}
		} else {
			// The network goes back at its old index only if that index is still within the list.
			// For example, removedPosition 1 with an empty list is not restored.
			if (restoreRemoved && removedNetwork != null && removedPosition <= networks.size()) {
				networks.add(removedPosition, removedNetwork);
			}
			removedNetwork = null;
		}
		adapter.update();
	}
	
	final void startAccountSettings() {
		// The result returns to onActivityResult under RESULT_ACCOUNTSETTINGS, where the
		// connection continues if credentials are complete.
		startActivityForResult(new Intent(NetworksActivity.this, AccountActivity.class), RESULT_ACCOUNTSETTINGS);
	}
	
	final void refreshUi() {
		// Posts updateUi to the UI thread, so status callbacks and the progress thread can call it
		// directly.
		runOnUiThread(new UpdateRunnable(this));
	}
	
	final boolean processPreConnect() {
		// Returns true only when the level's id is the low-signal pre-connect id and the dialog
		// was posted. Its accept listener then continues the connection. A missing level, missing
		// id, other id or exception returns false.
		boolean status = false;
		try {
			DebugLog.i("OM.NetworksActivity","processPreConnect");
			
			if (preConnectLevel == null) {
				return false;
			}
				
			String messageId = preConnectLevel.getMessageId();
			if (StringUtils.isNullOrEmpty(messageId))
				return false;
			
			if (preConnectMessageId.equalsIgnoreCase(messageId)) {
				status = true;
				DebugLog.i("OM.NetworksActivity","Displaying message for ID: signal_Low_PreConnMsg");
				MessageText postErrorText = new MessageText(
						R.string.signal_LowSignal_PreConnMsg);
				DialogBuilder db = new DialogBuilder(
						new NotificationId("Signal_Level"), DialogType.Dialog)
						.addMessage(postErrorText).addButton(
								new NotificationButton(ButtonType.Accept,
										android.R.string.ok))
						.addButton(
								new NotificationButton(ButtonType.Reject,
										R.string.Cancel)).setCancelable(true);
				
				NotificationsManager.getInstance().postNotification(db,
						new NotificationAcceptListener(NetworksActivity.this));

			}

		} catch (Exception e) {
			DebugLog.e("OM.NetworksActivity", "processPreConnect Signal Level Fail" + e.getMessage());
		}
		
		return status;
	}
	
	final void startUserConnect() {
		// Marks the attempt as user-started, calls disableSessionAutoConnect(false), and queues
		// ConnectTask with argument 0 on the main handler.
		wlanController.setConnectMode(ConnectionMode.USER_CONN);
		(ConfigManager.getInstance(getApplicationContext())).disableSessionAutoConnect(false);
		mainHandler.post(new ConnectTask(this, 0));
	}

	void startConnection() {
		int position = selectedPosition;
		DebugLog.i("OM.NetworksActivity",
				"Starting connection to hotspot: " + selectedNetwork.ssid + " at Position: " + position);
		// Credentials are checked only when account settings are enabled and the app activated
		// state is not 1. Whenever the user is prompted, this method returns without starting the
		// connection.
		if (accountSettingsEnabled) {
			boolean userPrompted;
			if (ApplicationPrefs.getInstance(getApplicationContext()).getAppActivatedState() == 1) {
				userPrompted = false;
			} else {
				AccountsParser accounts = ConfigManager.getInstance(getApplicationContext()).getAccounts();
				UserPref userPref = UserPref.getInstance(getApplicationContext());
				// When passwords are not remembered the stored password is cleared first, so
				// getPassword below returns whatever is left.
				if (!userPref.getRememberpwd()) {
					userPref.clearPassword();
				}
				String userName = userPref.getUserName();
				String password = userPref.getPassword();
				String domain = userPref.getDomain();
				String prefix = userPref.getPrefix();
				boolean domainInUserName = false;
				// A domain inside the user name counts as routing only when the accounts config
				// has no domain of its own.
				if (!accounts.isDomainConfigured()) {
					domainInUserName = CredentialHelper.isDomainPresent(userName);
				}
				if (StringUtils.isNullOrEmpty(userName)) {
					DebugLog.ui("OM.NetworksActivity", "prompt to enter credentials");
					new AlertDialog.Builder(this)
						.setMessage(getString(R.string.nl_enter_credentials))
						.setPositiveButton(R.string.Ok, new ActionClickListener(this)).create().show();
					userPrompted = true;
				} else {
					// hasUserName is always true here because an empty name was handled above. For
					// example, with a name, no password and flags 3, no settings screen opens;
					// with flags 4 it does.
					boolean hasUserName = !StringUtils.isNullOrEmpty(userName);
					boolean hasPassword = !StringUtils.isNullOrEmpty(password);
					boolean hasRouting = domainInUserName || !StringUtils.isNullOrEmpty(domain)
							|| !StringUtils.isNullOrEmpty(prefix);
					DebugLog.i("OM.NetworksActivity", "username present:", Boolean.toString(hasUserName),
							" password present:", Boolean.toString(hasPassword), " routing present:", Boolean.toString(hasRouting));
					boolean showAccountSettings;
					if (hasUserName && hasPassword && hasRouting) {
						showAccountSettings = false;
					} else if (selectedNetwork.flags != 2 && selectedNetwork.flags != 4
							&& selectedNetwork.flags != 5 && selectedNetwork.flags != 6
							&& !StringUtils.isNullOrEmpty(userName)) {
						showAccountSettings = false;
					} else {
						showAccountSettings = true;
					}
					DebugLog.i("OM.NetworksActivity", "show account settings: " + showAccountSettings);
					if (showAccountSettings) {
						startAccountSettings();
						userPrompted = true;
					} else {
						wlanController.setUserCreds(prefix, userName, domain, password);
						userPrompted = false;
					}
				}
			}
			if (userPrompted) {
				DebugLog.i("OM.NetworksActivity", "User prompted for user credentials");
				return;
			}
		}
		// Reached when credentials were set or not needed; the connection then continues on the
		// main handler.
		mainHandler.post(new NetworkRunThread(this));
	}
	
	final void launchCertificateActivity() {
		// Create credential object and set the username/password details.
		// pass it on to the connection manager instance to connect
		UserPref userPref = UserPref.getInstance(getApplicationContext());
		String prefix = userPref.getPrefix();
		// Falls back to the customer auth prefix from config when the user has none.
		if (StringUtils.isNullOrEmpty(prefix))
			prefix = ConfigManager.getInstance(getApplicationContext()).getCustomerAuthPrefix();
		
			// Reads prefix and suffix from selectedNetwork.currentRecord, so a network with no
			// record cannot reach this call.
			wlanController.setUserCreds(selectedNetwork.currentRecord.getPrefix(),selectedNetwork.currentRecord.getSuffix(),
					prefix, userPref.getUserName(), userPref.getDomain(),  
					userPref.getPassword());
			
		DebugLog.i("OM.NetworksActivity", "Current connection info:" + selectedNetwork.toString());
		wlanController.setConnectMode(ConnectionMode.USER_CONN);
		wlanController.connectRequest(selectedNetwork);
	}
	
	final void startPendingConnection() {
		// Requires pendingNetwork to be non-null, and clears it so a pending connection is started
		// only once.
		selectedNetwork = pendingNetwork.clone();
		pendingNetwork = null;
		DebugLog.i("OM.NetworksActivity", "Started pending connection to: " + selectedNetwork.ssid);

		// Retrieve the corresponding list position
		for (int i = 0; i < networks.size(); i++) {
			WifiNetwork wlanNetwork = (WifiNetwork) networks.get(i);
			if (selectedNetwork.ssid.equals(wlanNetwork.ssid)) {
				selectedPosition = i;
				break;
			}
		}

		launchCertificateActivity();
	}
		
	/**
	 * Advances the connection progress by one step and returns the percentage to show.
	 */
	public int doProgressUpdate()
    {
		// Runs on the progress thread, so the sleeps below pace that thread and not the UI. Once
		// progressValue passes 20 it returns 100 without changing anything.
		int progPercent = 100;
        if(progressValue <= 20)
        {
        	++progressValue;
        	// Step 17 is a gate. While not connecting it drops back to 16 and returns 80, so the
        	// bar holds at 80% until connecting starts; after that it stays at 17 and returns 85.
        	if(progressValue == 17)
        	{
        		slowPhase = false;
        		if(!connecting)
        		{
        			progressValue = 16;
        			progPercent = 80;
        		}
        		else
        		{
        			progressValue = 17;
        			progPercent = 85;
        		}	
        	}
            else if(!connected && slowPhase)
            {
        		try {
        			Thread.sleep(1*1000L);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        		progPercent = progressValue * 5;
            }
            else if((progressValue < 10) && connecting && !connected)
        	{
            	slowPhase = true;
        		try {
        			Thread.sleep(1*1000L);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        		progPercent = progressValue * 5;
        	}
            else if(connected && (progressValue < 18))
            {
        		progressValue = 18;
        		progPercent = 90;	
            }
            else if(connected && (progressValue == 20))
            {
                progPercent = 100;
            }
        	else if(progressValue == 1)
        	{
        		progPercent = 5;	
        	}
            else if(progressValue == 19)
        	{
            	if(!connected)
            	{
            		progressValue = 18;

            	}
          		try {
        			Thread.sleep(100);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        		progPercent = progressValue * 5;	
        	}
            else
            {
        		try {
        			Thread.sleep(2*1000L);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        		progPercent = progressValue * 5;
            }
        }
        return progPercent;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.i("OM.NetworksActivity","Received result from subactivity with request code: " + requestCode + ",result code: "
				+ resultCode);
		switch (requestCode) {
		case RESULT_CAPTCHAURL:
			// Result code 3 reports too many captcha attempts and 2 reports an authentication
			// failure; any other result code shows nothing.
			if (resultCode == resultCaptchaMax) {
				showMessageDialog(getString(R.string.nl_error_maximum_captcha_attempts));
			} else if (resultCode == resultFailed) {
				showToast(R.string.nl_error_during_auth, Toast.LENGTH_SHORT);
			}
			break;
		case RESULT_ACCOUNTSETTINGS:
			// The connection resumes only if the selected network has a record and the user name,
			// password, and a domain or prefix are all present; otherwise it returns silently.
			if (resultCode == Activity.RESULT_OK) {
				if (selectedNetwork.currentRecord == null) {
					DebugLog.i("OM.NetworksActivity", "No Selected network");
					return;
				}
				UserPref userPref = UserPref.getInstance(getApplicationContext());
				if (StringUtils.isNullOrEmpty(userPref.getUserName()) 
						|| StringUtils.isNullOrEmpty(userPref.getPassword()) 
						|| (StringUtils.isNullOrEmpty(userPref.getDomain()) && StringUtils.isNullOrEmpty(userPref.getPrefix())))
					return;
				DebugLog.i("OM.NetworksActivity", "Credentails obtained.Proceed with the connection");
				mainHandler.post(new NetworkRunThread(NetworksActivity.this));
			}
			break;
		case RESULT_ACTIVITY_SETTINGS:
			// Returning from settings with WiFi off empties the list so no stale networks stay
			// shown.
			if (!wlanController.isWifiEnabled() && null != networks) {
				networks.clear();
				refreshUi();
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onCancelClick() {
		DebugLog.ui("OM.NetworksActivity", "cancelled WiFi key dialog");
		// Tells the manager the user declined to supply a key for the current attempt.
		ConnectionManager.getInstance(App.getContext()).connectionAttemptRejected();
		return true;
	}
	
	/**
	 * Process and route the connection manager callbacks.
	 * 
	 */
	@Override
    public void onConnectionMgrStatusNotify(final int message, final Object payload) {
		// The callback is not handled inline. It is wrapped as message 4 for eventHandler, which
		// later calls handleStatusNotify with the same code and payload.
		Message msg = Message.obtain(eventHandler, 4,
				new NetworkMessage(NetworksActivity.this, message, payload));
		msg.sendToTarget();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.edit_wifi_password:
			// keyNetwork and selectedNetwork were set to the long-pressed row in
			// onCreateContextMenu.
			DebugLog.ui("OM.NetworksActivity", "prompt WiFi key edit dialog for " + keyNetwork.ssid);
			showDialog(NLDialogState.EDIT_WIFIKEY);
			break;
		case R.id.clear_wifi_password:
			DebugLog.ui("OM.NetworksActivity", "prompt clear WiFi key for " + selectedNetwork.ssid);
			new AlertDialog.Builder(this).setTitle(selectedNetwork.ssid)
				.setMessage(R.string.clear_wifi_password)
				.setPositiveButton(R.string.Ok, new ClearKeyOkListener(this))
				.setNegativeButton(R.string.Cancel, new ClearKeyCancelListener(this))
				.create().show();
			break;
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Both fields are set to the pressed row even when no menu is shown. The menu appears only
		// for PSK networks whose record is absent or not from the directory.
		keyNetwork = selectedNetwork = (WifiNetwork) networks.get(info.position);
		if (keyNetwork.supportsPsk()
				&& (keyNetwork.currentRecord == null || keyNetwork.currentRecord.getSource() != NetworkSource.DIRECTORY)) {
			getMenuInflater().inflate(R.menu.network_menu, menu);
			menu.setHeaderTitle(keyNetwork.ssid);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case NLDialogState.SHOW_WIFIKEY:
		case NLDialogState.EDIT_WIFIKEY:
		case NLDialogState.CHANGE_WIFIKEY:
			// One WifiKeyDialog serves all three dialog ids, and onPrepareDialog sets its content
			// for each id.
			if (keyDialog == null)
				keyDialog = new WifiKeyDialog(this, this);
			dialog = keyDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKey(View v, final int keyCode, KeyEvent event) {
		// Returning false lets every key event continue to default handling.
		return false;
	}
	
	@Override
	public boolean onLongClick(View v) {
		// A long press on the scan label flushes the log and opens the debug screen in debugging
		// mode. It always returns true to consume the press.
		DebugLog.flush();
		if (UserPref.getInstance(getApplicationContext()).isDebugging()) {
			startActivity(new Intent().setClass(this, DebugActivity.class));
		}
		return true;
	}
	
	@Override
	public boolean onOkClick(String ssid, String wifiKey, boolean isConnect) {
		boolean status = false;
		DebugLog.i("OM.NetworksActivity", "connecting: " + selectedNetwork + "user selected: " + keyNetwork);
		// If the manager rejects the key, a bad-password alert is shown and false is returned. If
		// it accepts, true is returned, and when isConnect is set the key network becomes the
		// selection and is dispatched as a NetworkScanEvent with argument 4.
		keyNetwork.setPassword(wifiKey);
		if (!wlanController.updateKey(keyNetwork)) {
			String message = getString(R.string.nl_bad_wifi_password);
			new AlertDialog.Builder(this)
				.setTitle(ssid)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message)
				.setPositiveButton(R.string.Ok, null)
				.show();
		} else {
			if (isConnect) {
				DebugLog.ui("OM.NetworksActivity", "Key supplied, connecting");
				selectedNetwork = keyNetwork;
				EventManager.getInstance().dispatchEvent(new NetworkScanEvent(selectedNetwork), 4);
			} else {
				DebugLog.ui("OM.NetworksActivity", "Key supplied, saving");
			}
			status = true;
		}
		
		return status;
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getInstance().unsubscribe(wifiEventSubscriber);
		DebugLog.flush();
		app.onCloseGui();		
		// resumed goes false before the controller callback is unregistered, so a late status
		// update cannot trigger a toast.
		resumed = false;
		// The dialog is dismissed and dropped, so the next key prompt after resuming builds a new
		// one.
		if (keyDialog != null && keyDialog.isShowing())
			keyDialog.dismiss();
		
		keyDialog = null;
		// Stops the scan cycle started in onResume before the callback is removed.
		wlanController.stopActiveScanCycle();
		wlanController.unregisterCallback();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each prompt clears the previous key. SHOW and CHANGE open in connect mode and EDIT in
		// save mode. Without a key network the dialog is left with only the cleared field.
		if (keyDialog == null) {
			DebugLog.e("OM.NetworksActivity", "key dialog is null");
			return;
		}
		
		switch (id) {
		case NLDialogState.SHOW_WIFIKEY:
		case NLDialogState.EDIT_WIFIKEY:
			keyDialog.clearWiFiKey();
			if (keyNetwork != null && keyNetwork.ssid != null)
				keyDialog.setInfo(keyNetwork.ssid, id == NLDialogState.SHOW_WIFIKEY);
			else
				return;
			break;
		case NLDialogState.CHANGE_WIFIKEY:
			keyDialog.clearWiFiKey();
			if (keyNetwork != null && keyNetwork.ssid != null)
				keyDialog.setInfo(keyNetwork.ssid, true);
			else
				return;
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The order matters: subscriptions and the callback come first, resumed is set before the
		// first refresh so pending toasts can show, and the switch is synced before scanning.
		EventBus.getInstance().subscribe(
				RssiChangedEvent.class, wifiEventSubscriber);

		accountSettingsEnabled = ApplicationPrefs.getInstance(App.getContext()).isAccountSettingsEnabled();
		
		// The extra is removed so a later resume is not logged as another notification launch.
		if (getIntent().getBooleanExtra("com.ValvoZa.ZainPass.NOTIFICATION_LAUNCH",
				false)) {
			getIntent().removeExtra("com.ValvoZa.ZainPass.NOTIFICATION_LAUNCH");
			DebugLog.ui("OM.NetworksActivity", "launching from notification bar");
		}

		// A captcha left pending while paused is reopened, after the manager's poll time is reset.
		if (wlanController.getAuthState() == AuthState.CAPTCHA_PENDING) {
			CaptchaNotification captchaInfo = wlanController.getCaptchaMessage();
			if (captchaInfo != null) {
				try
				{
					wlanController.resetPollTime();
					showCaptchaWebView(captchaInfo.getCaptchaUrl());
				}
				catch (IllegalArgumentException e)
				{
					DebugLog.e("OM.NetworksActivity", e.getMessage());
				}
			}
		}

		wlanController.registerCallback(this);
		
		app.onShowGui();
		resumed = true;
		onWifiStateChange(wlanController.getWifiState());

		// The EnableWifi extra is consumed once. If WiFi is already on, a scan cycle starts and
		// the cached scan list is shown without waiting for code 0.
		boolean enableWiFiRequested = 
			getIntent().getBooleanExtra("EnableWifi", false);
		getIntent().removeExtra("EnableWifi");
		if (enableWiFiRequested && !wlanController.isWifiEnabled()) {
			wlanController.enableWiFi(true);
		} else if (wlanController.isWifiEnabled()) {
			wlanController.startActiveScanCycle(15);
			updateNetworkList(wlanController.getScanList());
		}

		refreshUi();
		if (null != wlanController) {
			WifiNetwork main =
				wlanController.isWifiConnecting() ? 
					wlanController.getConnectingNetwork() : wlanController.isWifiConnected() ? 
						wlanController.getConnectedNetwork() : null;
			// Level 2 is the default when nothing is connecting or connected.
			int level = 2;
			if (main != null)
				level = wlanController.getSignalLevel(main.signalLevel);
			connectedNetworkView.setSignalLevel(level);
		}
		
	}
	
	public boolean showAssociated(WifiNetwork network) {
		boolean status = false;
		// Any one condition is enough: flags equal to 1, the manager's false-positive state, the
		// network's own false-positive flag, or an out-of-service network. network must be
		// non-null.
		if (network.flags == 1 ||
				wlanController.isFalsePositive() || 
				network.isFalsePostiveNetwork() || 
				network.isNetworkOutOfService())
			status = true;
				
			
		return status;
	}

	public void showConfirmDisconnectDialog(final String ssid) {
		DebugLog.ui("OM.NetworksActivity", "prompt disconnect from " + ssid);
		// OK confirms through DisconnectOkListener and Cancel clears the selection through
		// DisconnectCancelListener.
		new AlertDialog.Builder(this)
		.setTitle(String.format(
				getString(R.string.nl_disconnect_from), ssid))
				.setPositiveButton(R.string.Ok, 
						new DisconnectOkListener(NetworksActivity.this))
				.setNegativeButton(R.string.Cancel, 
						new DisconnectCancelListener(NetworksActivity.this))
				.create().show();
	}

	/**
	 * Category : UI
	 * 
	 * Displays the Invalid User Name /Password dialog
	 */
	public void showInvalidCredentialsDialog(Boolean error) {
		DebugLog.ui("OM.NetworksActivity", "showing invalid credential prompt");
		int errorTitle = R.string.nl_invalid_username_password_title;
		// This local errorMessage is a string resource id and hides the field of the same name.
		// true selects the RTN rejection text and false the venue rejection text.
		int errorMessage = (error.booleanValue() ? R.string.nl_username_password_rtn_reject
				: R.string.nl_username_password_venue_reject);

		DialogBuilder db = new DialogBuilder(new NotificationId(
				"Showing_Invalid_Credentials"), DialogType.Dialog);
		db.setTitle(new TitleText(errorTitle)).addMessage(
				new MessageText(errorMessage)).addButton(
				new NotificationButton(ButtonType.Accept, R.string.Ok));
		
		NotificationsManager.getInstance().postNotification(db,
				new InvalidCredentialDismissListener(NetworksActivity.this));

	}

	public void showToast(int msgresid, int time) {
		Toast.makeText(this, msgresid, time).show();
	}

	/**
	 * Category : UI
	 * 
	 * Displays the unable to perform Login dialog
	 */
	public void showUnableToPerformLoginDialog() {
		DebugLog.ui("OM.NetworksActivity", "showing unable to login dialog");
		DialogBuilder db = new DialogBuilder(new NotificationId(
				"Unable_ToPerform_Login"), DialogType.Dialog);
		db.addMessage(new MessageText(R.string.nl_venue_auth_reject)).addButton(
				new NotificationButton(ButtonType.Accept, R.string.Ok));

		NotificationsManager.getInstance().postNotification(db, null);

	}
	
	@Override
	public void stateChanged(boolean isChecked) {
		DebugLog.ui("OM.NetworksActivity", isChecked ? "enable WiFi (slide left)" : "disable WiFi (slide right)");
		// The switch acts on the manager's current state, not only on isChecked. Disabled or
		// disabling always enables, enabled turns off only when unchecked, and enabling or unknown
		// does nothing.
		switch (wlanController.getWifiState()) {
			case WifiManager.WIFI_STATE_DISABLING:
			case WifiManager.WIFI_STATE_DISABLED:
				DebugLog.i("OM.NetworksActivity", "Enabling WiFi");
				wlanController.enableWiFi(true);
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				if (!isChecked) {
					DebugLog.i("OM.NetworksActivity", "Disabling WiFi");
					// The list is emptied and refreshed before the radio is turned off, so stale
					// rows disappear at once.
					networks.clear();
					refreshUi();
					wlanController.enableWiFi(false);
				}
				break;
		}
	}

	WifiKeyDialog keyDialog;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static class NLDialogState {
		public static final int SHOW_WIFIKEY = 4;
		public static final int EDIT_WIFIKEY = 5;
		public static final int CHANGE_WIFIKEY = 6;
	}
	
	/**
	 * selectedNetwork is the network being connected; keyNetwork is the network whose WiFi key is
	 * being entered or edited. onOkClick makes them the same when the key is used to connect.
	 */
	WifiNetwork selectedNetwork;
	WifiNetwork keyNetwork;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int RESULT_ACCOUNTSETTINGS = 3; 
	private static final int RESULT_ACTIVITY_SETTINGS = 5;
	private static final int RESULT_CAPTCHAURL = 8;
	/**
	 * Read from application prefs in every onResume. It gates the credential checks and the
	 * credential dialogs.
	 */
	boolean accountSettingsEnabled;
	Handler mainHandler;
	Handler uiHandler;

	ProgressBar 
		connectionProgress;
	
	/**
	 * resumed gates toasts in updateUi. inProgress is set as updateUi moves between idle,
	 * connecting and connected.
	 */
	boolean 
		inProgress,
		resumed;
	/**
	 * Set when connecting starts before step 10 and cleared at step 17 in doProgressUpdate.
	 */
	private boolean
		slowPhase;
	AlertDialog alertDialog;
}
