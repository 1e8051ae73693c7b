/*
 * Receives provisioning broadcasts for ActivationBrowser and acts only once a provisioning run has
 * completed, closing the browser on success or showing the install error.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.Update.ProvisionMessageParceable;
import com.ValvoZa.ZainPass.Update.ProvisionResult;
import com.ValvoZa.ZainPass.Update.ProvisionStep;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class ProvisionReceiver2 extends BroadcastReceiver {
    final ActivationBrowser browser;

    ProvisionReceiver2(ActivationBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The extra is read before the action is checked, so every broadcast that reaches this
        // receiver must carry it.
        ProvisionMessageParceable message = (ProvisionMessageParceable)intent.getParcelableExtra("com.ValvoZa.ZainPass.EXTRA_PROVISION_RESULT");
        ProvisionStep step = message.getOperationState();
        ProvisionResult result = message.getResult();
        if(intent.getAction().equals("com.ValvoZa.ZainPass.intent.Provision")
                && step == ProvisionStep.PROVISION_COMPLETED) {
            // SUCCESS notifies the browser and then finishes it; the registration result only logs
            // and leaves the browser open; every other result shows the install error.
            switch(result) {
                case SUCCESS:
                    browser.onProvisionSuccess();
                    DebugLog.i("OM.ActivationBrowser", "closing the browser");
                    browser.finish();
                    break;
                case ACCURIS_REGISTRATION_SUCCESSFUL:
                    DebugLog.i("OM.ActivationBrowser", "accuris registraion successful");
                    break;
                default:
                    browser.jsInterface.showInstallError();
                    break;
            }
        }
    }
}
