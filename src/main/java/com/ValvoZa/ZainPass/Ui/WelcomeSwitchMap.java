/*
 * Two ordinal-indexed tables, filled once when the class loads, turn welcome states and five
 * provision results into case numbers starting at 1. Constants not listed read 0, and each entry
 * is guarded so that a constant missing at runtime skips only that entry.
 */
package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.Update.ProvisionResult;

final class WelcomeSwitchMap
{

    /**
     * With the shown order LOADING, INVALID_PACKAGE, DEFAULT_ACTIVATE, NO_INTERNET, the finished
     * array is {3, 4, 1, 2}.
     */
    static final int $SwitchMap$com$ValvoZa$ZainPass$Ui$WelcomeState[];
    static final int $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[];

    static 
    {
        $SwitchMap$com$ValvoZa$ZainPass$Ui$WelcomeState = new int[WelcomeState.values().length];
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Ui$WelcomeState[WelcomeState.DEFAULT_ACTIVATE.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Ui$WelcomeState[WelcomeState.NO_INTERNET.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Ui$WelcomeState[WelcomeState.LOADING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Ui$WelcomeState[WelcomeState.INVALID_PACKAGE.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) { }
        // Only five results are numbered here; every other result, such as SERVER_ERROR or
        // INVALID_PIN, reads 0.
        $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult = new int[ProvisionResult.values().length];
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.ACCURIS_REGISTRATION_SUCCESSFUL.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.SUCCESS.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.ACTIVATION_ERROR.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.FAILED.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.INTERNAL_ERROR.ordinal()] = 5;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
