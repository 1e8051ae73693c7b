/*
 * Confirms clearing a WiFi key: it deletes the stored entry for the activity's currently selected
 * network, then shows a confirmation toast.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class ClearKeyOkListener implements DialogInterface.OnClickListener {
    final NetworksActivity activity;

    ClearKeyOkListener(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DebugLog.ui("OM.NetworksActivity", "WiFi key cleared");
        this.activity.wlanController.delete(this.activity.selectedNetwork);
        // The toast is posted to uiHandler rather than shown directly, and only after the delete
        // call has returned.
        this.activity.uiHandler.post(new ToastThread(this.activity, R.string.wifi_password_cleared, 0));
    }
}
