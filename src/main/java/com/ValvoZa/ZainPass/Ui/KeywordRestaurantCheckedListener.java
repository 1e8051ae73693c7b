/*
 * Records each change of the restaurant toggle in the keyword fragment's siteTypeFilter map under
 * the "RESTAURANT" key, which SearchClickListener later passes to the host activity.
 */
package com.ValvoZa.ZainPass.Ui;

import android.widget.CompoundButton;

final class KeywordRestaurantCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final HotspotKeywordFragment fragment;

    KeywordRestaurantCheckedListener(HotspotKeywordFragment fragment) {
        this.fragment = fragment;
    }

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			fragment.siteTypeFilter.put("RESTAURANT", true);
		} else {
			fragment.siteTypeFilter.put("RESTAURANT", false);
		}

	}

}
