/*
 * Builds a place-photo URL from a photo reference and a maximum width and height. These are passed
 * as strings and forwarded unchanged to HotspotUrls. Unlike the basic and detail place tasks, it
 * overrides neither the message type nor parseResponse, so HotspotSearchHandler's own behaviour
 * for those applies.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.os.Handler;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Hotspot.HotspotSearchHandler;
import com.ValvoZa.ZainPass.Hotspot.HotspotUrls;

final class GooglePlacePhotoTask extends HotspotSearchHandler
{
  final HotspotDetailActivity activity;
  private String maxHeight;
  private String maxWidth;
  private String photoReference;

  private GooglePlacePhotoTask(HotspotDetailActivity activity, Context context, Handler handler, String photoReference, String maxWidth, String maxHeight)
  {
    super(context, handler);
    this.activity = activity;
    this.photoReference = photoReference;
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
  }

  /**
   * The byte argument is ignored; it only selects this package-visible overload.
   */
  GooglePlacePhotoTask(HotspotDetailActivity activity, Context context, Handler handler, String photoReference, String maxWidth, String maxHeight, byte unused)
  {
    this(activity, context, handler, photoReference, maxWidth, maxHeight);
  }

  @Override
  protected final String getShowMessageString()
  {
    return this.context.getResources().getString(R.string.searching_googleplace);
  }

  @Override
  protected final String getUrlString()
  {
    return HotspotUrls.getGooglePlacePhotoURI(this.photoReference, this.maxWidth, this.maxHeight);
  }
}
