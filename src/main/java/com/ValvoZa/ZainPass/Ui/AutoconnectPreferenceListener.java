/*
 * Saves the autoconnect setting from the settings screen into UserPref each time that preference
 * changes.
 */
package com.ValvoZa.ZainPass.Ui;

import android.preference.Preference;

import com.ValvoZa.ZainPass.config.UserPref;

final class AutoconnectPreferenceListener implements Preference.OnPreferenceChangeListener {

    final SettingsActivity activity;

    AutoconnectPreferenceListener(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // The new value is cast to Boolean, so this listener fits only a boolean preference;
        // returning true lets the preference keep the new value too.
        boolean enabled = (Boolean) value;
        UserPref.getInstance(activity.getApplicationContext()).setAutoconnect(enabled);
        return true;
    }
}
