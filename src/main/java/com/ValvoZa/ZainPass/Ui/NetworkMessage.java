package com.ValvoZa.ZainPass.Ui;

/**
 * A connection manager status code and its payload, carried to the networks screen's handler.
 */
final class NetworkMessage {

    final NetworksActivity activity;
    final int what;
    final Object payload;

    NetworkMessage(NetworksActivity activity, int what, Object payload) {
        this.activity = activity;
        this.what = what;
        this.payload = payload;
    }
}
