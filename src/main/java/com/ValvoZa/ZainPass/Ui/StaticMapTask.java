package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.os.Handler;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Hotspot.HotspotSearchHandler;
import com.ValvoZa.ZainPass.Hotspot.HotspotUrls;

/**
 * Builds a static map image request centred on the hotspot, with the given size and zoom.
 */
final class StaticMapTask extends HotspotSearchHandler
{
  final HotspotDetailActivity activity;
  private String size;
  private String zoom;

  private StaticMapTask(HotspotDetailActivity paramHotspotDetailActivity, Context paramContext, Handler paramHandler, String paramString1, String paramString2, String paramString3, String paramString4)
  {
    super(paramContext, paramHandler);
    this.activity = paramHotspotDetailActivity;
    this.latitude = paramString1;
    this.longitude = paramString2;
    this.size = paramString3;
    this.zoom = paramString4;
  }

  /**
   * The byte argument is unused and only tells this overload apart.
   */
  StaticMapTask(HotspotDetailActivity paramHotspotDetailActivity, Context paramContext, Handler paramHandler, String paramString1, String paramString2, String paramString3, String paramString4, byte paramByte)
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
    // Size and zoom come before the coordinates in this call.
    return HotspotUrls.getGoogleStaticMapURI(this.size, this.zoom, this.latitude, this.longitude);
  }
}
