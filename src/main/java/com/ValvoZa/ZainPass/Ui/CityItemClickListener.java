/*
 * Handles a tap in the city list by storing the tapped name from the activity's cityNames array as
 * its city, then rerunning the hotspot search with a null query.
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.View;
import android.widget.AdapterView;

final class CityItemClickListener implements AdapterView.OnItemClickListener {
    final HotspotListActivity activity;

    CityItemClickListener(final HotspotListActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position,
            long id) {
        activity.city = activity.cityNames[position];
        activity.searchHotspots(null);
    }
}
