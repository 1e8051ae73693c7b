/*
 * Turns provisioning broadcasts into screen updates on the activation activity. Each broadcast
 * carries a provision message whose step and result are copied into the activity's updateType and
 * updateState before the action is checked, so those fields change even for other actions. For the
 * provision action, a completed step is dispatched on its result to navigation, an error dialog or
 * the registration follow-up, while the download and registration steps only show progress. All of
 * it runs while holding the activity's monitor, so it is serialised with other code that
 * synchronises on the same activity.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.Update.ProvisionMessageParceable;
import com.ValvoZa.ZainPass.Update.ProvisionStep;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class ActivationResultReceiver extends BroadcastReceiver
{

    final ActivationActivity activity;

    ActivationResultReceiver(ActivationActivity activity)
    {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent)
    {
        synchronized(activity)
        {
            String action = intent.getAction();
            DebugLog.info("OM.ActivationActivity", "Received intent: " + action);
            // Precondition: every broadcast received here must carry this extra, because the
            // message is dereferenced on the next line.
            ProvisionMessageParceable message = (ProvisionMessageParceable)intent.getParcelableExtra("com.ValvoZa.ZainPass.EXTRA_PROVISION_RESULT");
            activity.updateType = message.getOperationState();
            activity.updateState = message.getResult();
            if(action.equals("com.ValvoZa.ZainPass.intent.Provision"))
            {
                if(activity.updateType == ProvisionStep.PROVISION_COMPLETED)
                {
                    boolean flag;
                    // flag is true only for URL-driven activation and selects the URL-specific
                    // wording for the connection and invalid-PIN errors.
                    if(activity.activationMode == ActivationMode.URL_DRIVEN)
                        flag = true;
                    else
                        flag = false;
                    switch(activity.updateState)
                    {
                    case SUCCESS:
                        activity.finishAndNavigate();
                        break;

                    case SERVER_ERROR:
                        activity.presenter.showServerError();
                        break;

                    case NO_INTERNET_CONNECTION:
                        activity.presenter.showNoConnectionMessage(flag);
                        break;

                    // The three invalid-input results share one path: a provision-scheme launch
                    // gets the generic invalid-parameter error, a URL-driven one gets the
                    // URL-specific PIN alert, and any other launch gets the profile/PIN error.
                    // Example: with a default bundle and activated state 1 that error receives
                    // true; with state 2 it receives false.
                    case INVALID_PROFILEID:
                    case INVALID_PROFILE_MODE:
                    case INVALID_PIN:
                        if(activity.isProvisionScheme)
                        {
                            activity.presenter.showInvalidParamError();
                            break;
                        }
                        if(flag)
                        {
                            activity.presenter.showInvalidPinAlertForUrlActivation();
                            break;
                        }
                        ApplicationPrefs applicationprefs = ApplicationPrefs.getInstance(ActivationActivity.appContext);
                        boolean activated = applicationprefs.getAppActivatedState() == 2;
                        // the default bundle option applies only while the app is not activated yet
                        boolean flag1 = applicationprefs.isDefaultBundle() && !activated;
                        activity.presenter.showInvalidProfilePinError(flag1);
                        break;

                    case ACCURIS_REGISTRATION_ERROR:
                        activity.presenter.accurisShowRegistrationError(ActivationActivity.getProductUrl());
                        break;

                    case ACCURIS_AUTHORIZATION_FAILED:
                        activity.presenter.accurisShowAuthorizationFailed(ActivationActivity.getServiceName());
                        break;

                    case ACCURIS_NO_SIM_CARD_PRESENT:
                        activity.presenter.accurisShowNoSimError(ActivationActivity.getServiceName(), ActivationActivity.getProductUrl());
                        break;

                    case ACCURIS_SMS_SEND_ERROR:
                        activity.presenter.accurisShowSmsFailed(ActivationActivity.getServiceName(), ActivationActivity.getProductUrl());
                        break;

                    case ACCURIS_REGISTRATION_SUCCESSFUL:
                        activity.handleAccurisRegistrationSuccess();
                        break;

                    // Any result not listed above falls back to the generic install error.
                    default:
                        activity.presenter.showInstallError();
                        break;
                    }
                } else
                if(activity.updateType == ProvisionStep.DOWNLOADED_RESOURCES)
                    activity.presenter.showLoadingProgress();
                else
                if(activity.updateType == ProvisionStep.ACCURIS_REGISTRATION)
                    activity.presenter.accurisShowRegistrationProgress(ActivationActivity.getServiceName());
            }
        }
    }
}
