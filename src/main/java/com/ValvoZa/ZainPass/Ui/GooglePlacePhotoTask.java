package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.os.Handler;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Hotspot.HotspotSearchHandler;
import com.ValvoZa.ZainPass.Hotspot.HotspotUrls;

/**
 * Builds the request for one place photo, limited by the given maximum width and height.
 */
final class GooglePlacePhotoTask extends HotspotSearchHandler
{
  final HotspotDetailActivity activity;
  private String maxHeight;
  private String maxWidth;
  private String photoReference;

  private GooglePlacePhotoTask(HotspotDetailActivity paramHotspotDetailActivity, Context paramContext, Handler paramHandler, String paramString1, String paramString2, String paramString3)
  {
    super(paramContext, paramHandler);
    this.activity = paramHotspotDetailActivity;
    this.photoReference = paramString1;
    this.maxWidth = paramString2;
    this.maxHeight = paramString3;
  }

  /**
   * The byte argument is ignored; the call goes straight to the private constructor.
   */
  GooglePlacePhotoTask(HotspotDetailActivity paramHotspotDetailActivity, Context paramContext, Handler paramHandler, String paramString1, String paramString2, String paramString3, byte paramByte)
  {
    this(paramHotspotDetailActivity, paramContext, paramHandler, paramString1, paramString2, paramString3);
  }

  @Override
  protected final String getShowMessageString()
  {
    // Shares the place-search progress text with the other Google lookups.
    return this.context.getResources().getString(R.string.searching_googleplace);
  }

  @Override
  protected final String getUrlString()
  {
    return HotspotUrls.getGooglePlacePhotoURI(this.photoReference, this.maxWidth, this.maxHeight);
  }
}
