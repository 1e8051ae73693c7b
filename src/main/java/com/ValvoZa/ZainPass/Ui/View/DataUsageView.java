package com.ValvoZa.ZainPass.Ui.View;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;

/**
 * Dashboard panel with this month's data usage. Mode 1 (no counters on the device) shows that
 * usage is unavailable, mode 2 shows Wi-Fi only, mode 3 Wi-Fi and mobile.
 */
public class DataUsageView extends LinearLayout {

    private final TextView titleText;
    private final TextView wifiText;
    private final TextView mobileText;

    public DataUsageView(Context context) {
        this(context, null);
    }

    public DataUsageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        titleText = new TextView(context);
        titleText.setTextSize(16);
        wifiText = new TextView(context);
        mobileText = new TextView(context);
        addView(titleText);
        addView(wifiText);
        addView(mobileText);
    }

    public void initView(int mode) {
        titleText.setText(mode == 1 ? R.string.data_usage_unavailable : R.string.data_usage);
        wifiText.setVisibility(mode == 1 ? GONE : VISIBLE);
        mobileText.setVisibility(mode == 3 ? VISIBLE : GONE);
    }

    /**
     * Wi-Fi only: the month's received and sent bytes, shown as one total.
     */
    public void setWifiUsageData(String month, long receivedBytes, long sentBytes) {
        showMonth(month);
        wifiText.setText(label(R.string.data_usage_wifi, receivedBytes + sentBytes));
    }

    /**
     * Wi-Fi and mobile: the month's mobile total, then the Wi-Fi total.
     */
    public void setUsageData(String month, long mobileBytes, long wifiBytes) {
        showMonth(month);
        wifiText.setText(label(R.string.data_usage_wifi, wifiBytes));
        mobileText.setText(label(R.string.data_usage_mobile, mobileBytes));
    }

    private void showMonth(String month) {
        titleText.setText(getContext().getString(R.string.data_usage_month, month));
    }

    private String label(int labelId, long bytes) {
        return getContext().getString(labelId) + ": " + Formatter.formatFileSize(getContext(), bytes);
    }
}
