package com.ValvoZa.ZainPass.config;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;

/**
 * Main-looper handler of ClientIdDispatcher. Message 1 starts a dialer (client) id request;
 * message 2 carries the server's answer under "dialer_data_key": the id is stored and
 * "com.ValvoZa.ZainPass.ClientIDReceived" is broadcast to the parts waiting for it.
 */
final class DispatcherHandler extends Handler
{
    DispatcherHandler(Looper looper)
    {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                ApplicationPrefs.retrieveClientId(ApplicationPrefs.getInstance(ClientIdDispatcher.context));
                break;

            case 2:
                String data = msg.getData().getString("dialer_data_key");
                String clientId = data == null ? null : ApplicationPrefs.parseDialerId(data);
                if (!StringUtils.isNullOrEmpty(clientId))
                {
                    DebugLog.info("OM.DispatcherHandler", "client id received");
                    ApplicationPrefs.saveClientId(ClientIdDispatcher.context, clientId);
                    ClientIdDispatcher.context.sendBroadcast(new Intent("com.ValvoZa.ZainPass.ClientIDReceived"));
                }
                else
                {
                    DebugLog.error("OM.DispatcherHandler", "no dialer id in response");
                }
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }
}
