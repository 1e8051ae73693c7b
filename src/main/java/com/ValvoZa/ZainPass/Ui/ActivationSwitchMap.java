/*
 * Holds three lookup tables that turn enum constants into small case numbers: one for activation
 * modes, one for provision results and one for provision statuses. Each table is an int array
 * sized to the enum's current number of constants and indexed by ordinal, so each number stays
 * tied to a constant's name, not to its declaration position. Entries for constants not assigned
 * here stay 0. The tables are filled once, in the static initialiser, when the class is first
 * used.
 */
package com.ValvoZa.ZainPass.Ui;

import com.ValvoZa.ZainPass.Update.ProvisionResult;
import com.ValvoZa.ZainPass.Update.ProvisionStatus;

final class ActivationSwitchMap
{

    /**
     * Case numbers: USER_DRIVEN 1, DEFAULT_ACTIVATE 2, URL_DRIVEN 3; NONE is left at 0.
     */
    static final int $SwitchMap$com$ValvoZa$ZainPass$Ui$ActivationMode[];
    /**
     * Fourteen results are numbered 1 to 14 in the order assigned below; any other result reads 0.
     */
    static final int $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[];
    /**
     * Indexed by ProvisionStatus ordinal; each status assigned below gets a distinct number from 1
     * to 16.
     */
    static final int $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[];

    /**
     * Each assignment sits in its own try block catching NoSuchFieldError, which Java raises when
     * a named constant does not exist in the enum class loaded at runtime; only that entry is
     * skipped and the rest are still filled.
     */
    static 
    {
        // Sizing from values().length means an enum with added constants still fits, with the new
        // slots left at 0.
        $SwitchMap$com$ValvoZa$ZainPass$Ui$ActivationMode = new int[ActivationMode.values().length];
        try
        {
            // With the shown order NONE, URL_DRIVEN, USER_DRIVEN, DEFAULT_ACTIVATE, USER_DRIVEN
            // has ordinal 2, so slot 2 becomes 1, and the finished array is {0, 3, 1, 2}.
            $SwitchMap$com$ValvoZa$ZainPass$Ui$ActivationMode[ActivationMode.USER_DRIVEN.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Ui$ActivationMode[ActivationMode.DEFAULT_ACTIVATE.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Ui$ActivationMode[ActivationMode.URL_DRIVEN.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        // Numbers 1 to 11 follow the same order as the cases in the result receiver's switch, and
        // ACTIVATION_ERROR, FAILED and INTERNAL_ERROR follow as 12 to 14.
        $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult = new int[ProvisionResult.values().length];
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.SUCCESS.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.SERVER_ERROR.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.NO_INTERNET_CONNECTION.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.INVALID_PROFILEID.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.INVALID_PROFILE_MODE.ordinal()] = 5;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.INVALID_PIN.ordinal()] = 6;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.ACCURIS_REGISTRATION_ERROR.ordinal()] = 7;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.ACCURIS_AUTHORIZATION_FAILED.ordinal()] = 8;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.ACCURIS_NO_SIM_CARD_PRESENT.ordinal()] = 9;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.ACCURIS_SMS_SEND_ERROR.ordinal()] = 10;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.ACCURIS_REGISTRATION_SUCCESSFUL.ordinal()] = 11;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            // These three have no case of their own in the receiver's switch, so there they reach
            // the default install error.
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.ACTIVATION_ERROR.ordinal()] = 12;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.FAILED.ordinal()] = 13;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionResult[ProvisionResult.INTERNAL_ERROR.ordinal()] = 14;
        }
        catch(NoSuchFieldError ignored) { }
        // Progress statuses take 1 to 3, the invalid, error and failure statuses take 4 to 15, and
        // NONE takes 16, so a lookup that gives 0 can only come from a status not named here.
        $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus = new int[ProvisionStatus.values().length];
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_PROVISION_IN_PROGRESS.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_ACCURIS_REGISTRATION_IN_PROGRESS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_INVALID_PIN.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_INVALID_PROFILE.ordinal()] = 5;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_INVALID_PROFILE_MODE.ordinal()] = 6;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_NOT_POSSIBLE.ordinal()] = 7;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_SERVER_ERROR.ordinal()] = 8;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_ACTIVATION_ERROR.ordinal()] = 9;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_INTERNAL_ERROR.ordinal()] = 10;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_PROVISION_FAILED.ordinal()] = 11;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_ACCURIS_REGISTRATION_ERROR.ordinal()] = 12;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_ACCURIS_AUTHORIZATION_FAILED.ordinal()] = 13;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_ACCURIS_NO_SIM_CARD_PRESENT.ordinal()] = 14;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.STATUS_ACCURIS_SMS_SEND_ERROR.ordinal()] = 15;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            // NONE is numbered 16 here, whereas NONE in the activation-mode table stays 0.
            $SwitchMap$com$ValvoZa$ZainPass$Update$ProvisionStatus[ProvisionStatus.NONE.ordinal()] = 16;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
