package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.Update.ProvisionResult;
import com.ValvoZa.ZainPass.Update.ProvisionStatus;

/**
 * Lookup tables that map ActivationMode, ProvisionResult and ProvisionStatus ordinals to fixed
 * case numbers starting at 1.
 */
final class ActivationSwitchMap
{

    static final int $SwitchMap$com$ValvoZa$ZainPass$Ui$ActivationMode[];
    static final int $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[];
    static final int $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[];

    static 
    {
        // Each table is sized from values(), so an ordinal can never be out of range.
        $SwitchMap$com$ValvoZa$ZainPass$Ui$ActivationMode = new int[ActivationMode.values().length];
        // Each entry has its own try block, so one missing constant leaves only its slot at 0,
        // which takes the default branch.
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Ui$ActivationMode[ActivationMode.USER_DRIVEN.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Ui$ActivationMode[ActivationMode.DEFAULT_ACTIVATE.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Ui$ActivationMode[ActivationMode.URL_DRIVEN.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        // Fourteen results are numbered 1 to 14. Any other ProvisionResult constant keeps 0.
        $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult = new int[ProvisionResult.values().length];
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.SUCCESS.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.SERVER_ERROR.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.NO_INTERNET_CONNECTION.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.INVALID_PROFILEID.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror6) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.INVALID_PROFILE_MODE.ordinal()] = 5;
        }
        catch(NoSuchFieldError nosuchfielderror7) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.INVALID_PIN.ordinal()] = 6;
        }
        catch(NoSuchFieldError nosuchfielderror8) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.ACCURIS_REGISTRATION_ERROR.ordinal()] = 7;
        }
        catch(NoSuchFieldError nosuchfielderror9) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.ACCURIS_AUTHORIZATION_FAILED.ordinal()] = 8;
        }
        catch(NoSuchFieldError nosuchfielderror10) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.ACCURIS_NO_SIM_CARD_PRESENT.ordinal()] = 9;
        }
        catch(NoSuchFieldError nosuchfielderror11) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.ACCURIS_SMS_SEND_ERROR.ordinal()] = 10;
        }
        catch(NoSuchFieldError nosuchfielderror12) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.ACCURIS_REGISTRATION_SUCCESSFUL.ordinal()] = 11;
        }
        catch(NoSuchFieldError nosuchfielderror13) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.ACTIVATION_ERROR.ordinal()] = 12;
        }
        catch(NoSuchFieldError nosuchfielderror14) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.FAILED.ordinal()] = 13;
        }
        catch(NoSuchFieldError nosuchfielderror15) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.INTERNAL_ERROR.ordinal()] = 14;
        }
        catch(NoSuchFieldError nosuchfielderror16) { }
        // Sixteen statuses are numbered 1 to 16, with NONE last.
        $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus = new int[ProvisionStatus.values().length];
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_PROVISION_IN_PROGRESS.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror17) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror18) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_ACCURIS_REGISTRATION_IN_PROGRESS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror19) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_INVALID_PIN.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror20) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_INVALID_PROFILE.ordinal()] = 5;
        }
        catch(NoSuchFieldError nosuchfielderror21) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_INVALID_PROFILE_MODE.ordinal()] = 6;
        }
        catch(NoSuchFieldError nosuchfielderror22) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_NOT_POSSIBLE.ordinal()] = 7;
        }
        catch(NoSuchFieldError nosuchfielderror23) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_SERVER_ERROR.ordinal()] = 8;
        }
        catch(NoSuchFieldError nosuchfielderror24) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_ACTIVATION_ERROR.ordinal()] = 9;
        }
        catch(NoSuchFieldError nosuchfielderror25) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_INTERNAL_ERROR.ordinal()] = 10;
        }
        catch(NoSuchFieldError nosuchfielderror26) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_PROVISION_FAILED.ordinal()] = 11;
        }
        catch(NoSuchFieldError nosuchfielderror27) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_ACCURIS_REGISTRATION_ERROR.ordinal()] = 12;
        }
        catch(NoSuchFieldError nosuchfielderror28) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_ACCURIS_AUTHORIZATION_FAILED.ordinal()] = 13;
        }
        catch(NoSuchFieldError nosuchfielderror29) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_ACCURIS_NO_SIM_CARD_PRESENT.ordinal()] = 14;
        }
        catch(NoSuchFieldError nosuchfielderror30) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_ACCURIS_SMS_SEND_ERROR.ordinal()] = 15;
        }
        catch(NoSuchFieldError nosuchfielderror31) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.NONE.ordinal()] = 16;
        }
        catch(NoSuchFieldError nosuchfielderror32) { }
    }
}
