package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.os.Handler;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Hotspot.HotspotSearchHandler;
import com.ValvoZa.ZainPass.Hotspot.HotspotUrls;

/**
 * Builds a street view image request for the hotspot's coordinates, with the given image size and
 * camera heading.
 */
final class StreetViewTask extends HotspotSearchHandler
{
  final HotspotDetailActivity activity;
  private String heading;
  private String size;

  private StreetViewTask(HotspotDetailActivity paramHotspotDetailActivity, Context paramContext, Handler paramHandler, String paramString1, String paramString2, String paramString3, String paramString4)
  {
    super(paramContext, paramHandler);
    this.activity = paramHotspotDetailActivity;
    this.latitude = paramString1;
    this.longitude = paramString2;
    this.size = paramString3;
    this.heading = paramString4;
  }

  /**
   * The byte argument is unused; it only distinguishes this constructor.
   */
  StreetViewTask(HotspotDetailActivity paramHotspotDetailActivity, Context paramContext, Handler paramHandler, String paramString1, String paramString2, String paramString3, String paramString4, byte paramByte)
  {
    this(paramHotspotDetailActivity, paramContext, paramHandler, paramString1, paramString2, paramString3, paramString4);
  }

  @Override
  protected final String getShowMessageString()
  {
    return this.context.getResources().getString(R.string.searching_googleplace);
  }

  @Override
  protected final String getUrlString()
  {
    // Argument order here is size, heading, then latitude and longitude, unlike the constructor's
    // order.
    return HotspotUrls.getGoogleStreetViewURI(this.size, this.heading, this.latitude, this.longitude);
  }
}
