/*
 * Routes app broadcasts by action string. The snooze, don't-notify and wake-up actions go straight
 * to ScanNotificationProcessor. The usage alert posts a status bar notification that opens
 * UsageDashboard. The session limit alarm runs in two stages: the first firing shows a warning and
 * sets the alarm type to 2, and the next firing either extends the session or disconnects and
 * broadcasts the result locally to SessionLimitActivity. Boot and false-positive intents
 * reinitialize FalsePositiveHandler, and boot also resets the scan notification snooze.
 */
package com.ValvoZa.ZainPass.Ui;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.NetworkChangeEvent;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.notifications.DialogBuilder;
import com.ValvoZa.ZainPass.Ui.notifications.DialogType;
import com.ValvoZa.ZainPass.Ui.notifications.MessageText;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationId;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationsManager;
import com.ValvoZa.ZainPass.Ui.notifications.TitleText;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ScanNotificationProcessor;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.FalsePositiveHandler;
import com.ValvoZa.ZainPass.roaming.PolicyManager;

import java.util.List;

/**
 * Receives scan notification actions, usage and session limit alarms and boot intents, and shows the
 * matching notifications or alerts.
 * 
 */
public class NotificationReceiver extends BroadcastReceiver
{
	/**
	 * Id of the notification to send to the status bar
	 */
	private final int notificationId = 7;
	/** Log tag used to mark particular module logs */
	private final String logTag = "OM.NotificationReceiver";
	/**
	 * Set on each broadcast that reaches the alarm branch; used for the 300 ms buzz before the
	 * background session notification.
	 */
	Vibrator vibrator;
	/**
	 * Static and reassigned on every non-scan broadcast; the same manager is handed to the session
	 * limit controller and used to cancel the id 7 notification.
	 */
	private static NotificationManager notificationManager;
	/** Connection Manager instance fetched from the context */
	private ConnectionManager wlanManager = null;
	/**
	 * Filled only on boot or false-positive broadcasts.
	 */
	private FalsePositiveHandler falsePositiveManager;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		DebugLog.i(logTag, "intent=" + intent);

		// The three scan-notification actions are checked with a null guard; any other action, the
		// null case included, falls through to the final else branch.
		String action = intent.getAction();
		//if Snooze Result is clicked
		if(action != null && action.equals("com.ValvoZa.ZainPass.intent.NotifySnoozeResult"))
		{
            DebugLog.ui(logTag, "Received SNOOZE intent from scan notification Result");
			
			// Records the user's choice from the scan notification; the next branch passes
			// "dontNotify" the same way.
			ScanNotificationProcessor.getInstance().process("snooze");
		}
		// if Don't Notify is clicked	
		else if(action != null && action.equals("com.ValvoZa.ZainPass.intent.NotifyDontResult"))
		{
            DebugLog.ui(logTag, "Received Dont notify intent from scan notification Result");

			ScanNotificationProcessor.getInstance().process("dontNotify");
		}
		// wakes up the snoozed scan notification
		else if (action != null && action.equals("com.ValvoZa.ZainPass.util.wakeupScanNotification"))
		{
			ScanNotificationProcessor.getInstance().wakeupNotification();
		}
		else
		{
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			wlanManager = ConnectionManager.getInstance(context);
			// Runs before the action is checked, so the session limit controller gets the
			// notification manager and id 7 on every broadcast that reaches this branch.
			PolicyManager.getInstance().getWIFISessionLimit().trackNotification(notificationManager, notificationId);

			if (action.equals("com.ValvoZa.ZainPass.Usage.Alert"))
			{

				DebugLog.ui(logTag, "displaying usage notification");
				// display usage alert message
				String titleMsg = String.format(context.getString(R.string.exceeded_threshold), Integer.valueOf(intent.getIntExtra("threshold", 0)));
				CharSequence bodyMsg = String.format(context.getResources().getString(R.string.press_to_launch),
				        context.getResources().getString(R.string.app_name));

				TitleText notificationTitle = new TitleText(titleMsg);
				MessageText notificationMsg = new MessageText(bodyMsg.toString());

				Intent activityCall = new Intent(context, UsageDashboard.class);
				// NO_HISTORY keeps the dashboard out of the back stack once the user leaves it,
				// and CLEAR_TOP reuses an existing instance.
				activityCall = activityCall.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activityCall.putExtra("OM", 0);
				activityCall.putExtra("com.ValvoZa.ZainPass.EXTRA_SUPPRESS_SPLASH", true);

				DialogBuilder dialogBuilder = new DialogBuilder(new NotificationId("Usage_Notification"), DialogType.RichStatusBarNotification);
				dialogBuilder.addMessage(notificationMsg);
				dialogBuilder.setTitle(notificationTitle);
				dialogBuilder.setCancelable(true);
				// The usage notification uses status bar id 0, separate from id 7, so cancelling
				// the session alert at id 7 leaves it in place.
				dialogBuilder.setStatusBarNotificationId(0);

				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityCall, PendingIntent.FLAG_UPDATE_CURRENT);
				dialogBuilder.setContentIntent(contentIntent);
				NotificationsManager.getInstance().postNotification(dialogBuilder, null);
			}
			else if (action.equals("com.ValvoZa.ZainPass.util.Warning"))
			{
				DebugLog.d(logTag, "Session limit alarm recieved");
				//Cancels the alarm if the Wifi is disconnected
				if(!(ConnectionManager.getInstance(context).isWifiConnected())|| !(PolicyManager.getInstance().getWIFISessionLimit().isSessionControlRunning()))
				{	
					PolicyManager.getInstance().getWIFISessionLimit().cancelAlert(context);
				}
				else
				{	
					int securityType = ConnectionManager.getInstance(context).getConnectedNetwork().flags;

					// Session limit handling applies only when the connected network has access
					// type 2; any other type cancels the alert.
					if (securityType == 2)
					{
						// Alarm type 2 is set when the warning is shown, so this branch runs on
						// the alarm after the warning and ends or extends the session.
						if (PolicyManager.getInstance().getWIFISessionLimit().getAlarmType() == 2)	
						{		
							// notify listeners of the connection state change
							EventManager.getInstance().dispatchEvent(new NetworkChangeEvent(), 4);

							// cancel session limit alert, if it is already
							// being displayed
							notificationManager.cancel(notificationId);

							DebugLog.ui(logTag, "executing session time out");

							if (PolicyManager.getInstance().getWIFISessionLimit().getUserValue() == "extend")
							{
								DebugLog.ui(logTag, "extending session time ");
								PolicyManager.getInstance().getWIFISessionLimit().startControl(context);
							}
							else if (PolicyManager.getInstance().getWIFISessionLimit().getUserValue() == "disconnect")
							{
								DebugLog.ui(logTag, "disconnecting because of session time out");

								PolicyManager.getInstance().getWIFISessionLimit().handleDisconnect(context);

								// SessionLimitActivity listens for this local broadcast, so an
								// open session alert window receives the disconnect.
								Intent intentSession = new Intent("com.ValvoZa.ZainPass.intent.Session");
								intentSession.putExtra("com.ValvoZa.ZainPass.SESSION_LIMIT_EVENT", "disconnect");
								LocalBroadcastManager.getInstance(context).sendBroadcast(intentSession);
							}
						}
						else
						{
							if (wlanManager.isWifiConnected())
							{
								DebugLog.ui(logTag, "displaying session limit alert");

								String titleMsg = context.getResources().getString(R.string.session_limit_alert);
								// the next session limit alarm ends the session
								PolicyManager.getInstance().getWIFISessionLimit().setAlarmType(2);

								// display session limit alert screen or status
								// bar notification depending upon app
								// background/foreground state
								CharSequence bodyMsg = String.format(context.getResources().getString(R.string.press_to_launch),
								        context.getResources().getString(R.string.alert_dialog));

								Intent foregroundCall = new Intent(context, SessionLimitActivity.class);
								foregroundCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
								// Only the top task is read; an empty list leaves the flag false
								// and the activity is started directly.
								List<ActivityManager.RunningTaskInfo> taskList = mgr.getRunningTasks(1);
								boolean isApplicationAtForeground = false;
								if (taskList.isEmpty())
								{
									isApplicationAtForeground = false;
								}
								else if (!taskList.get(0).topActivity.getPackageName().equals(context.getPackageName()))
								{
									// The flag becomes true when the top activity belongs to
									// another package, and that case gets the status bar
									// notification.
									isApplicationAtForeground = true;
									DebugLog.i(DebugLog.getTag(this), "app in background");
								}

								// displaying status bar notification
								if (isApplicationAtForeground)
								{ // alert received in background
									// Vibrates for 300 ms before posting, since the alert is not
									// shown as a window in this case.
									vibrator.vibrate(300L);

									Intent activityCall = new Intent(context, SessionLimitActivity.class);
									activityCall.setAction("session");
									activityCall = activityCall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									activityCall.putExtra("OM", 0);
									activityCall.putExtra("com.ValvoZa.ZainPass.EXTRA_SUPPRESS_SPLASH", true);
									activityCall.putExtra("com.ValvoZa.ZainPass.NOTIFICATION_LAUNCH", true);

									PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityCall, PendingIntent.FLAG_UPDATE_CURRENT);

									MessageText notificationMsg = new MessageText(bodyMsg.toString());

									TitleText notificationTitle = new TitleText(titleMsg);

									DialogBuilder dialogBuilder = new DialogBuilder(new NotificationId("SessionAlert"),
											DialogType.RichStatusBarNotification);
									dialogBuilder.addMessage(notificationMsg);
									dialogBuilder.setTitle(notificationTitle);
									dialogBuilder.setCancelable(true);
									// Posted under id 7, the id the timeout branch cancels on the
									// next alarm.
									dialogBuilder.setStatusBarNotificationId(notificationId);
									dialogBuilder.setContentIntent(contentIntent);
									NotificationsManager.getInstance().postNotification(dialogBuilder, null);

								}
								else // alert received in foreground
								{
									// NEW_TASK is set on this intent because the receiver's
									// context is not an activity.
									context.startActivity(foregroundCall);
								}
							}
							else
							{
								// Wi-Fi dropped between the first check and this point, so the
								// alert is cancelled rather than shown.
								PolicyManager.getInstance().getWIFISessionLimit().cancelAlert(context);
							}
						}
					}
					else
					{
						PolicyManager.getInstance().getWIFISessionLimit().cancelAlert(context);
					}
				}	
			}
			else if (action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("com.ValvoZa.ZainPass.intent.FPositive"))
			{
				// Both actions re-run initialize and then check the false positive list with
				// false.
				falsePositiveManager = FalsePositiveHandler.getInstance();
				falsePositiveManager.initialize(context);
				FalsePositiveHandler.getInstance().checkFalsePositiveList(false);
				if(action.equals("android.intent.action.BOOT_COMPLETED"))
				{
					// A reboot clears any snooze left over from before.
					ScanNotificationProcessor.getInstance().resetSnoozeNotification();
				}
			}
		}
	}
}
