/*
 * Modes a connection can be in: user-started, automatic, forced, or not yet set.
 */
package com.ValvoZa.ZainPass.Wlan;

public enum ConnectionMode {
	UNINITIALIZED, USER_CONN, AUTO_CONN, FORCED_CONN;
}
