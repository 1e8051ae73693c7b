/*
 * Turns an incoming push message into a status-bar notification. onReceive asks the messaging
 * library for the message type. Only when the extras are present, not empty and of type "gcm" does
 * it copy the "message" and "job" extras into an intent for GcmActivity, wrap that intent in a
 * PendingIntent and hand a rich status-bar dialog to NotificationsManager. Any other message type,
 * and missing or empty extras, produce no notification.
 */
package com.ValvoZa.ZainPass.GCM;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.GcmActivity;
import com.ValvoZa.ZainPass.Ui.notifications.DialogBuilder;
import com.ValvoZa.ZainPass.Ui.notifications.DialogType;
import com.ValvoZa.ZainPass.Ui.notifications.MessageText;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationId;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationsManager;
import com.ValvoZa.ZainPass.Ui.notifications.TitleText;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Replaced in onReceive before each use, so it holds the id of the most recent handled
	 * message.
	 */
	private int notificationId = 7;

	@Override
	public void onReceive(Context context, Intent intent) {

		DebugLog.debug("OM.GCMBroadcastReceiver", "GCM message recieved");

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(context);

		String messageType = gcm.getMessageType(intent);

		if (extras != null) {
			if (!extras.isEmpty()) {

				if ("gcm".equals(messageType)) {
					String message = extras.getString("message");
					String job = extras.getString("job");

					// The cast keeps only the low 32 bits of the clock, so the value may be
					// negative. It serves as both the PendingIntent request code and the
					// status-bar id, so messages received in different milliseconds do not replace
					// each other's notification or intent extras.
					notificationId = (int) System.currentTimeMillis();

					DebugLog.debug("OM.GCMBroadcastReceiver",
							"notification id is " + notificationId);

					CharSequence notificationTickerText = context
							.getResources().getString(R.string.gcm_alert);

					Intent notificationIntent = new Intent(context,
							GcmActivity.class);
					notificationIntent.putExtra("message", message);
					notificationIntent.putExtra("job", job);
					// FLAG_UPDATE_CURRENT writes this intent's extras into any matching pending
					// intent, and FLAG_IMMUTABLE stops the receiver from altering it.
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing GcmActivity forward and clears
					// the activities above it, rather than stacking a new one.
					PendingIntent contentIntent = PendingIntent
							.getActivity(
									context,
									notificationId,
									notificationIntent
											.setFlags(
													Intent.FLAG_ACTIVITY_CLEAR_TOP


											)


											.putExtra("OM", 0)


											.putExtra(
													"com."
															+ "ValvoZa.ZainPass" + ".EXTRA_SUPPRESS_SPLASH",
													true)

											.putExtra(
													"com."
															+ "ValvoZa.ZainPass"
															+ ".NOTIFICATION_LAUNCH",
													true)

									,
									PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

					// The dialog key embeds the same numeric id, so each message gets its own
					// entry. The ticker resource text becomes the body and the pushed message text
					// becomes the title.
					DialogBuilder db = new DialogBuilder(
							new NotificationId("GcmAlert"
									+ Integer.toString(notificationId)),
							DialogType.RichStatusBarNotification)


							.addMessage(
									new MessageText(notificationTickerText
											.toString())).setTitle(
									new TitleText(message))


							.setCancelable(true)
							.setStatusBarNotificationId(notificationId)
							.setContentIntent(contentIntent);

					NotificationsManager nm = NotificationsManager.getInstance();
					nm.postNotification(db, null);


					DebugLog.debug("OM.GCMBroadcastReceiver",
							extras.toString());
				}
			}
		}

	}

}
