package com.ValvoZa.ZainPass.Ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.ValvoZa.ZainPass.R;

/**
 * Keeps the Nearby button and the hint of the near field in step with its text.
 */
final class NearTextWatcher implements TextWatcher {
    final HotspotKeywordFragment fragment;

    NearTextWatcher(HotspotKeywordFragment fragment) {
        this.fragment = fragment;
       }

	@Override
	public void afterTextChanged(Editable s) {
		// show/hide Nearby button depending on whether the text is the default
		fragment.updateNearbyButton(s.toString());
		// A text of only spaces counts as empty here, so the mode hint is set even though the
		// spaces stay visible.
		if (s.toString().trim().length() == 0) {
			// show the hint matching online/offline mode when the text is empty
			if (fragment.isOnline) {
				fragment.nearEdit.setHint(fragment.getActivity().getString(R.string.city_search_hint));
			} else {
				fragment.nearEdit.setHint(fragment.getActivity().getString(R.string.city_only_hint));
			}
		}
			
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
