/*
 * Host activity callback that receives the site type map when OK is pressed.
 */
package com.ValvoZa.ZainPass.Ui;

import java.util.Map;

public interface HotspotFilterListener {
    public void onFinishFilterFragmentDialog(Map siteTypeFilter);
}
