/*
 * Click handler for the list screen's search field: it hides the soft keyboard through the input
 * method service, then opens the activity's static keyword dialog.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class EditTextListener implements View.OnClickListener {
    final HotspotListActivity activity;

    EditTextListener(final HotspotListActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
    public final void onClick(View v) {
        DebugLog.debug("OM.HotspotListActivity", "Inside EditText Listener");

        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from getCurrentFocus(), so this step depends on some view holding
        // focus when the field is tapped.
        imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        HotspotListActivity.showKeywordDialog(activity);

    }
}
