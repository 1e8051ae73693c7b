/*
 * Builds a static map URL for a coordinate at a given size and zoom through the shared
 * HotspotSearchHandler flow, using the place-search progress text. It overrides neither the
 * message type nor response parsing.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.os.Handler;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Hotspot.HotspotSearchHandler;
import com.ValvoZa.ZainPass.Hotspot.HotspotUrls;

final class StaticMapTask extends HotspotSearchHandler
{
  final HotspotDetailActivity activity;
  private String size;
  private String zoom;

  private StaticMapTask(HotspotDetailActivity activity, Context context, Handler handler, String latitude, String longitude, String size, String zoom)
  {
    super(context, handler);
    this.activity = activity;
    this.latitude = latitude;
    this.longitude = longitude;
    this.size = size;
    this.zoom = zoom;
  }

  StaticMapTask(HotspotDetailActivity activity, Context context, Handler handler, String latitude, String longitude, String size, String zoom, byte unused)
  {
    this(activity, context, handler, latitude, longitude, size, zoom);
  }

  @Override
  protected final String getShowMessageString()
  {
    return this.context.getResources().getString(R.string.searching_googleplace);
  }

  @Override
  protected final String getUrlString()
  {
    // HotspotUrls takes size and zoom before the coordinates, which is the reverse of the
    // constructor's order.
    return HotspotUrls.getGoogleStaticMapURI(this.size, this.zoom, this.latitude, this.longitude);
  }
}
