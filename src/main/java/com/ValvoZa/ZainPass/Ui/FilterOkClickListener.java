/*
 * Handles the filter dialog's OK button. It hides the soft keyboard, passes the fragment's
 * siteTypeFilter map to the hosting activity through HotspotFilterListener, and then dismisses the
 * dialog.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class FilterOkClickListener implements View.OnClickListener {
    final HotspotFilterFragment fragment;

    FilterOkClickListener(HotspotFilterFragment fragment) {
        this.fragment = fragment;
       }
    
	
	@Override
	public final void onClick(View v) {
		DebugLog.debug("OM.HotspotFilterFragmentDialog","Inside OkButtonListener");
		// Close virtual keyboard
		InputMethodManager imm = (InputMethodManager) fragment.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);

		// Return filter to activity
		HotspotFilterListener listener = (HotspotFilterListener) fragment.getActivity();
		listener.onFinishFilterFragmentDialog(fragment.siteTypeFilter);
		fragment.dismiss();
		
	}
}
