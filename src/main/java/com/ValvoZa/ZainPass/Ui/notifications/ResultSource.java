package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * Where a button result came from: no result yet, a press by the user, or a stored answer.
 */
public enum ResultSource {
    Uninitialized, User, Saved
}
