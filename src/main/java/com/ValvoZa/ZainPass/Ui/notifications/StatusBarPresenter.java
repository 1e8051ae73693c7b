package com.ValvoZa.ZainPass.Ui.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;

import java.util.List;

/**
 * Posts a notification to the Android status bar under its status-bar id. A rich notification
 * shows all its messages and its action buttons. Posting needs no answer, so the listener is told
 * at once.
 */
final class StatusBarPresenter implements NotificationPresenter {

    private static final String TAG = "OM.StatusBarPresenter";
    private static final String CHANNEL_ID = "notifications";
    private final DialogBuilder notification;

    StatusBarPresenter(DialogBuilder notification) {
        this.notification = notification;
    }

    @Override
    public final boolean canShow() {
        return true;
    }

    @Override
    public final boolean canDiscard() {
        return true;
    }

    @Override
    public final void show(NotificationListener listener) {
        Context context = App.getContext();
        try {
            notification.prepare();
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            StringBuilder text = new StringBuilder();
            for (MessageText message : DialogBuilder.asList(notification.messages)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(message.getText());
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(notification.getTitle())
                    .setContentText(text)
                    .setTicker(text)
                    .setAutoCancel(notification.cancelable)
                    .setContentIntent(notification.contentIntent);
            if (notification.type == DialogType.RichStatusBarNotification) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
                List<NotificationButton> buttons = DialogBuilder.asList(notification.buttons);
                for (NotificationButton button : buttons) {
                    builder.addAction(button.icon, button.getLabel(), button.intent);
                }
            }
            NotificationManagerCompat.from(context).notify(notification.statusBarNotificationId, builder.build());
        } catch (RuntimeException e) {
            DebugLog.e(TAG, "Cannot post notification " + notification.id.getValue() + ": " + e.toString());
        }
        if (listener != null) {
            listener.onNotificationDismissed(null);
        }
    }

    @Override
    public final void dismiss() {
        NotificationManagerCompat.from(App.getContext()).cancel(notification.statusBarNotificationId);
    }
}
