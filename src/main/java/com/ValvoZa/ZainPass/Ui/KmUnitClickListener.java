/*
 * Handles a click on the kilometre radio button. When the button ends up checked, it sets the
 * activity's isKmUnit, saves the choice in UserPref, and checks km while unchecking mi.
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.View;
import android.widget.RadioButton;

import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 *
 * click listener KM radio button
 *
 */

final class KmUnitClickListener implements View.OnClickListener {

    final HotspotListActivity activity;

    KmUnitClickListener(HotspotListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        boolean isChecked = ((RadioButton) v).isChecked();
        UserPref userPref = UserPref.getInstance(activity.getApplicationContext());
        if (isChecked) {
            activity.isKmUnit = true;
            userPref.setHotspotDistanceKMUnit(activity.isKmUnit);
            DebugLog.debug("OM.HotspotListActivity", "km radio button is clicked");
            // Setting both radios explicitly keeps exactly one unit checked.
            activity.kmRadio.setChecked(true);
            activity.miRadio.setChecked(false);

        }
        // The list is refreshed even when the click left the button unchecked.
        activity.updateHotspotList();
    }
}
