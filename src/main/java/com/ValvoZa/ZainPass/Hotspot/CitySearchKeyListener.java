package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back (4) dismisses the city-search progress dialog; Back and Search (84) are both consumed.
 */
final class CitySearchKeyListener implements DialogInterface.OnKeyListener {
  final CitySearchActivity activity;
  
  CitySearchKeyListener(CitySearchActivity paramCitySearchActivity) {
    this.activity = paramCitySearchActivity;
  }
  
  @Override
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent) {
    boolean bool = true;
    if (paramInt != 84) {
      if (paramInt == 4) {
        this.activity.dismissCitySearchingProgressDialog();
      } else {
        bool = false;
      }
    }
    return bool;
  }
}
