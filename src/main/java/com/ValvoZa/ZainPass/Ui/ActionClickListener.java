/*
 * Dialog button handler that opens account settings through NetworksActivity.startAccountSettings,
 * whatever button index the dialog passes.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

final class ActionClickListener implements DialogInterface.OnClickListener {
    final NetworksActivity activity;

    ActionClickListener(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.startAccountSettings();
    }
}
