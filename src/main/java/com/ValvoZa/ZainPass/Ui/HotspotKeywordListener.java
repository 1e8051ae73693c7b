/*
 * Host activity callback for the search dialog's filter, keyword and location.
 */
package com.ValvoZa.ZainPass.Ui;

import java.util.Map;

public interface HotspotKeywordListener {
    public void onFinishKeywordFragmentDialog(Map siteTypeFilter,
            String keyword, String nearLocation);
}
