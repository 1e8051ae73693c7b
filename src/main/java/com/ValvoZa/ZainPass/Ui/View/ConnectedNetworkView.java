package com.ValvoZa.ZainPass.Ui.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row above the network list for the network being connected or connected: icon, name, since
 * when, and signal bars for a level of 0 to 3.
 */
public class ConnectedNetworkView extends LinearLayout {

    private final ImageView icon;
    private final TextView nameText;
    private final TextView sinceText;
    private final SignalBarsView signalBars;

    public ConnectedNetworkView(Context context) {
        this(context, null);
    }

    public ConnectedNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        icon = new ImageView(context);
        addView(icon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(12, 0, 12, 0);
        nameText = new TextView(context);
        nameText.setTextSize(18);
        sinceText = new TextView(context);
        texts.addView(nameText);
        texts.addView(sinceText);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        signalBars = new SignalBarsView(context);
        addView(signalBars);
    }

    public void setNetworkName(String name) {
        nameText.setText(name);
    }

    public void setNetworkIcon(Bitmap bitmap) {
        icon.setImageBitmap(bitmap);
    }

    public void setConnectedSince(String since) {
        sinceText.setText(since);
        sinceText.setVisibility(since == null || since.length() == 0 ? GONE : VISIBLE);
    }

    public void setSignalLevel(int level) {
        signalBars.setLevel(level + 1, 4);
    }
}
