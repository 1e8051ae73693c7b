/*
 * Counts down and, if nothing cancels it before the end, asks the activity to show its
 * no-city-found dialog. Ticks are ignored.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.os.CountDownTimer;

final class CitySearchTimer extends CountDownTimer {
  final CitySearchActivity activity;
  
  public CitySearchTimer(CitySearchActivity activity, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.activity = activity;
  }
  
  @Override
  public final void onFinish() {
    this.activity.displayNoCityFoundDialog();
  }
  
  @Override
  public final void onTick(long millisUntilFinished) {}
}
