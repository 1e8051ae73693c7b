/*
 * Carries out a confirmed disconnect: it notifies the activity, resets the status text, hides the
 * connected-network row and then posts the actual disable request.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;
import android.view.View;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Wlan.ConnectionAction;

final class DisconnectOkListener implements DialogInterface.OnClickListener {
    final NetworksActivity activity;

    DisconnectOkListener(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DebugLog.ui("OM.NetworksActivity", "user OK'ed disconnect prompt");
        NetworksActivity.onDisconnectConfirmed(this.activity);
        // The hint depends on the static network list: with one or more networks the user is asked
        // to select one, and with zero a no-networks message is shown.
        if (NetworksActivity.networks.size() > 0) {
            this.activity.statusText.setText(R.string.nl_select_network);
        } else {
            this.activity.statusText.setText(R.string.nl_no_networks_available);
        }
        this.activity.connectedNetworkView.setVisibility(View.GONE);
        // The disable runs as a NetworkConnectThread posted to mainHandler, after the UI has
        // already been updated.
        this.activity.mainHandler.post(new NetworkConnectThread(this.activity, ConnectionAction.DISABLE));
    }
}
