/*
 * Runnable that refreshes NetworksActivity through updateUi, so the refresh can be posted to a
 * Handler.
 */
package com.ValvoZa.ZainPass.Ui;

final class UpdateRunnable implements Runnable {
    final NetworksActivity activity;

    UpdateRunnable(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void run() {
        this.activity.updateUi();
    }
}
