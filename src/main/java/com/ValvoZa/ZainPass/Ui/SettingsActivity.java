package com.ValvoZa.ZainPass.Ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.UserPref;

public class SettingsActivity extends PreferenceActivity
{
	private CheckBoxPreference autoConnectPreference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_auto_connect);
		
		autoConnectPreference = (CheckBoxPreference) getPreferenceManager().findPreference("autoconnect_checkbox");
		
		// Set the AutoConnect Preference to the value from the config manager
		autoConnectPreference.setChecked(ConfigManager.getInstance(getApplicationContext()).isAutoConnect());
		
		// Listen for changes to the the Auto-Connect setting
		autoConnectPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			// Store the AutoConnect choice in the user preferences, which ConfigManager.isAutoConnect reads
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// Returning true lets the checkbox persist the new state as well, so both stores
				// stay in step.
				UserPref.getInstance(getApplicationContext()).setAutoconnect((Boolean) newValue);
				return true;
			}
		});
	}
}
