/*
 * Clears the keyword field each time it gains focus, so a prefilled or previously typed keyword is
 * discarded when the user returns to the field; losing focus does nothing.
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.View;
import android.widget.TextView;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class KeywordFocusListener implements View.OnFocusChangeListener {

    final HotspotKeywordFragment fragment;

    KeywordFocusListener(HotspotKeywordFragment fragment) {
        this.fragment = fragment;
       }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
            // The cast requires the listener to be attached to a TextView, such as keywordEdit.
            if (hasFocus == true) {
            DebugLog.debug("OM.HotspotKeywordFragmentDialog","Inside KeywordEditTextFocusChangeListener");
            // when this view gets focus, clear the text
            ((TextView) v).setText("");
            }
    }

}
