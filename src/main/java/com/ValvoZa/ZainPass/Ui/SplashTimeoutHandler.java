/*
 * Drives the splash screen's startup timeout. A message whose what equals
 * SplashActivity.startupPhase ends the splash: it opens the dashboard if isRegistered is set, and
 * otherwise finishes the activity. Any other message checks ProvisionManager for the bundle and
 * registration state and shows the matching screen through the presenter. When neither state gives
 * a definite answer, it posts the startupPhase message again after 3000 ms.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.Handler;
import android.os.Message;

import com.ValvoZa.ZainPass.Ui.dialog.ActivationPresenter;
import com.ValvoZa.ZainPass.Update.DownloadState;
import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Update.ProvisionStatus;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class SplashTimeoutHandler extends Handler {
    private final SplashActivity activity;

    private ActivationPresenter presenter;

    public SplashTimeoutHandler(SplashActivity activity, ActivationPresenter activationPresenter) {
        this.activity = activity;
        presenter = activationPresenter;
    }

    @Override
    public final void handleMessage(Message msg) {
        DebugLog.info("OM.SplashActivity", "timeout elapsed");
        super.handleMessage(msg);
        if (msg.what == SplashActivity.startupPhase) {
            DebugLog.error("OM.SplashActivity", "finishing");
            // The null check guards only the finishing branch; the polling branch uses the
            // presenter, not the activity.
            if (activity != null) {
                if (SplashActivity.isRegistered) {
                    SplashActivity.launchDashboard(activity);
                } else {
                    activity.finish();
                }
            }
        } else {
            ProvisionManager manager = ProvisionManager.getInstance(App.getContext());
            DebugLog.error("OM.SplashActivity", "Status: " + manager.getLastProvisionStatus());
            DownloadState bundleState = manager.getBundleState();
            // The bundle state is checked first; registration is retried only when the bundle is
            // neither processing nor failed.
            if (bundleState == DownloadState.PROCESSING) {
                presenter.showLoadingProgress();
            } else if (bundleState == DownloadState.FAILED) {
                presenter.showInstallError();
            } else {
                ProvisionStatus status = manager.retryPendingRegistration();
                if (status == ProvisionStatus.STATUS_ACCURIS_REGISTRATION_IN_PROGRESS) {
                    DebugLog.info("OM.SplashActivity", "registration in progress");
                    presenter.accurisShowRegistrationProgress(SplashActivity.getServiceName());
                } else if (status == ProvisionStatus.STATUS_INTERNAL_ERROR) {
                    presenter.showInstallError();
                } else if (status == ProvisionStatus.STATUS_ACCURIS_CONNECTION_ERROR) {
                    presenter.accurisShowNoConnectionMessage(SplashActivity.getServiceName(), SplashActivity.getProductUrl());
                } else {
                    // Fallback: the startupPhase message arrives 3000 ms later, so that next
                    // handleMessage takes the first branch and leaves the splash.
                    sendEmptyMessageDelayed(SplashActivity.startupPhase, 3000);
                }
            }
        }
    }
}
