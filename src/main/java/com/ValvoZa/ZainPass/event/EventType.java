/*
 * Lifecycle and connection events that configured actions can be attached to.
 */
package com.ValvoZa.ZainPass.event;

public enum EventType {
    Undefined,
    OnAppFirstLaunch,
    OnAppStartup,
    OnActivation,
    OnPreConnect,
    OnConnected,
    OnDisconnected,
    OnConnectionFailure,
    OnSessionLimitReached,
    OnAccountChanged
}
