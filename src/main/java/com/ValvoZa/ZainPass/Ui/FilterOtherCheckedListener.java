/*
 * Records each change of the other toggle in the filter fragment's shared siteTypeFilter map under
 * the "OTHER" key, so the map reflects the toggle when OK returns it.
 */
package com.ValvoZa.ZainPass.Ui;

import android.widget.CompoundButton;

final class FilterOtherCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final HotspotFilterFragment fragment;

    FilterOtherCheckedListener(HotspotFilterFragment fragment) {
        this.fragment = fragment;
       }
    
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			fragment.siteTypeFilter.put("OTHER", true);
		} else {
			fragment.siteTypeFilter.put("OTHER", false);
		}

	}

}
