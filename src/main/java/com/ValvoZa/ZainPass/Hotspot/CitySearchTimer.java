package com.ValvoZa.ZainPass.Hotspot;

import android.os.CountDownTimer;

/**
 * When the countdown finishes, it shows the no-city-found dialog; ticks do nothing.
 */
final class CitySearchTimer extends CountDownTimer {
  final CitySearchActivity activity;
  
  public CitySearchTimer(CitySearchActivity paramCitySearchActivity, long paramLong1, long paramLong2) {
    super(paramLong1, paramLong2);
    this.activity = paramCitySearchActivity;
  }
  
  @Override
  public final void onFinish() {
    this.activity.displayNoCityFoundDialog();
  }
  
  @Override
  public final void onTick(long paramLong) {}
}
