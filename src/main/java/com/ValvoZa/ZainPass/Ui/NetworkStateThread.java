package com.ValvoZa.ZainPass.Ui;

/**
 * Posted when a row of the network list is tapped: selects that network (connect or disconnect
 * prompt) on the main thread.
 */
final class NetworkStateThread implements Runnable {

    final NetworksActivity activity;
    final int position;

    NetworkStateThread(NetworksActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        activity.onNetworkSelected(position);
    }
}
