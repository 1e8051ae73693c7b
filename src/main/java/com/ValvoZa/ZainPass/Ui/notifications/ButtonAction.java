package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * Follow-up action a notification button of an XML-defined notification asks for.
 */
public enum ButtonAction {
    None, Connect, Disconnect, Update, Deactivate
}
