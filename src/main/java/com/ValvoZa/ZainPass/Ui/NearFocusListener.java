package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * On focus, clears the near field and sets a hint for the mode; on losing focus, puts the default
 * back when the field is empty.
 */
final class NearFocusListener implements View.OnFocusChangeListener {
    final HotspotKeywordFragment fragment;

    NearFocusListener(HotspotKeywordFragment fragment) {
        this.fragment = fragment;
    }

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		DebugLog.debug("OM.HotspotKeywordFragmentDialog","Inside NearEditTextFocusChangeListener");
		if (hasFocus == true) {
			// when this view gets focus, clear the text
			((TextView) v).setText("");

			if (fragment.isOnline) {
				((TextView) v).setHint(fragment.getActivity().getString(
						R.string.city_search_hint));
			} else {
				((TextView) v).setHint(fragment.getActivity().getString(
						R.string.city_only_hint));
			}
			// update nearby button for the cleared text
			fragment.updateNearbyButton("");
			// The keyboard is shown only if the input method service is available.
			InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// show virtual keyboard
				imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
			}
		} else {
			// if user did not enter anything, set back to default
			if (((TextView) v).getText().length() == 0) {
				((TextView) v).setText(fragment.getActivity().getString(
						R.string.near_default));
			}
		}

	}
}
