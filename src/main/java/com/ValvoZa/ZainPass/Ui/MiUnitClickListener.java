/*
 * Handles a click on the mile radio button. When the button ends up checked, it clears the
 * activity's isKmUnit, saves the choice in UserPref, and checks mi while unchecking km.
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.View;
import android.widget.RadioButton;

import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 *
 * click listener of mi radio button
 *
 */
final class MiUnitClickListener implements View.OnClickListener {

    final HotspotListActivity activity;

    MiUnitClickListener(HotspotListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        boolean isChecked = ((RadioButton) v).isChecked();
        UserPref userPref = UserPref.getInstance(activity.getApplicationContext());
        if (isChecked) {
            activity.isKmUnit = false;
            userPref.setHotspotDistanceKMUnit(activity.isKmUnit);
            DebugLog.debug("OM.HotspotListActivity", "mi radio button is clicked");
            // Setting both radios explicitly keeps exactly one unit checked.
            activity.miRadio.setChecked(true);
            activity.kmRadio.setChecked(false);
        }
        // The list is refreshed even when the click left the button unchecked.
        activity.updateHotspotList();
    }
}
