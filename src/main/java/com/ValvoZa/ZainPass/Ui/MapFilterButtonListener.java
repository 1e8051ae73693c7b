/*
 * Click handler for the map screen's filter button, the map-side counterpart of
 * FilterButtonListener, calling the map activity's instance showFilterDialog instead of a static
 * one.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Hides the soft keyboard before opening the filter dialog; the call is skipped if no view has focus.
 */
final class MapFilterButtonListener implements View.OnClickListener {
    final HotspotMapActivity activity;

    MapFilterButtonListener(final HotspotMapActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
    public final void onClick(View v) {
        DebugLog.debug("OM.HotspotMapActivity", "Inside FilterButtonListener");

        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // Unlike FilterButtonListener, which falls back to the tapped view, this listener leaves
        // the keyboard alone when nothing is focused.
        if (focused != null) {
            imm.hideSoftInputFromWindow(focused
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        activity.showFilterDialog();
    }
}
