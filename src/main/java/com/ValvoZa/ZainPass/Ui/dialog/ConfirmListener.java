package com.ValvoZa.ZainPass.Ui.dialog;

/**
 * Implemented by an activity that wants the OK button of its AlertHelper and ActivationPresenter
 * dialogs.
 */
public interface ConfirmListener {
    void onClickOk();
}
