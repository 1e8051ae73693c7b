/*
 * Ways an activation can be done; ActivationRecord stores the chosen constant under
 * activationMethod.
 */
package com.ValvoZa.ZainPass.sqm;

public enum ActivationMethod
{
    Generic,Code,Wizard,Accuris,API;

}
