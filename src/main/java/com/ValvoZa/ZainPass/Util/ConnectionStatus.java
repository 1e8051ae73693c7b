package com.ValvoZa.ZainPass.Util;

public enum ConnectionStatus
{
    UNKNOWN,
    CONNECTED,
    DISCONNECTED,
    WALLED_GARDEN
}
