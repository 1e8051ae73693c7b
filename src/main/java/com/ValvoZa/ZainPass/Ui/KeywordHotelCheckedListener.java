/*
 * Records each change of the hotel toggle in the keyword fragment's siteTypeFilter map under the
 * "HOTEL" key, which SearchClickListener later passes to the host activity.
 */
package com.ValvoZa.ZainPass.Ui;

import android.widget.CompoundButton;

final class KeywordHotelCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final HotspotKeywordFragment fragment;

    KeywordHotelCheckedListener(HotspotKeywordFragment fragment) {
        this.fragment = fragment;
       }
    
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			fragment.siteTypeFilter.put("HOTEL", true);
		} else {
			fragment.siteTypeFilter.put("HOTEL", false);
		}

	}

}
