/*
 * Records each change of the airport toggle in the keyword fragment's siteTypeFilter map under the
 * "AIRPORT" key, which SearchClickListener later passes to the host activity.
 */
package com.ValvoZa.ZainPass.Ui;

import android.widget.CompoundButton;

final class KeywordAirportCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final HotspotKeywordFragment fragment;

    KeywordAirportCheckedListener(HotspotKeywordFragment fragment) {
        this.fragment = fragment;
    }
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			fragment.siteTypeFilter.put("AIRPORT", true);
		} else {
			fragment.siteTypeFilter.put("AIRPORT", false);
		}

	}

}
