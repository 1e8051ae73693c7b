/*
 * List screen's map button: it opens HotspotMapActivity with the list's latitude, longitude,
 * keyword and address as extras, under the same extra names that ListButtonListener sends in the
 * other direction.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Intent;
import android.view.View;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class MapButtonListener implements View.OnClickListener {
    final HotspotListActivity activity;

    MapButtonListener(final HotspotListActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
    public final void onClick(View v) {
        DebugLog.debug("OM.HotspotListActivity", "Inside MapButtonListener");
        Intent mapActivity = new Intent(activity.appContext,
                HotspotMapActivity.class);

        mapActivity.putExtra("latitude", activity.latitude);
        mapActivity.putExtra("longitude",
                activity.longitude);
        mapActivity.putExtra("keyword", activity.keyword);
        mapActivity.putExtra("address",
                activity.address);
        // With CLEAR_TOP, a map activity already in the task is brought forward and the activities
        // above it are finished, so switching between list and map does not keep stacking screens.
        mapActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(mapActivity);
    }
}
