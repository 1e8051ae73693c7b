package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.Wlan.ConnectionState;

final class WlanStatusSwitchMap {

    /**
     * Indexed by Wlan.ConnectionState ordinal; ONLINE maps to 1 and every other status to 0.
     */
    static final int[] value;

    static  {
        value = new int[ConnectionState.values().length];
        try {
            value[ConnectionState.ONLINE.ordinal()] = 1;
        } catch (NoSuchFieldError _ex) { }
        
    }
}
