/*
 * Shows a one-time informational alert when the username field's text contains "@" while the
 * account configuration has a domain configured, and sends one analytics event at the same moment.
 * alertPending starts true in the constructor and is cleared before the alert is shown, so later
 * edits on the same watcher never raise it again.
 */
package com.ValvoZa.ZainPass.Ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.config.AccountsParser;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.Ui.dialog.AlertHelper;
import com.ValvoZa.ZainPass.Ui.dialog.AlertType;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class AccountUsernameWatcher
    implements TextWatcher
{

    final AccountActivity activity;
    int fieldId;
    /**
     * Starts true and is never set back to true by this class, so each watcher shows the alert at
     * most once.
     */
    boolean alertPending;
    AlertHelper alertHelper;

    public AccountUsernameWatcher(AccountActivity activity, int fieldId)
    {
        this.activity = activity;
        this.fieldId = fieldId;
        alertPending = true;
        alertHelper = new AlertHelper(activity.getSupportFragmentManager());
    }

    public final void afterTextChanged(Editable editable)
    {
        // Only the field with id EditTextID is checked; a watcher built for any other id does
        // nothing on every edit.
        switch(fieldId)
        {
        default:
            return;

        case R.id.EditTextID: 
            AccountsParser accounts = ConfigManager.getInstance(activity.getApplicationContext()).getAccounts();
            // Example: with a domain configured, typing "bob@corp" triggers the alert, while
            // "bob", or any text when no domain is configured, does not. The configuration is
            // fetched again on every edit, so a changed domain setting applies from the next
            // keystroke.
            if(alertPending && accounts.isDomainConfigured() && editable.toString().contains("@"))
            {
                // Cleared first, so every later edit skips the alert even while the field still
                // holds "@".
                alertPending = false;
                DebugLog.error("OM.AccountActivity", "Displaying Alert Dialog for invalid character in Username");
                alertHelper.showOkAlert(activity.getResources().getString(R.string.account_invalid_userName_title), activity.getResources().getString(R.string.account_invalid_userName_msg), false, AlertType.INFO);
                ClientTracker.sendEvent("account", "user@domain", ConfigManager.getInstance(activity.getApplicationContext()).getProfileID(), 1L);
            }
            return;
        }
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
