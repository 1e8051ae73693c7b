package com.ValvoZa.ZainPass.Util;

import android.content.Context;

import com.ValvoZa.ZainPass.Wlan.InternetStatusCallback;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.http.HttpCallback;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.http.HttpRequest2;
import com.ValvoZa.ZainPass.sqm.TraceListener;

import java.util.ArrayList;

public final class InternetStatusChecker implements HttpCallback
{
    private static InternetStatusChecker 	instance;
    private InternetStatusCallback			callback;
    private UrlResponse						probe;
    private TraceListener 					sqmDiagHelper;
    
    private int								amIOnIndex;
    private long							lastTestTime;
    private ConnectionStatus				status;
    private ConnectionStatus				override;
    private HttpInterface   				httpHelper;
    private boolean							useListResponse;

    private InternetStatusChecker()
    {
        this.amIOnIndex = 0;
        this.lastTestTime = 0;
        this.status = ConnectionStatus.UNKNOWN;
        this.override = ConnectionStatus.UNKNOWN;
        this.useListResponse = true;
        this.httpHelper = new HttpInterface(this, StoragePaths.appName);
    }
    
    public static synchronized InternetStatusChecker getIntance()
    {
        if (instance == null)
            instance = new InternetStatusChecker();

        return instance;
    }
    
    public final ConnectionStatus getOverride()
    {
        return this.override;
    }
    
    public final ConnectionStatus getStatus()
    {
        return this.status;
    }
    
    @Override
    public final void httpInterfaceCallback(HttpRequest2 httpReq)
    {
        if (this.override != ConnectionStatus.UNKNOWN)
        {
            DebugLog.warning("OM.TestAmIOn", "TESTMODE: override with " + this.override);
            this.status = this.override;
        }
        else
        {
            if (this.httpHelper.getStatusCode() == 200)
            {
                String marker = this.useListResponse ? this.probe.getResponse(): ResourceConfig.getAmIOnResponse();
                
                if (this.httpHelper.getResponseData().contains(marker))
                    this.status = ConnectionStatus.CONNECTED;
                else
                    this.status = ConnectionStatus.WALLED_GARDEN;
            }
            else if (this.httpHelper.getStatusCode() > 0)
                this.status = ConnectionStatus.WALLED_GARDEN;
            else 
                this.status = ConnectionStatus.DISCONNECTED;
        }

        if (this.sqmDiagHelper != null && this.probe != null)
            this.sqmDiagHelper.addAmIOnTrace(probe.getUrl(), probe.getUserAgent(), this.httpHelper.getResponseData(), this.httpHelper.getStatusCode(), false);
        
        if (this.callback != null)
            this.callback.onInternetStatusCallback(this.status, httpReq.getRequestId());
    }
    
    public final void registerCallback( InternetStatusCallback callback)
    {
        this.callback = callback;
    }

    public final void setOverride(ConnectionStatus override)
    {
        this.override = override;
    }
    
    public final void setSQMDiagHelper(TraceListener sqmDiagHelper)
    {
        this.sqmDiagHelper = sqmDiagHelper;
    }
    
    public final void setStatus(ConnectionStatus status)
    {
        this.status = status;
    }
    
    public final void testConnection(Context context, int httpId)
    {
        this.lastTestTime = System.currentTimeMillis();
        ArrayList<UrlResponse> probeList = ConfigManager.getInstance(context).getAmIOnList();
        
        if (probeList.size() > 0)
        {
            // rotate through the configured probe URLs
            this.probe = probeList.get(amIOnIndex++ % probeList.size());
            this.useListResponse = true;
            this.httpHelper.sendHttpRequest(this.probe.getUrl(), 0, null, httpId, true);
        }
        else
        {
            this.httpHelper.sendHttpRequest(ResourceConfig.getAmIOnUrl(), 0, null, httpId, true);
            this.useListResponse = false;
        }
    }
    
    public final void unregistercallback()
    {
        this.callback = null;
    }
}
