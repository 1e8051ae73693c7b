package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back (4) dismisses the city-search progress dialog; Back and Search (84) are both consumed.
 */
final class CitySearchKeyListener implements DialogInterface.OnKeyListener {
  final CitySearchActivity activity;
  
  CitySearchKeyListener(CitySearchActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    boolean consumed = true;
    if (keyCode != 84) {
      if (keyCode == 4) {
        this.activity.dismissCitySearchingProgressDialog();
      } else {
        consumed = false;
      }
    }
    return consumed;
  }
}
