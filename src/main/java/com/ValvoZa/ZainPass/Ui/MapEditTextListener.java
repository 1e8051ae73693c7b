/*
 * Click handler for the map screen's search field: it hides the soft keyboard using the focused
 * view's window token, then opens the map activity's keyword dialog.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class MapEditTextListener implements View.OnClickListener {
    final HotspotMapActivity activity;

    MapEditTextListener(final HotspotMapActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
    public final void onClick(View v) {
        DebugLog.debug("OM.HotspotMapActivity", "Inside EditText Listener");

        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from getCurrentFocus(), so this step depends on some view holding focus
        // when the field is tapped.
        imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        activity.showKeywordDialog();

    }
}
