/*
 * Callbacks from the Wi-Fi key dialog; returning true lets the dialog close.
 */
package com.ValvoZa.ZainPass.Ui;

public interface WifiKeyDialogListener
{

    public abstract boolean onOkClick(String title, String key, boolean secure);

    public abstract boolean onCancelClick();
}
