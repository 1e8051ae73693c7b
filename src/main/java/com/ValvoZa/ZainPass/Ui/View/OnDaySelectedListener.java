/*
 * Callback that DayOfMonthDialog calls with the zero-based position of the tapped day before it
 * closes.
 */
package com.ValvoZa.ZainPass.Ui.View;

public interface OnDaySelectedListener {
    void onItemSelected(int index);
}
