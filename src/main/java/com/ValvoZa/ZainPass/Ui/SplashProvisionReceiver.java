/*
 * Turns provisioning broadcasts on the splash screen into screens on the activity's pager adapter.
 * The resources-downloaded and registration steps show progress. The completed step switches on
 * the result to show an error or connection message, record registration, or open the dashboard.
 * Every branch goes through activity.pagerAdapter, so that adapter must be in place whenever a
 * broadcast can arrive.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.Update.ProvisionMessageParceable;
import com.ValvoZa.ZainPass.Update.ProvisionResult;
import com.ValvoZa.ZainPass.Update.ProvisionStep;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class SplashProvisionReceiver extends BroadcastReceiver {
    final SplashActivity activity;

    SplashProvisionReceiver(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The parcelable extra is unpacked before the action is checked, so every intent delivered
        // here must carry it.
        ProvisionMessageParceable messageParceable = (ProvisionMessageParceable) intent.getParcelableExtra("com.ValvoZa.ZainPass.EXTRA_PROVISION_RESULT");
        ProvisionStep phase = messageParceable.getOperationState();
        ProvisionResult result = messageParceable.getResult();
        // Broadcasts with any other action are ignored once the extra has been read, as are steps
        // other than the three handled below.
        if (action.equals("com.ValvoZa.ZainPass.intent.Provision")) {
            if (phase == ProvisionStep.DOWNLOADED_RESOURCES) {
                activity.pagerAdapter.showLoadingProgress();
            } else if (phase == ProvisionStep.ACCURIS_REGISTRATION) {
                activity.pagerAdapter.accurisShowRegistrationProgress(SplashActivity.getServiceName());
            } else if (phase == ProvisionStep.PROVISION_COMPLETED) {
                DebugLog.info("OM.SplashActivity", "completed with result: " + result);
                // Each case returns at once; a result with no case falls to default and leaves the
                // screen unchanged.
                switch (result) {
                    case ACCURIS_CONNECTION_ERROR:
                        activity.pagerAdapter.accurisShowNoConnectionMessage(SplashActivity.getServiceName(), SplashActivity.getProductUrl());
                        return;
                    // Three different failure results share the same generic install error screen.
                    case FAILED:
                    case ACTIVATION_ERROR:
                    case INTERNAL_ERROR:
                        activity.pagerAdapter.showInstallError();
                        return;
                    case NO_INTERNET_CONNECTION:
                        activity.pagerAdapter.showNoConnectionMessage(false);
                        return;
                    case ACCURIS_AUTHORIZATION_FAILED:
                        activity.pagerAdapter.accurisShowAuthorizationFailed(SplashActivity.getServiceName());
                        return;
                    case ACCURIS_NO_SIM_CARD_PRESENT:
                        activity.pagerAdapter.accurisShowNoSimError(SplashActivity.getServiceName(), SplashActivity.getProductUrl());
                        return;
                    case ACCURIS_SMS_SEND_ERROR:
                        activity.pagerAdapter.accurisShowSmsFailed(SplashActivity.getServiceName(), SplashActivity.getProductUrl());
                        return;
                    // Registration success only calls markRegistered and leaves the current screen
                    // as it is; the dashboard opens on SUCCESS.
                    case ACCURIS_REGISTRATION_SUCCESSFUL:
                        SplashActivity.markRegistered();
                        return;
                    case ACCURIS_REGISTRATION_ERROR:
                        activity.pagerAdapter.accurisShowRegistrationError(SplashActivity.getProductUrl());
                        return;
                    case SUCCESS:
                        SplashActivity.launchDashboard(activity);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
