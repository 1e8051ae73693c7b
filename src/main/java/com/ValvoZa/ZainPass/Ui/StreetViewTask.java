/*
 * Builds a street view image URL for a coordinate at a given size and heading through the shared
 * HotspotSearchHandler flow, using the place-search progress text. It overrides neither the
 * message type nor response parsing.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.os.Handler;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Hotspot.HotspotSearchHandler;
import com.ValvoZa.ZainPass.Hotspot.HotspotUrls;

final class StreetViewTask extends HotspotSearchHandler
{
  final HotspotDetailActivity activity;
  private String heading;
  private String size;

  private StreetViewTask(HotspotDetailActivity activity, Context context, Handler handler, String latitude, String longitude, String size, String heading)
  {
    super(context, handler);
    this.activity = activity;
    this.latitude = latitude;
    this.longitude = longitude;
    this.size = size;
    this.heading = heading;
  }

  StreetViewTask(HotspotDetailActivity activity, Context context, Handler handler, String latitude, String longitude, String size, String heading, byte unused)
  {
    this(activity, context, handler, latitude, longitude, size, heading);
  }

  @Override
  protected final String getShowMessageString()
  {
    return this.context.getResources().getString(R.string.searching_googleplace);
  }

  @Override
  protected final String getUrlString()
  {
    // Size comes before heading here, as in the constructor, but both come ahead of the
    // coordinates.
    return HotspotUrls.getGoogleStreetViewURI(this.size, this.heading, this.latitude, this.longitude);
  }
}
