/*
 * Requests the Google map key from the hotspot server and stores the parsed answer in
 * HotspotCache.currentCity. The UI handler then receives a GOOGLE_API_KEY_RESULT message through
 * the base class's HTTP callback.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;

public final class GoogleApiKeyHandler extends HotspotSearchHandler
{
    public GoogleApiKeyHandler(Context context, Handler uiHandler)
    {
        super(context, uiHandler);
    }

    @Override
    public final int getMessageType()
    {
        return HotspotEventType.GOOGLE_API_KEY_RESULT.ordinal();
    }

    @Override
    public final String getUrlString()
    {
        return HotspotUrls.getHotspotGoogleAPIKeyURI();
    }

    @Override
    public final void parseResponse(String response)
    {
        try
        {
            HotspotCache.currentCity = HotspotResponseParser.parseHotspotGoogleAPIKeyResponse(context, response);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Overrides the base search so the request goes out without a progress dialog. A JSON error in
     * parseResponse only prints a stack trace and leaves the cache unchanged.
     */
    @Override
    public final void search() {
        String url = HotspotUrls.encodeUrl(this.getUrlString());
        this.httpClient.sendHttpRequest(url, 0, null);
    }
}
