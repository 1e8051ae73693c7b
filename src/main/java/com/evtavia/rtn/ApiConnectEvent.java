/*
 * Pairs each connection progress event with a fixed integer code, read back through getCode.
 */
package com.evtavia.rtn;

/**
 * Connection progress events with their numeric codes.
 */
public enum ApiConnectEvent
{

    API_CONNECT_FAILURE(0),
    API_CONNECT_ATTEMPT(2),
    API_CONNECT_INFO_15(3),
    API_CONNECT_INFO_25(4),
    API_CONNECT_INFO_30(5),
    API_CONNECT_INFO_35(6),
    API_CONNECT_SUCCESS(9),
    API_CONNECT_ATTEMPT_AUTH(10),
    API_CONNECT_KEY_EXCHANGE(11);

    ApiConnectEvent(int code)
    {
        this.code = code;
    }

    private final int code;

    /**
     * Package-private, so only classes in this package can read the code.
     */
    final int getCode()
    {
        return code;
    }
}
