/*
 * Fetches basic place data near a coordinate through the shared HotspotSearchHandler flow,
 * supplying the request URL, the progress text and the result message type. The URL is built from
 * the task's latitude and longitude, a radius of 1000 and an optional keyword. A successfully
 * parsed response replaces HotspotCache.currentRecord.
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

final class GooglePlaceBasicTask extends HotspotSearchHandler
{
  final HotspotDetailActivity activity;
  private final String RADIUS_SETTING = "1000";
  private String keyword = null;

  private GooglePlaceBasicTask(HotspotDetailActivity activity, Context context, Handler handler, String latitude, String longitude, String keyword)
  {
    super(context, handler);
    this.activity = activity;
    this.latitude = latitude;
    this.longitude = longitude;
    this.keyword = keyword;
  }

  /**
   * Package-visible entry point; the trailing byte is ignored and only selects this overload over
   * the private constructor.
   */
  GooglePlaceBasicTask(HotspotDetailActivity activity, Context context, Handler handler, String latitude, String longitude, String keyword, byte unused)
  {
    this(activity, context, handler, latitude, longitude, keyword);
  }

  @Override
  protected final int getMessageType()
  {
    // The enum ordinal is used as the message code, so reordering HotspotEventType changes the
    // value the handler receives.
    return HotspotEventType.GP_BASIC_RESULT.ordinal();
  }

  @Override
  protected final String getShowMessageString()
  {
    return this.context.getResources().getString(R.string.searching_googleplace);
  }

  @Override
  protected final String getUrlString()
  {
    return HotspotUrls.getGooglePlaceBasicURI(this.latitude, this.longitude, "1000", this.keyword);
  }

  @Override
  protected final void parseResponse(String response)
  {
    try
    {
      // A JSONException is only printed and leaves currentRecord holding its previous value, so a
      // failed parse cannot be told apart from a success by looking at this method's outcome.
      HotspotCache.currentRecord = HotspotResponseParser.parseHotspotGPBasicResponse(this.context, response);
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return;
    }
  }
}
