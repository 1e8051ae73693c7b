/*
 * States of the welcome screen; WelcomeSwitchMap numbers them for lookup.
 */
package com.ValvoZa.ZainPass.Ui;

enum WelcomeState
{

    LOADING, INVALID_PACKAGE, DEFAULT_ACTIVATE, NO_INTERNET
}
