/*
 * Handles a tap on the hotspot detail call button: it reports a venue_contact analytics event
 * labelled with the hotspot's id and SSID, then opens the phone dialer.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Hotspot.HotspotCache;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.analytics.ClientTracker;

final class CallButtonClickListener implements View.OnClickListener {
  final HotspotDetailActivity activity;

   CallButtonClickListener(HotspotDetailActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View v) {
    DebugLog.debug("OM.HotspotDetailActivity", "Inside CallButtonListener");

    // The label joins id and SSID with a comma; for example, id 42 and SSID Cafe give "42,Cafe".
    String gaLabel = activity.hotspotRecord.getmID()
        + "," + activity.hotspotRecord.getmSsid();
    DebugLog.debug("OM.HotspotDetailActivity", "GAVenueContactLabel = "
        + gaLabel);
    ClientTracker.sendEvent("hotspotfinder", "venue_contact", gaLabel, 1L);

    activity.callButton.setBackgroundResource(R.drawable.btn_dwn);
    // ACTION_DIAL only fills in the dialer, so the user still places the call. The number comes
    // from HotspotCache.currentRecord, not from the activity's hotspotRecord used for the label.
    Intent intent = new Intent("android.intent.action.DIAL");
    intent.setData(Uri.parse("tel:" + HotspotCache.currentRecord
        .getmPhone()));
    activity.activityContext.startActivity(intent);
  }
}
