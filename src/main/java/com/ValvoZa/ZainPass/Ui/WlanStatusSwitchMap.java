package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.Wlan.WlanConnectionStatus;

final class WlanStatusSwitchMap {

    /**
     * Indexed by WlanConnectionStatus ordinal; ONLINE maps to 1 and every other status to 0.
     */
    static final int[] value;

    static  {
        value = new int[WlanConnectionStatus.values().length];
        try {
            value[WlanConnectionStatus.ONLINE.ordinal()] = 1;
        } catch (NoSuchFieldError _ex) { }
        
    }
}
