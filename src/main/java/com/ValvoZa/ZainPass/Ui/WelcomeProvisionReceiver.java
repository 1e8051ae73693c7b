/*
 * Reacts to provisioning broadcasts on the welcome screen and acts only on the completed step.
 * SUCCESS opens the dashboard and registration success is ignored. Every other result marks the
 * package invalid and shows an error alert.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.dialog.AlertType;
import com.ValvoZa.ZainPass.Update.ProvisionMessageParceable;
import com.ValvoZa.ZainPass.Update.ProvisionResult;
import com.ValvoZa.ZainPass.Update.ProvisionStep;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class WelcomeProvisionReceiver extends BroadcastReceiver {

    final WelcomeActivityEx activity;

    WelcomeProvisionReceiver(WelcomeActivityEx activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The extra is unpacked before the action check, so every intent delivered here must carry
        // it.
        ProvisionMessageParceable messageParceable = (ProvisionMessageParceable) intent.getParcelableExtra("com.ValvoZa.ZainPass.EXTRA_PROVISION_RESULT");
        ProvisionStep phase = messageParceable.getOperationState();
        ProvisionResult result = messageParceable.getResult();
        // Both the action and the completed step must match; progress steps are dropped.
        if (action.equals("com.ValvoZa.ZainPass.intent.Provision") && phase == ProvisionStep.PROVISION_COMPLETED) {
            DebugLog.info("OM.WelcomeActivityEx", "completed with result: " + result);
            switch (result) {
                // Registration success returns without any change, leaving the screen as it is.
                case ACCURIS_REGISTRATION_SUCCESSFUL:
                    return;
                case SUCCESS:
                    WelcomeActivityEx.openDashboard(activity);
                    return;
                default:
                    // Any other result, including failures and results with no case, records
                    // INVALID_PACKAGE and shows an alert whose message is formatted with the app
                    // name.
                    activity.activationState = WelcomeState.INVALID_PACKAGE;
                    activity.dialogManager.showOkAlert(activity.getString(R.string.default_activation_err_title), String.format(activity.getString(R.string.client_package_corrupt), activity.getString(R.string.app_name)), false, AlertType.ERROR);
                    return;
            }
        }
    }
}
