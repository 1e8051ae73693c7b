/*
 * Click handler for the list screen's filter button: it hides the soft keyboard, then opens the
 * activity's static filter dialog.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class FilterButtonListener implements View.OnClickListener {
    final HotspotListActivity activity;

    FilterButtonListener(final HotspotListActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
    public final void onClick(View v) {
        DebugLog.debug("OM.HotspotListActivity",
                "Inside FilterButtonListener");

        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() may return null, so fall back to the tapped view.
        View focused = activity.getCurrentFocus();
        // Every view in the window gives the same window token, so the tapped view can stand in
        // for the focused one and the hide call still gets a valid token.
        imm.hideSoftInputFromWindow((focused != null ? focused : v)
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        HotspotListActivity.showFilterDialog(activity);

    }
}
