/*
 * Reacts to the provisioning broadcast: when the intent reports success, it activates the manager
 * and brings connection handling up.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.TimerEvent;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;

final class ProvisionReceiver extends BroadcastReceiver
{
  final ConnectionManager owner;

  ProvisionReceiver(ConnectionManager connectionManager)
  {
    super();
    this.owner = connectionManager;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // A null action is only logged; other actions and failed provisioning are ignored.
    if (action == null)
    {
      DebugLog.info("OM.ConnectionMgr", "no action specified in the intent");
    }
    else if (action.equals("com.ValvoZa.ZainPass.intent.Provision"))
    {
      if (ConnectionManager.isProvisionSuccessful(intent))
      {
        int activatedState = ApplicationPrefs.getInstance(context).getAppActivatedState();
        // Activation is passed true only when the stored activated state is 2.
        this.owner.activate(activatedState == 2);
        this.owner.applyProvisioning();
        this.owner.registerBroadcastReceiver();
        // Reads the current screen state, so auto-connect starts from it instead of waiting for
        // the next screen broadcast.
        PowerManager powerManager = (PowerManager)this.owner.mContext.getSystemService("power");
        this.owner.autoConnectMgr.onScreenStateChanged(powerManager.isScreenOn());
        this.owner.wakeTestConnection();
        EventManager.getInstance().dispatchEvent(new TimerEvent(), 4);
      }
    }
  }

}
