/*
 * Reacts to app events by posting or clearing status-bar notifications. onCreate registers one
 * NotificationEventReceiver for the scan-results, provision and provisioning-result local
 * broadcasts, and fills the static notificationManager. The static helpers take the service as a
 * parameter and read or update its fields. lastAlertTime throttles the networks-available alert,
 * and networksNotified records whether that alert is showing. Notifications are built with
 * DialogBuilder and handed to NotificationsManager, but removal of the networks alert goes
 * straight to the system manager. Helpers that use notificationManager or service.context need
 * onCreate to have run first.
 */
package com.ValvoZa.ZainPass.Util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.WifiEvent;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Service.ClientProvisioning;
import com.ValvoZa.ZainPass.Ui.CertificateActivity;
import com.ValvoZa.ZainPass.Ui.NetworksActivity;
import com.ValvoZa.ZainPass.Ui.NotificationReceiver;
import com.ValvoZa.ZainPass.Ui.StartActivity;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationButton;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationsManager;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationId;
import com.ValvoZa.ZainPass.Ui.notifications.MessageText;
import com.ValvoZa.ZainPass.Ui.notifications.DialogBuilder;
import com.ValvoZa.ZainPass.Ui.notifications.TitleText;
import com.ValvoZa.ZainPass.Ui.notifications.DialogType;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.DirectoryRecord;
import com.ValvoZa.ZainPass.config.UserPref;

/**
 * the notification service class
 * Note!!!: This service is actually an event handler with user notification.
 */
public class NotificationService extends Service 
{
	static String TAG = "OM.NotificationService";
	App app;
	Context context;
	
	/**
	 * Static, so it is shared by every instance; showSecurityUpdateNotification clears it.
	 */
	static boolean suppressed = false;
	private final int stateIdle = 0;
    private final int stateActive = 1;
    /**
     * 60000 ms: a networks alert is posted only when more than this has passed since
     * lastAlertTime.
     */
    private final int alertIntervalMs = 1000 * 60; // 1 minutes
    /**
     * Compared with SystemClock.elapsedRealtime(), so with its starting value of 0 the first alert
     * can fire only after the device has been up for more than a minute.
     */
    long lastAlertTime = 0;   
    boolean networksNotified = false; // user has been notified about the networks
    /**
     * This one receiver instance is registered for three actions in onCreate and removed with a
     * single call in onDestroy.
     */
    private BroadcastReceiver receiver = new NotificationEventReceiver(this); 
    
    /**
     * the notification manager instance
     */
    static NotificationManager notificationManager;

	/**
	 * posts the notification about available security updates
	 */
	static void showSecurityUpdateNotification(NotificationService service) {
		CharSequence message = String.format(service.getResources().getString(R.string.press_to_launch),
				service.getResources().getString(R.string.app_name));
		String title = String.format(service.getResources().getString(R.string.security_updates_available),
				service.getResources().getString(R.string.entity_name));
		// Status-bar id 1 keeps this notification apart from the provisioning result, which uses
		// id 2.
		DialogBuilder request = new DialogBuilder(new NotificationId("Security_Update"),
				DialogType.RichStatusBarNotification)
				.addMessage(new MessageText(message.toString()))
				.setTitle(new TitleText(title)).setCancelable(true).setStatusBarNotificationId(1);
		suppressed = false;
		// Tapping opens CertificateActivity with extras asking it to skip the splash and mark a
		// notification launch. FLAG_UPDATE_CURRENT replaces the extras of an existing matching
		// pending intent with request code 0.
		DialogBuilder launchRequest = request.setContentIntent(PendingIntent.getActivity(service, 0,
				new Intent(service, CertificateActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("OM", 0)
				.putExtra("com.ValvoZa.ZainPass.EXTRA_SUPPRESS_SPLASH", true)
				.putExtra("com.ValvoZa.ZainPass.NOTIFICATION_LAUNCH", true), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		NotificationsManager.getInstance().postNotification(launchRequest, null);
		// Because networksNotified is set here, a later networks alert skips its first-display log
		// line, and a later call with no network logs a removal.
		if (!service.networksNotified) {
			service.networksNotified = true;
		}
	}

	/**
	 * posts the notification with the result of the provisioning
	 */
	static void showProvisionResultNotification(NotificationService service, int result) {
		String title;
		CharSequence message;
		PendingIntent contentIntent;
		// Result 0 means success: tapping opens StartActivity, and a WifiEvent with code 4 is
		// dispatched.
		if (result == 0) {
			title = String.format(service.getResources().getString(R.string.provision_Success_msg),
					service.getResources().getString(R.string.entity_name));
			message = String.format(service.getResources().getString(R.string.press_to_launch),
					service.getResources().getString(R.string.app_name));
			contentIntent = PendingIntent.getActivity(service, 0,
					new Intent(service, StartActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("OM", 0)
					.putExtra("com.ValvoZa.ZainPass.EXTRA_SUPPRESS_SPLASH", true)
					.putExtra("com.ValvoZa.ZainPass.NOTIFICATION_LAUNCH", true), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			EventManager.getInstance().dispatchEvent(new WifiEvent(), 4);
		} else {
			// Failures use a pending intent wrapping an empty Intent instead of an activity launch
			// target.
			contentIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
			// Codes 10, 32 and 34 get their own texts, and any other code gets the generic error.
			// Every branch except 34 also dispatches WifiEvent code 4.
			switch (result) {
				case 10: // wrong pin
					title = service.getResources().getString(R.string.provision_header_wrongpin);
					message = service.getResources().getString(R.string.provision_msg_wrongpin);
					EventManager.getInstance().dispatchEvent(new WifiEvent(), 4);
					break;
				case 32: // no internet connection
					title = service.getResources().getString(R.string.provision_header_nointernet);
					message = service.getResources().getString(R.string.provision_msg_nointernet);
					EventManager.getInstance().dispatchEvent(new WifiEvent(), 4);
					break;
				case 34: // client is being configured
					title = service.getResources().getString(R.string.client_configure_state);
					message = service.getResources().getString(R.string.client_configure_msg);
					break;
				default:
					title = service.getResources().getString(R.string.provision_header_error);
					message = service.getResources().getString(R.string.provision_msg_error);
					EventManager.getInstance().dispatchEvent(new WifiEvent(), 4);
					break;
			}
		}
		new NotificationId("Provision_Result");
		DialogBuilder request = new DialogBuilder(new NotificationId("Provision_Result"),
				DialogType.RichStatusBarNotification)
				.addMessage(new MessageText(message.toString()))
				.setTitle(new TitleText(title)).setCancelable(true).setStatusBarNotificationId(2)
				.setContentIntent(contentIntent);
		// The DismissListener is built with the service and the result code shown in this
		// notification.
		NotificationsManager.getInstance().postNotification(request, new DismissListener(service, result));
	}

	/**
	 * shows or removes the networks available notification depending on the found network
	 */
	static void updateNetworksNotification(NotificationService service, WifiNetwork network) {
		// An active Wi-Fi connection is treated like finding no network, so the alert is cleared
		// rather than posted.
		if (ConnectionManager.getInstance(service.context).isWifiConnected()) {
			network = null;
		}
		if (network != null) {
			UserPref upr = UserPref.getInstance(App.getContext());
			boolean snoozed = upr.getNotificationSnoozeState();
			boolean scanNotificationEnabled = upr.getScanNotificationEnableState();
			// Snooze and the scan-notification setting are checked only when a network is present;
			// neither one affects the removal branch.
			if (!snoozed && scanNotificationEnabled) {
				boolean shouldNotify;
				// A network that is not auto-connectable always notifies, and so does any network
				// when auto-connect is off. An auto-connectable network with auto-connect on
				// notifies only if its directory record exists and neither directory auto-connect
				// nor forced auto-connect applies.
				if (network.isAutoConnectable()) {
					if (ConfigManager.getInstance(service.context).isAutoConnect()) {
						DirectoryRecord directoryRecord = ConfigManager.getInstance(service.context)
								.getDirectoryRecord(network.getDirID());
						if (directoryRecord != null) {
							boolean forcedAutoConnect = directoryRecord.getForcedAutoConnect();
							shouldNotify = !ConfigManager.getInstance(service.context).isAutoConnectEnabledinDir(network)
									&& !forcedAutoConnect;
						} else {
							shouldNotify = false;
						}
					} else {
						shouldNotify = true;
					}
				} else {
					shouldNotify = true;
				}
				// Example: with lastAlertTime 120000 and elapsedRealtime 150000 the gap is 30000
				// ms, which is not over 60000, so nothing is posted and lastAlertTime stays
				// unchanged.
				if (shouldNotify && SystemClock.elapsedRealtime() - service.lastAlertTime > service.alertIntervalMs) {
					PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
							new Intent(service, NetworksActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("OM", 0)
							.putExtra("com.ValvoZa.ZainPass.EXTRA_SUPPRESS_SPLASH", true)
							.putExtra("com.ValvoZa.ZainPass.NOTIFICATION_LAUNCH", true), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					CharSequence message = String.format(service.getResources().getString(R.string.press_to_launch),
							service.getResources().getString(R.string.app_name));
					String networkAlertMessage = ConfigManager.getInstance(service.getApplicationContext())
							.getNetworkAlertMessage();
					// A configured network alert message replaces the default title; a null or
					// empty message falls back to the resource string.
					String title = networkAlertMessage == null || networkAlertMessage.length() == 0
							? String.format(service.getResources().getString(R.string.ipass_network_available),
							service.getResources().getString(R.string.entity_name)) : networkAlertMessage;
					int snoozeTimeout = service.getResources().getInteger(R.integer.notification_snooze_timeout);
					Intent snoozeIntent = new Intent(service, NotificationReceiver.class);
					snoozeIntent.setAction("com.ValvoZa.ZainPass.intent.NotifySnoozeResult");
					// Both buttons use request code 0 but different actions, so Intent matching
					// keeps their pending broadcasts distinct.
					PendingIntent snoozeBroadcast = PendingIntent.getBroadcast(service, 0, snoozeIntent, PendingIntent.FLAG_IMMUTABLE);
					// The snooze timeout from resources is passed in the button's argument array;
					// the other button gets an empty array.
					Object[] snoozeArgs = {snoozeTimeout};
					NotificationButton snoozeButton = new NotificationButton(R.drawable.ic_stat_snooze,
							snoozeBroadcast, R.string.scan_notification_snooze, snoozeArgs);
					Intent dontNotifyIntent = new Intent(service, NotificationReceiver.class);
					dontNotifyIntent.setAction("com.ValvoZa.ZainPass.intent.NotifyDontResult");
					PendingIntent dontNotifyBroadcast = PendingIntent.getBroadcast(service, 0, dontNotifyIntent, PendingIntent.FLAG_IMMUTABLE);
					Object[] dontNotifyArgs = new Object[0];
					NotificationButton dontNotifyButton = new NotificationButton(R.drawable.ic_stat_dismiss,
							dontNotifyBroadcast, R.string.scan_notification_dont_notify, dontNotifyArgs);
					NotificationId notificationId = new NotificationId("rich_notification");
					DialogType type = DialogType.RichStatusBarNotification;
					DialogBuilder request = new DialogBuilder(notificationId, type);
					String messageText = message.toString();
					DialogBuilder networksRequest = request.addMessage(new MessageText(messageText))
							.setTitle(new TitleText(title)).addButton(snoozeButton).addButton(dontNotifyButton)
							.setCancelable(true).setContentIntent(contentIntent);
					NotificationsManager.getInstance().postNotification(networksRequest, null);
					// Recorded only after posting, so throttling counts from the last alert
					// actually shown.
					service.lastAlertTime = SystemClock.elapsedRealtime();
					if (!service.networksNotified) {
						DebugLog.ui(TAG, "displaying networks available notification");
						service.networksNotified = true;
					}
				}
			}
		} else {
			// Cancels status-bar id 0 through the static manager set in onCreate, then resets
			// networksNotified so the next alert logs again.
			notificationManager.cancel(0);
			if (service.networksNotified) {
				DebugLog.ui(TAG, "removing networks available notification");
				service.networksNotified = false;
			}
		}
	}
    
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	/**
	 * method is called when NotificationService is launched
	 */
	@Override
	public void onCreate() {
        DebugLog.i(TAG, "onCreate");
		super.onCreate();

		// The application object must be an App, or this cast throws ClassCastException.
		app = (App) getApplicationContext();
		context = getApplicationContext();
		
		/*register scan results event so that we can be notified when wifi 
		 * networks are found
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ValvoZa.ZainPass.intent.ScanResults");
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		
		/*register provision notification event so that we can be notified 
		 * when provisioning should be started
		 */
		filter = new IntentFilter();
		filter.addAction("com.ValvoZa.ZainPass.intent.Provision");
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		
		/*register provisioning result event so that we can be notified when 
		 * provisioning is done 
		 */
		filter = new IntentFilter();
		filter.addAction(ClientProvisioning.resultAction);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		ConnectionManager.getInstance(app); // just to initialize object
		// Constructed with this service; no reference to the scheduler is kept here.
		new AlarmScheduler(this);
    }

	@Override
	public void onDestroy() {
        DebugLog.i(TAG, "onDestroy");
		super.onDestroy();
		try {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this.getApplicationContext());
			// One call removes the receiver for all three filters registered in onCreate; an
			// IllegalArgumentException is only logged.
			lbm.unregisterReceiver(receiver);
			DebugLog.i(TAG, "unregistering notification service");
		} catch (IllegalArgumentException ex) {
			DebugLog.i(TAG, "notification service is already unregistered");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
        // The local name does not fix the mode: whatever Service.onStartCommand returns is passed
        // back unchanged.
        int START_STICKY = super.onStartCommand(intent, flags, startId);
        
        if (intent != null) {
	        // The omc_alarm_service extra only changes which message is logged. Behaviour is
	        // otherwise the same, as it is for a null intent after a sticky restart.
	        if (intent.getBooleanExtra("omc_alarm_service", false))
	        {
	        	DebugLog.i (TAG, "NotificationService started from alarm service.");
	        	System.out.println("NotificationService from alarm.");
	        }
	        else 
	        {
	        	DebugLog.i (TAG, "NotificationService NOT from alarm service.");
	        	System.out.println("NotificationService NOT from alarm.");
	        }
        } else
        {
        	DebugLog.i(TAG, "NotificationService::onStartCommand - intent is null.");
        	System.out.println("NotificationService::onStartCommand - intent is null.");
        }
        
		return START_STICKY;
    }
}
