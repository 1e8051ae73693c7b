/*
 * Starts NotificationService and posts a new copy of itself on the service's handler, so each run
 * schedules the next.
 */
package com.ValvoZa.ZainPass.Auth;

import android.content.Intent;

import com.ValvoZa.ZainPass.Util.NotificationService;

final class NotificationRestartTask implements Runnable {

    final DSService service;

    NotificationRestartTask(DSService def){
        super();
        service = def;
    }

    /**
     * Each run posts a new instance, so removing a pending run from the handler needs that newer
     * instance.
     */
    @Override
    public final void run(){		// start NotificationService
        Intent notif = new Intent(service.getApplicationContext(), NotificationService.class);
        service.startService(notif); // START notification service

        //Schedule next time
        service.handler.postDelayed(new NotificationRestartTask(service), 1800 * 1000);		// run again every 30 minutes
    }
}
