/*
 * Requests the details of one place, identified by placeId, through the shared
 * HotspotSearchHandler flow. It supplies the details URL, the same searching progress text as the
 * other place tasks, and the GP_DETAIL_RESULT message type. A parsed response replaces
 * HotspotCache.currentRecord.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.os.Handler;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Hotspot.HotspotCache;
import com.ValvoZa.ZainPass.Hotspot.HotspotEventType;
import com.ValvoZa.ZainPass.Hotspot.HotspotResponseParser;
import com.ValvoZa.ZainPass.Hotspot.HotspotSearchHandler;
import com.ValvoZa.ZainPass.Hotspot.HotspotUrls;

import org.json.JSONException;

final class GooglePlaceDetailTask extends HotspotSearchHandler
{
  final HotspotDetailActivity activity;
  private String placeId;

  private GooglePlaceDetailTask(HotspotDetailActivity activity, Context context, Handler handler, String placeId)
  {
    super(context, handler);
    this.activity = activity;
    this.placeId = placeId;
  }

  /**
   * The byte argument is ignored; it only distinguishes this package-visible overload from the
   * private constructor.
   */
  GooglePlaceDetailTask(HotspotDetailActivity activity, Context context, Handler handler, String placeId, byte unused)
  {
    this(activity, context, handler, placeId);
  }

  @Override
  protected final int getMessageType()
  {
    return HotspotEventType.GP_DETAIL_RESULT.ordinal();
  }

  @Override
  protected final String getShowMessageString()
  {
    return this.context.getResources().getString(R.string.searching_googleplace);
  }

  @Override
  protected final String getUrlString()
  {
    return HotspotUrls.getGooglePlaceDetailURI(this.placeId);
  }

  @Override
  protected final void parseResponse(String response)
  {
    try
    {
      // On JSONException, currentRecord keeps whatever it held before, which may be a record
      // stored by GooglePlaceBasicTask.
      HotspotCache.currentRecord = HotspotResponseParser.parseHotspotGPDetailResponse(this.context, response);
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
