/*
 * Map screen's list button: it closes any open marker popup, then opens HotspotListActivity with
 * the map's latitude, longitude, keyword and address as extras.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Intent;
import android.view.View;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class ListButtonListener implements View.OnClickListener {
    final HotspotMapActivity activity;

    ListButtonListener(final HotspotMapActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
    public final void onClick(View v) {

        DebugLog.debug("OM.HotspotMapActivity", "Inside ListButtonListener");
        // The popup is destroyed only when a record is focused, so a tap with no popup open skips
        // the call.
        if (activity.focusedRecord != null)
            activity.DetroyActivePopupView();

        Intent listActivity = new Intent(activity.appContext,
                HotspotListActivity.class);

        listActivity.putExtra("latitude",
                activity.latitude);
        listActivity.putExtra("longitude",
                activity.longitude);
        listActivity.putExtra("keyword", activity.keyword);
        listActivity.putExtra("address", activity.address);
        // If a list activity is already in the task, CLEAR_TOP brings it forward and finishes the
        // activities above it, such as this map, rather than adding a new instance.
        listActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(listActivity);
    }
}
