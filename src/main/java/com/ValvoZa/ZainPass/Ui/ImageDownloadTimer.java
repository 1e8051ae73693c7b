package com.ValvoZa.ZainPass.Ui;

import android.os.CountDownTimer;
import android.os.Message;

import com.ValvoZa.ZainPass.Hotspot.HotspotEventType;

/**
 * Timeout for one image download; ticks are ignored and only the finish matters.
 */
final class ImageDownloadTimer extends CountDownTimer
{
  final HotspotDetailActivity activity;
  private int downloadType;

  public ImageDownloadTimer(HotspotDetailActivity paramHotspotDetailActivity, long paramLong1, long paramLong2, int paramInt)
  {
    super(paramLong1, paramLong2);
    this.activity = paramHotspotDetailActivity;
    this.downloadType = paramInt;
  }

  @Override
  public final void onFinish()
  {
    // On expiry, reports a timeout to the activity's handler, with arg1 saying which download ran
    // out so it can be handled separately.
    Message localMessage = this.activity.handler.obtainMessage();
    localMessage.what = HotspotEventType.IMAGEDOWNLOAD_TIMEOUT.ordinal();
    localMessage.arg1 = this.downloadType;
    this.activity.handler.sendMessage(localMessage);
  }

  @Override
  public final void onTick(long paramLong)
  {
  }
}
