/*
 * Handles the Nearby button: it hides the soft keyboard, then resets nearLocation and the near
 * field to the default near text with the cursor at the end. Setting that text fires
 * NearTextWatcher, which hides the Nearby button again because the text matches the default.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class NearbyClickListener implements View.OnClickListener {
    final HotspotKeywordFragment fragment;
	
	NearbyClickListener (HotspotKeywordFragment fragment) {
            this.fragment = fragment;
       }
	
	@Override
	public final void onClick(View v) {
		DebugLog.debug("OM.HotspotKeywordFragmentDialog","Inside NearbyButtonListener");
		// Close virtual keyboard
		InputMethodManager imm = (InputMethodManager) fragment.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService may return null, in which case hiding the keyboard is skipped.
		if (imm != null) {
			imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
		}
		fragment.nearLocation = fragment.getActivity().getString(
				R.string.near_default);
		fragment.nearEdit.setText(fragment.nearLocation);
		fragment.nearEdit.setSelection(fragment.nearEdit.getText()
				.length());
	}
}
