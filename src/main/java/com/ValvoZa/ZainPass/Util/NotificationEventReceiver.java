package com.ValvoZa.ZainPass.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.Service.ClientProvisioning;
import com.ValvoZa.ZainPass.Update.ProvisionMessageParceable;
import com.ValvoZa.ZainPass.Update.ProvisionStep;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;

import java.util.List;

final class NotificationEventReceiver extends BroadcastReceiver
{
    final NotificationService	service;
    
    NotificationEventReceiver(NotificationService service)
    {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        if (action.equals("com.ValvoZa.ZainPass.intent.Provision"))
        {
            ProvisionMessageParceable pmp = (ProvisionMessageParceable) intent.getParcelableExtra("com.ValvoZa.ZainPass.EXTRA_PROVISION_RESULT");
        
            if (pmp.getOperationState() == ProvisionStep.CERTIFICATE_INSTALL_PENDING)
            {
                if (!App.isAppInForeground())
                {
                    DebugLog.info(NotificationService.TAG, "certificate install pending");
                    NotificationService.notificationManager.cancel(0);
                    NotificationService.showSecurityUpdateNotification(service);
                }
            }
        }
        else if (action.equals(ClientProvisioning.resultAction))
        {
            int result = intent.getIntExtra(ClientProvisioning.resultExtra, -1);
            NotificationService.showProvisionResultNotification(service, result);
        }
        else if (action.equals("com.ValvoZa.ZainPass.intent.ScanResults")
                && ConnectionManager.getInstance(service.context).isActivated())
        {
            WifiNetwork wifiNetwork = null;
            
            if (!service.app.isGuiDisplayed())
            {
                List <WifiNetwork> scanResults = ConnectionManager.getInstance(service.context).getScanList();
                
                if (scanResults != null)
                {
                    // pick the first network that needs authentication
                    for (WifiNetwork wn : scanResults)
                    {
                        if (wn.requiesAuthentication())
                        {
                            wifiNetwork = wn;
                            break;
                        }
                    }
                }
            }
            
            if (!NotificationService.suppressed)
                NotificationService.updateNetworksNotification(service, wifiNetwork);
        }
    }
}
