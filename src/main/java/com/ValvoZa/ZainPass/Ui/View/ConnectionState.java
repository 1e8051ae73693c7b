/*
 * Four states a connection can be in, from connecting and online to offline.
 */
package com.ValvoZa.ZainPass.Ui.View;

public enum ConnectionState {
    CONNECTING,
    ONLINE,
    ONLINE_NOT_AUTHENTICATED,
    OFFLINE
}
