/*
 * Records each change of the other toggle in the keyword fragment's siteTypeFilter map under the
 * "OTHER" key, which SearchClickListener later passes to the host activity.
 */
package com.ValvoZa.ZainPass.Ui;

import android.widget.CompoundButton;

final class KeywordOtherCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final HotspotKeywordFragment fragment;

    KeywordOtherCheckedListener(HotspotKeywordFragment fragment) {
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
