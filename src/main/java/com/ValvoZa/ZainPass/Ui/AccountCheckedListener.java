/*
 * Forwards every check-state change of a compound button to AccountActivity.onOptionToggled,
 * ignoring which button changed and its new checked value.
 */
package com.ValvoZa.ZainPass.Ui;

import android.widget.CompoundButton;

final class AccountCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AccountActivity activity;

    AccountCheckedListener(AccountActivity accountActivity) {
        this.activity = accountActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AccountActivity.onOptionToggled(activity);
    }
}
