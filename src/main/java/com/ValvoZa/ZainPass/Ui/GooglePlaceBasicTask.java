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
 * Nearby search around the hotspot's coordinates, with an optional keyword; the parsed result
 * replaces HotspotCache.currentRecord.
 */
final class GooglePlaceBasicTask extends HotspotSearchHandler
{
  final HotspotDetailActivity activity;
  /**
   * Search radius sent with the request; getUrlString passes the same literal value instead of
   * this field.
   */
  private final String RADIUS_SETTING = "1000";
  private String keyword = null;

  private GooglePlaceBasicTask(HotspotDetailActivity paramHotspotDetailActivity, Context paramContext, Handler paramHandler, String paramString1, String paramString2, String paramString3)
  {
    super(paramContext, paramHandler);
    this.activity = paramHotspotDetailActivity;
    this.latitude = paramString1;
    this.longitude = paramString2;
    this.keyword = paramString3;
  }

  /**
   * The trailing byte is not used; it only gives this constructor a signature distinct from the
   * private one.
   */
  GooglePlaceBasicTask(HotspotDetailActivity paramHotspotDetailActivity, Context paramContext, Handler paramHandler, String paramString1, String paramString2, String paramString3, byte paramByte)
  {
    this(paramHotspotDetailActivity, paramContext, paramHandler, paramString1, paramString2, paramString3);
  }

  @Override
  protected final int getMessageType()
  {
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
  protected final void parseResponse(String paramString)
  {
    try
    {
      // On a parse failure the previous currentRecord is left unchanged.
      HotspotCache.currentRecord = HotspotResponseParser.parseHotspotGPBasicResponse(this.context, paramString);
      return;
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      return;
    }
  }
}
