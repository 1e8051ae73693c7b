/*
 * Stages of a Wi-Fi connection, from idle through connecting and online to disconnected.
 */
package com.ValvoZa.ZainPass.Wlan;

public enum ConnectionState {
	IDLE, PRECONNECT, CONNECTING, CONNECTED,
	ONLINE, DISCONNECTING, DISCONNECTED;
}
