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

/**
 * Fetches the details of one place by its id and stores the parsed record in
 * HotspotCache.currentRecord.
 */
final class GooglePlaceDetailTask extends HotspotSearchHandler
{
  final HotspotDetailActivity activity;
  private String placeId;

  private GooglePlaceDetailTask(HotspotDetailActivity paramHotspotDetailActivity, Context paramContext, Handler paramHandler, String paramString)
  {
    super(paramContext, paramHandler);
    this.activity = paramHotspotDetailActivity;
    this.placeId = paramString;
  }

  /**
   * The byte argument is ignored and only separates this signature from the private constructor.
   */
  GooglePlaceDetailTask(HotspotDetailActivity paramHotspotDetailActivity, Context paramContext, Handler paramHandler, String paramString, byte paramByte)
  {
    this(paramHotspotDetailActivity, paramContext, paramHandler, paramString);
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
  protected final void parseResponse(String paramString)
  {
    try
    {
      // When the JSON does not parse, the error is printed and currentRecord keeps its earlier
      // value.
      HotspotCache.currentRecord = HotspotResponseParser.parseHotspotGPDetailResponse(this.context, paramString);
      return;
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
  }
}
