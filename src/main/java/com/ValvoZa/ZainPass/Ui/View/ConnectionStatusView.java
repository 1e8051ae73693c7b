package com.ValvoZa.ZainPass.Ui.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dashboard panel for the connection: a status line, then either a hint of what tapping does or
 * the connected network (icon, SSID, since when) with its signal quality, and the network type
 * coloured by state.
 */
public class ConnectionStatusView extends LinearLayout {

    private final TextView statusText;
    private final TextView actionText;
    private final LinearLayout infoRow;
    private final ImageView networkIcon;
    private final TextView ssidText;
    private final TextView sinceText;
    private final SignalBarsView signalBars;
    private final TextView networkStatusText;

    public ConnectionStatusView(Context context) {
        this(context, null);
    }

    public ConnectionStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        statusText = new TextView(context);
        statusText.setTextSize(18);
        addView(statusText);
        actionText = new TextView(context);
        addView(actionText);
        infoRow = new LinearLayout(context);
        infoRow.setGravity(Gravity.CENTER_VERTICAL);
        networkIcon = new ImageView(context);
        infoRow.addView(networkIcon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        ssidText = new TextView(context);
        sinceText = new TextView(context);
        texts.addView(ssidText);
        texts.addView(sinceText);
        infoRow.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        signalBars = new SignalBarsView(context);
        signalBars.setVisibility(GONE);
        infoRow.addView(signalBars);
        infoRow.setVisibility(GONE);
        addView(infoRow);
        networkStatusText = new TextView(context);
        addView(networkStatusText);
    }

    public void setStatus(String status) {
        statusText.setText(status);
    }

    /**
     * Shows the tap hint in place of the connection details.
     */
    public void showAction(String action) {
        actionText.setText(action);
        actionText.setVisibility(VISIBLE);
        networkIcon.setVisibility(GONE);
        ssidText.setText("");
        sinceText.setText("");
        signalBars.setVisibility(GONE);
        infoRow.setVisibility(GONE);
    }

    public void showConnectionInfo(Bitmap icon, String ssid, String since) {
        actionText.setVisibility(GONE);
        networkIcon.setImageBitmap(icon);
        networkIcon.setVisibility(icon != null ? VISIBLE : GONE);
        ssidText.setText(ssid);
        sinceText.setText(since);
        infoRow.setVisibility(VISIBLE);
    }

    public void showNetworkStatus(ConnectionState state, String networkType) {
        int color;
        switch (state) {
            case ONLINE:
                color = Color.rgb(0x2e, 0x9e, 0x3a);
                break;
            case ONLINE_NOT_AUTHENTICATED:
                color = Color.rgb(0xe0, 0x8a, 0x00);
                break;
            case CONNECTING:
                color = Color.rgb(0x1e, 0x6f, 0xd0);
                break;
            default:
                color = Color.GRAY;
                break;
        }
        networkStatusText.setTextColor(color);
        networkStatusText.setText(networkType);
    }

    /**
     * Signal quality as three bars: HIGH fills all, AVERAGE two, LOW one.
     */
    public void showSignalQuality(UsageLevel quality) {
        int level = quality == UsageLevel.HIGH ? 3 : quality == UsageLevel.AVERAGE ? 2 : 1;
        signalBars.setLevel(level, 3);
        signalBars.setVisibility(VISIBLE);
        infoRow.setVisibility(VISIBLE);
    }
}
