/*
 * How activation was started; the result receiver gives URL_DRIVEN its own error wording.
 */
package com.ValvoZa.ZainPass.Ui;

enum ActivationMode
{

    NONE, URL_DRIVEN, USER_DRIVEN, DEFAULT_ACTIVATE
}
