/*
 * Handles keys on the city search progress dialog. The search key is swallowed, the back key asks
 * the activity to close the progress dialog, and any other key goes on to normal handling.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CitySearchKeyListener implements DialogInterface.OnKeyListener {
  final CitySearchActivity activity;
  
  CitySearchKeyListener(CitySearchActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    boolean consumed = true;
    if (keyCode != KeyEvent.KEYCODE_SEARCH) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        this.activity.dismissCitySearchingProgressDialog();
      } else {
        consumed = false;
      }
    }
    return consumed;
  }
}
