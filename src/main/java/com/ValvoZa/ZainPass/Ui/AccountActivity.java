package com.ValvoZa.ZainPass.Ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.AccountsParser;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.UserPref;

import java.util.List;

/**
 * Account settings: username, password, domain (chosen from the profile's list) and prefix, each
 * shown, labelled and editable as the profile's Accounts section says, plus "save password".
 * OK stores them in UserPref and returns RESULT_OK.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
    String selectedAccount = "";
    int selectedPosition;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private EditText prefixEdit;
    private CheckBox savePasswordBox;
    private boolean savePassword;

    static void onOptionToggled(AccountActivity activity) {
        activity.savePassword = activity.savePasswordBox.isChecked();
    }

    private EditText setUpField(int id, String value, String label, int defaultLabel, boolean editable, boolean shown) {
        EditText edit = (EditText) findViewById(id);
        edit.setText(value);
        edit.setHint(StringUtils.isNullOrEmpty(label) ? getString(defaultLabel) : label);
        edit.setEnabled(editable);
        edit.setVisibility(shown ? View.VISIBLE : View.GONE);
        return edit;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);
        AccountsParser accounts = ConfigManager.getInstance(getApplicationContext()).getAccounts();
        UserPref prefs = UserPref.getInstance(getApplicationContext());

        ((TextView) findViewById(R.id.account_description)).setText(accounts.getAccountDescription());
        userNameEdit = setUpField(R.id.EditTextID, prefs.getUserName(), accounts.usernameDisplayText(),
                R.string.account_username, accounts.allowModifyUsername(), true);
        userNameEdit.addTextChangedListener(new AccountUsernameWatcher(this, R.id.EditTextID));
        passwordEdit = setUpField(R.id.account_password, prefs.getRememberpwd() ? prefs.getPassword() : "",
                accounts.passwordDispalyText(), R.string.account_password, accounts.allowModifyPassword(), true);
        prefixEdit = setUpField(R.id.account_prefix, prefs.getPrefix(), accounts.prefixDisplayText(),
                R.string.account_prefix, accounts.allowModifyPrefix(), accounts.showPrefix());

        List<String> domains = accounts.getDomainList();
        Spinner domainSpinner = (Spinner) findViewById(R.id.domain_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, domains);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        domainSpinner.setAdapter(adapter);
        selectedAccount = prefs.getDomain();
        selectedPosition = domains.indexOf(selectedAccount);
        if (selectedPosition >= 0) {
            domainSpinner.setSelection(selectedPosition);
        }
        domainSpinner.setOnItemSelectedListener(new AccountSpinnerListener(this, (byte) 0));
        domainSpinner.setEnabled(accounts.allowModifyDomain());
        domainSpinner.setVisibility(accounts.showDomain() && !domains.isEmpty() ? View.VISIBLE : View.GONE);

        savePassword = prefs.getRememberpwd();
        savePasswordBox = (CheckBox) findViewById(R.id.account_save_password);
        savePasswordBox.setChecked(savePassword);
        savePasswordBox.setOnCheckedChangeListener(new AccountCheckedListener(this));
        savePasswordBox.setVisibility(accounts.allowEditCache() ? View.VISIBLE : View.GONE);

        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOk) {
            DebugLog.ui("OM.AccountActivity", "save credentials");
            UserPref prefs = UserPref.getInstance(getApplicationContext());
            prefs.setPassword(passwordEdit.getText().toString());
            prefs.setCredentials(prefixEdit.getText().toString().trim(), userNameEdit.getText().toString().trim(),
                    selectedAccount, savePassword);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
