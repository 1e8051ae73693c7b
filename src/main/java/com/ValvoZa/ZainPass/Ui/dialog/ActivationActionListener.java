package com.ValvoZa.ZainPass.Ui.dialog;

/**
 * Implemented by an activity that handles the "Try again" and "Activate later" buttons of the
 * ActivationPresenter error dialogs.
 */
public interface ActivationActionListener {
    void onClickTryAgain();

    void onClickActivateLater();
}
