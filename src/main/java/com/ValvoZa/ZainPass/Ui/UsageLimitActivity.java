package com.ValvoZa.ZainPass.Ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.View.DayOfMonthDialog;
import com.ValvoZa.ZainPass.Ui.View.OnDaySelectedListener;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.usage.IntentActions;

/**
 * Mobile data limit settings: whether to warn, the limit in MB or GB, and the day of the month
 * the usage period starts (picked in DayOfMonthDialog). Save stores them in UserPref and hands
 * them to the usage database, which raises the usage alerts.
 */
public class UsageLimitActivity extends BaseActivity implements View.OnClickListener, OnDaySelectedListener {

    private static final String TAG = "OM.UsageLimitActivity";
    private static final long MB = 1048576L;
    private static final long GB = 1073741824L;
    private CheckBox warningBox;
    private EditText limitText;
    private RadioButton gbButton;
    private Button dayButton;
    private Button saveButton;
    private Button cancelButton;
    private int startDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserPref prefs = UserPref.getInstance(getApplicationContext());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        warningBox = new CheckBox(this);
        warningBox.setText(R.string.usage_limit_warning);
        warningBox.setChecked(prefs.isMdsUsageWarningEnabled());
        layout.addView(warningBox);
        TextView limitLabel = new TextView(this);
        limitLabel.setText(R.string.usage_limit_amount);
        layout.addView(limitLabel);
        limitText = new EditText(this);
        limitText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        limitText.setText(String.valueOf(prefs.getMdsUsageLimit()));
        layout.addView(limitText);
        RadioGroup units = new RadioGroup(this);
        units.setOrientation(RadioGroup.HORIZONTAL);
        RadioButton mbButton = new RadioButton(this);
        mbButton.setText(R.string.usage_unit_mb);
        gbButton = new RadioButton(this);
        gbButton.setText(R.string.usage_unit_gb);
        units.addView(mbButton);
        units.addView(gbButton);
        layout.addView(units);
        (prefs.getMdsUsageUnit() == MB ? mbButton : gbButton).setChecked(true);
        dayButton = new Button(this);
        dayButton.setOnClickListener(this);
        layout.addView(dayButton);
        onItemSelected(prefs.getMdsUsageStartDate() - 1);
        LinearLayout buttons = new LinearLayout(this);
        saveButton = new Button(this);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(this);
        cancelButton = new Button(this);
        cancelButton.setText(R.string.Cancel);
        cancelButton.setOnClickListener(this);
        buttons.addView(saveButton);
        buttons.addView(cancelButton);
        layout.addView(buttons);
        setContentView(layout);
    }

    /**
     * The day grid reports a zero-based index; day 1 is index 0.
     */
    @Override
    public void onItemSelected(int index) {
        startDay = index + 1;
        dayButton.setText(getString(R.string.usage_limit_start_day, startDay));
    }

    @Override
    public void onClick(View v) {
        if (v == dayButton) {
            DayOfMonthDialog dialog = new DayOfMonthDialog(this);
            dialog.setOnSelectedListener(this);
            dialog.setSelectedDay(startDay - 1);
            dialog.show();
        } else if (v == saveButton) {
            float limit;
            try {
                limit = Float.parseFloat(limitText.getText().toString().trim());
            } catch (NumberFormatException e) {
                limitText.setError(getString(R.string.usage_limit_amount));
                return;
            }
            UserPref prefs = UserPref.getInstance(getApplicationContext());
            prefs.setMdsUsageWarningEnabled(warningBox.isChecked());
            prefs.setMdsUsageLimit(Float.valueOf(limit));
            prefs.setMdsUsageUnit(gbButton.isChecked() ? GB : MB);
            prefs.setUsageStartDate(startDay);
            DebugLog.ui(TAG, "usage limit saved: " + limit + (gbButton.isChecked() ? " GB" : " MB") + " from day " + startDay);
            IntentActions.getInstance(getApplicationContext()).setMdsCapParams(prefs.isMdsUsageWarningEnabled(),
                    prefs.getMdsUsageLimitBytes(), startDay, true);
            finish();
        } else if (v == cancelButton) {
            finish();
        }
    }
}
