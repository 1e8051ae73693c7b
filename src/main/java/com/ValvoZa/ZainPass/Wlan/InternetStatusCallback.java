/*
 * Callback that receives a ConnectionStatus together with an integer seqNo.
 */
package com.ValvoZa.ZainPass.Wlan;

import com.ValvoZa.ZainPass.Util.ConnectionStatus;

public interface InternetStatusCallback
{
    public void onInternetStatusCallback(ConnectionStatus status, int seqNo);
}
