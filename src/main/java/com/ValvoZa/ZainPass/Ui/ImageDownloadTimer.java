/*
 * Countdown used as an image-download timeout on the detail screen. It ignores ticks, and when
 * time runs out it posts an IMAGEDOWNLOAD_TIMEOUT message to the activity's handler with
 * downloadType in arg1, so a single handler case can tell which image timed out. ImageDownloadTask
 * cancels the matching timer if a result arrives first.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.CountDownTimer;
import android.os.Message;

import com.ValvoZa.ZainPass.Hotspot.HotspotEventType;

final class ImageDownloadTimer extends CountDownTimer
{
  final HotspotDetailActivity activity;
  private int downloadType;

  public ImageDownloadTimer(HotspotDetailActivity activity, long millisInFuture, long countDownInterval, int downloadType)
  {
    super(millisInFuture, countDownInterval);
    this.activity = activity;
    this.downloadType = downloadType;
  }

  @Override
  public final void onFinish()
  {
    Message message = this.activity.handler.obtainMessage();
    message.what = HotspotEventType.IMAGEDOWNLOAD_TIMEOUT.ordinal();
    message.arg1 = this.downloadType;
    this.activity.handler.sendMessage(message);
  }

  @Override
  public final void onTick(long millisUntilFinished)
  {
  }
}
