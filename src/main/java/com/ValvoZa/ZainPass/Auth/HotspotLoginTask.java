/*
 * Runs one hotspot login for DSService under the authentication timer and retries once when the
 * first attempt fails within 3 seconds. It then sends the result and marks the first DS connection
 * done in SessionStore after a success.
 */
package com.ValvoZa.ZainPass.Auth;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ValvoZa.ZainPass.Util.StopWatch;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.session.SessionStore;

final class HotspotLoginTask implements Runnable {
    final DSService service;
    HotspotLoginTask(DSService service){
        super();
        this.service = service;
    }
    public final void run(){
        DebugLog.i("OM.DSService", "hotspotLogin entry");

        //Auth timer started
        service.startAuthenticationTimer();

        StopWatch stopwatch = new StopWatch();
        stopwatch.start();
        int ret = service.hotspot.hotspotLogin((WifiManager)service.context.getSystemService(Context.WIFI_SERVICE));
        stopwatch.stop();
        // A failure after 2 seconds gets one retry and a failure after 5 seconds does not; the
        // retry's result replaces the first.
        boolean authFailedQuickly = stopwatch.getElapsedTimeSecs() <= 3L;
        if(!DSService.isLoginSuccessCode(ret) && authFailedQuickly)
        {
            DebugLog.i("OM.DSService", "auth failed within 3 seconds, retrying..");
            ret = service.hotspot.hotspotLogin((WifiManager)service.context.getSystemService(Context.WIFI_SERVICE));
        }
        //Authentication timer stopped
        service.stopAuthenticationTimer();

        DebugLog.i("OM.DSService", String.format("hotspotLogin exit %d",
            Integer.valueOf(ret)));

        // The result is sent only after the timer stops, and the first-connection flag is set only
        // after sending.
        service.sendLoginResult(ret);

        if(DSService.isLoginSuccessCode(ret) && SessionStore.getInstance(service.context).isDsFirstConnection())
        {
            DebugLog.i("OM.DSService", "DS first connect attempt done with SUCCESS");
            SessionStore.getInstance(service.context).setFirstConnectionDone();
        }
    }
}
