/*
 * Holds one hotspot row's child views so HotspotRecordAdapter can refill a recycled row without
 * repeating findViewById; each instance is stored as its row's tag.
 */
package com.ValvoZa.ZainPass.Ui;

import android.widget.ImageView;
import android.widget.TextView;

final class HotspotRowHolder {

    final HotspotRecordAdapter adapter;

    ImageView icon;
    TextView ssid;
    TextView distance;
    TextView siteName;
    TextView address;
    TextView addressTwo;

    HotspotRowHolder(final HotspotRecordAdapter theAdapter) {
        this.adapter = theAdapter;
    }
}
