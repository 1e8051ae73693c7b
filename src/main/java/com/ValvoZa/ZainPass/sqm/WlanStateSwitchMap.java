/*
 * Maps AuthState ordinals to fixed case numbers 1 to 4 so code can switch on the number looked up
 * for a state.
 */
package com.ValvoZa.ZainPass.sqm;

import com.ValvoZa.ZainPass.Wlan.AuthState;

final class WlanStateSwitchMap {
    // maps WlanState ordinals to switch case numbers
    static final int[] $SwitchMap$com$ValvoZa$ZainPass$Wlan$WlanState = new int[AuthState.values().length];

    static { 
        // Each entry has its own catch for NoSuchFieldError, so a constant absent at run time
        // leaves its slot at 0 without failing class setup; unlisted constants also map to 0.
        try {
            $SwitchMap$com$ValvoZa$ZainPass$Wlan$WlanState[AuthState.UNAUTHENTICATED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ValvoZa$ZainPass$Wlan$WlanState[AuthState.UNAUTHENTICATED_ASSOCIATED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ValvoZa$ZainPass$Wlan$WlanState[AuthState.LOGGING_IN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ValvoZa$ZainPass$Wlan$WlanState[AuthState.AUTHENTICATED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
