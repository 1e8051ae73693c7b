/*
 * Handles the Search button: it hides the keyboard and copies the keyword and near text into the
 * fragment. It substitutes the default near text when the near text is blank, passes the map,
 * keyword and location to the host activity, and then dismisses the dialog.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class SearchClickListener implements View.OnClickListener {
    final HotspotKeywordFragment fragment;
	
	SearchClickListener (HotspotKeywordFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v) {
		DebugLog.debug("OM.HotspotKeywordFragmentDialog","Inside SearchButtonListener");

		// Close virtual keyboard
		InputMethodManager imm = (InputMethodManager) fragment.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null) {
			imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
		}
		// Return input text to activity
		fragment.keyword = fragment.keywordEdit.getText()
				.toString();
		fragment.nearLocation = fragment.nearEdit.getText().toString();
		// The cast throws ClassCastException unless the host activity implements
		// HotspotKeywordListener.
		HotspotKeywordListener listener = (HotspotKeywordListener) fragment.getActivity();
		// Whitespace-only input counts as empty; for example, "   " trims to length 0 and becomes
		// the default text. The keyword, by contrast, is passed exactly as typed, even when it is
		// empty.
		if ((fragment.nearLocation.trim()).length() == 0) {
			// fall back to the default near text when empty
			fragment.nearLocation = fragment.getActivity().getString(
					R.string.near_default);
			fragment.nearEdit.setText(fragment.nearLocation);
		}
		listener.onFinishKeywordFragmentDialog(fragment.siteTypeFilter,
				fragment.keyword, fragment.nearLocation);
		fragment.dismiss();
	}

}
