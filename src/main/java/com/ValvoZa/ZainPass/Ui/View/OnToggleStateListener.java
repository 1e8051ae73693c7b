/*
 * Callback that receives the new boolean state when something is toggled.
 */
package com.ValvoZa.ZainPass.Ui.View;

public interface OnToggleStateListener {
    public void stateChanged(boolean state);
}
