package com.ValvoZa.ZainPass.Ui.dialog;

/**
 * Kind of alert shown by AlertHelper; it selects the dialog icon.
 */
public enum AlertType {
    INFO, ERROR
}
