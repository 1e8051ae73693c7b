/*
 * Turns a tap on a network list row into a NetworkStateThread for that row position, posted to the
 * activity's mainHandler instead of run inside the click callback.
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.View;
import android.widget.AdapterView;

final class NetworkItemClickListener implements AdapterView.OnItemClickListener {
    final NetworksActivity activity;

    NetworkItemClickListener(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long id) {
        this.activity.mainHandler.post(new NetworkStateThread(this.activity, i));
    }
}
