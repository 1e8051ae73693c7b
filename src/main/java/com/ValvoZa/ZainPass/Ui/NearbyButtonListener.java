/*
 * Resets the list screen to a nearby search. It hides the list and clears the city, the shared
 * hotspot cache and the keyword. It then sets the search text to the near_default string, hides
 * the keyboard if a view has focus, and asks the activity to detect the current location.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ValvoZa.ZainPass.Hotspot.HotspotCache;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class NearbyButtonListener implements View.OnClickListener {
    final HotspotListActivity activity;

    NearbyButtonListener(final HotspotListActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
    public final void onClick(View v) {
        DebugLog.debug("OM.HotspotListActivity",
                "Inside NearbyButtonListener");

        activity.hotspotList.setVisibility(View.GONE);
        // The city and the cached records are cleared before updateHotspotList, so the list
        // redraws empty and earlier results are not shown while the location is found.
        activity.city = null;
        if( HotspotCache.hotspots != null)
            HotspotCache.hotspots.clear();
        activity.updateHotspotList();
        HotspotListActivity.clearKeyword(activity);
        // address is set before updateSearchText so the search field shows the default nearby
        // text.
        activity.address = activity.getResources().getString(
                R.string.near_default);
        activity.updateSearchText(); // change the text on search field

        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() returns null when no view has focus.
        View focused = activity.getCurrentFocus();
        if (focused != null)
            imm.hideSoftInputFromWindow(focused
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        activity.detectCurrentLocation();
    }
}
