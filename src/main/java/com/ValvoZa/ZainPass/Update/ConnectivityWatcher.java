package com.ValvoZa.ZainPass.Update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Registers itself for system connectivity changes and tells the ProvisionManager state machine
 * whether any network (Wi-Fi or mobile data) is connected.
 */
final class ConnectivityWatcher
  extends BroadcastReceiver
{
  final ProvisionManager manager;
  
  ConnectivityWatcher(ProvisionManager manager, Context context)
  {
    this.manager = manager;
    Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    appContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }
  
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    boolean online = (info != null) && (info.isConnected());
    DebugLog.i("OM.ProvisionManager", "connectivity changed, online=" + online);
    this.manager.stateMachine.onConnectivityStateChange(online);
  }
}
