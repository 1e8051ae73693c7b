package com.ValvoZa.ZainPass.Ui.dialog;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.ValvoZa.ZainPass.R;

/**
 * Shows the progress and result dialogs of profile activation and SIM registration, one at a
 * time. OK goes to the host's ConfirmListener; "Try again" and "Activate later" to its
 * ActivationActionListener.
 */
public class ActivationPresenter {
    private final AlertHelper helper;
    private final Context context;

    public ActivationPresenter(FragmentManager fragmentManager, Context context) {
        this.helper = new AlertHelper(fragmentManager);
        this.context = context;
    }

    private String text(int resId, Object... args) {
        return context.getString(resId, args);
    }

    private void error(int titleId, String message) {
        helper.showOkAlert(text(titleId), message, false, AlertType.ERROR);
    }

    public void showProvisionProgress() {
        helper.showProgressMessage(text(R.string.app_name), text(R.string.activation_in_progress), false);
    }

    public void showLoadingProgress() {
        helper.showProgressMessage(text(R.string.client_configure_state), text(R.string.client_configure_msg), false);
    }

    public void showProvisionBusy() {
        helper.showOkAlert(text(R.string.client_configure_msg), text(R.string.client_configure_state), false, AlertType.INFO);
    }

    /** A URL-driven activation must be closed with OK; otherwise the alert may be cancelled. */
    public void showNoConnectionMessage(boolean urlDriven) {
        helper.showOkAlert(text(R.string.provision_header_nointernet), text(R.string.provision_msg_nointernet), !urlDriven, AlertType.ERROR);
    }

    public void showAlreadyActivated() {
        helper.showOkAlert(text(R.string.app_name), text(R.string.activation_already_activated, text(R.string.app_name)), false, AlertType.INFO);
    }

    public void showInvalidParamError() {
        error(R.string.default_activation_err_title, text(R.string.activation_invalid_link));
    }

    public void showServerError() {
        error(R.string.provision_header_error, text(R.string.internal_server_error));
    }

    public void showInstallError() {
        error(R.string.provision_header_error, text(R.string.provision_msg_error));
    }

    public void showInvalidPinAlertForUrlActivation() {
        error(R.string.provision_header_wrongpin, text(R.string.provision_msg_wrongpin));
    }

    /** With the bundled ("freedom") profile available the user may also activate later. */
    public void showInvalidProfilePinError(boolean canActivateLater) {
        helper.show(text(R.string.provision_header_wrongpin), text(R.string.provision_msg_wrongpin), false, AlertType.ERROR,
                canActivateLater ? AlertHelper.BUTTONS_RETRY_LATER : AlertHelper.BUTTONS_RETRY);
    }

    public void showInvalidEmailError(boolean canActivateLater) {
        helper.show(text(R.string.default_activation_err_title), text(R.string.activation_invalid_email), false, AlertType.ERROR,
                canActivateLater ? AlertHelper.BUTTONS_RETRY_LATER : AlertHelper.BUTTONS_RETRY);
    }

    public void showActivateLaterMessage() {
        helper.showOkAlert(text(R.string.app_name), text(R.string.activation_notification, text(R.string.app_name)), false, AlertType.INFO);
    }

    public void showCorruptPackage() {
        error(R.string.default_activation_err_title, text(R.string.client_package_corrupt, text(R.string.app_name)));
    }

    public void showRegistrationSuccess() {
        helper.showOkAlert(text(R.string.app_name), text(R.string.accuris_registration_success), true, AlertType.INFO);
    }

    public void accurisShowRegistrationProgress(String serviceName) {
        helper.showProgressMessage(text(R.string.app_name), text(R.string.accuris_registration_progress, serviceName), false);
    }

    public void accurisShowRegistrationError(String productUrl) {
        error(R.string.app_name, text(R.string.accuris_registration_error, productUrl));
    }

    public void accurisShowAuthorizationFailed(String serviceName) {
        error(R.string.app_name, text(R.string.accuris_authorization_failed, serviceName));
    }

    public void accurisShowNoSimError(String serviceName, String productUrl) {
        error(R.string.app_name, text(R.string.accuris_no_sim, serviceName, productUrl));
    }

    public void accurisShowSmsFailed(String serviceName, String productUrl) {
        error(R.string.app_name, text(R.string.accuris_sms_failed, serviceName, productUrl));
    }

    public void accurisShowNoConnectionMessage(String serviceName, String productUrl) {
        error(R.string.provision_header_nointernet, text(R.string.accuris_no_connection, serviceName, productUrl));
    }
}
