package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * Who defines a notification or string resource: the global (iPass) files, the partner files or
 * the customer's own profile files.
 */
public enum Brand {
    iPass, Partner, Customer
}
