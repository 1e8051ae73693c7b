package com.ValvoZa.ZainPass.Util;

import com.ValvoZa.ZainPass.Ui.notifications.NotificationButton;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationListener;

final class DismissListener implements NotificationListener 
{
    final NotificationService	service;
    final int					action;
    
    DismissListener(NotificationService service, int action)
    {
        this.service = service;
        this.action = action;
    }

    @Override
    public final void onNotificationDismissed(NotificationButton button)
    {
        if (this.action == 0)
            service.app.restart();
    }
}
