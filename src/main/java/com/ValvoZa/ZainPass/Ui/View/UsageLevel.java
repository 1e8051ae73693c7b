/*
 * Three usage grades, ordered from high through average to low.
 */
package com.ValvoZa.ZainPass.Ui.View;

public enum UsageLevel {
    HIGH,
    AVERAGE,
    LOW
}
