/*
 * Handles provisioning broadcasts for the About screen and acts only on the completed step of the
 * provision action. It closes the progress dialog, sets the activity's statusMessage from the
 * result, and shows that message as an alert. A successful update also refreshes the profile and
 * app info before the alert.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Update.ProvisionMessageParceable;
import com.ValvoZa.ZainPass.Update.ProvisionResult;
import com.ValvoZa.ZainPass.Update.ProvisionStep;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class ProvisionResultReceiver extends BroadcastReceiver
{
  final AboutActivity activity;

  ProvisionResultReceiver(AboutActivity activity)
  {
    super();
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    DebugLog.i(AboutActivity.logTag, "Received intent: " + action);
    // The extra is read before the action is checked, so every broadcast delivered to this
    // receiver must carry the provision-result extra.
    ProvisionMessageParceable message = (ProvisionMessageParceable)intent.getParcelableExtra("com.ValvoZa.ZainPass.EXTRA_PROVISION_RESULT");
    ProvisionStep step = message.getOperationState();
    ProvisionResult result = message.getResult();
    // Intermediate steps are ignored and leave the progress dialog open.
    if ((action.equals("com.ValvoZa.ZainPass.intent.Provision")) && (step == ProvisionStep.PROVISION_COMPLETED))
    {
      AboutActivity.dismissProgressDialog(this.activity);
      switch (result)
      {
      // This case leaves statusMessage unchanged, so the alert below shows the previous message
      // again.
      case ACCURIS_REGISTRATION_SUCCESSFUL:
        DebugLog.e(AboutActivity.logTag, "registration successful");
        break;
      case SUCCESS:
        AboutActivity.refreshProfile(this.activity);
        this.activity.showAppInfo();
        this.activity.statusMessage = this.activity.getString(R.string.update_successful);
        break;
      case PROFILE_UP_TO_DATE:
        this.activity.statusMessage = this.activity.getString(R.string.no_updates_available);
        break;
      // Any other result, including failures, reports that the update failed.
      default:
        this.activity.statusMessage = this.activity.getString(R.string.update_failed);
        break;
      }
      this.activity.showAlert(this.activity.statusMessage);
    }
  }
}
