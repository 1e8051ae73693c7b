package com.ValvoZa.ZainPass.Hotspot;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the JSON answers of the hotspot server and of the Google Places API.
 * <ul>
 * <li>v2/getnearbyhotspots and getsampledhotspots: {"hotspots":[{"ID", "SSID", "SiteName",
 * "Latitude", "Longitude", "SiteAddress", "City", "State", "Country", "SiteType", "MapSearchName",
 * "Distance" (miles, optional)}]}, the columns of the offline database plus the site id.</li>
 * <li>getmapkey: {"key":"..."}.</li>
 * <li>Places nearbysearch / details: Google's documented format (status, results/result,
 * reference, opening_hours, formatted_phone_number, website, photos).</li>
 * </ul>
 */
public final class HotspotResponseParser
{
    private static final String TAG = "OM.HotspotResponseParser";

    private HotspotResponseParser()
    {
    }

    public static List<HotspotRecord> parseHotspotListingResponse(Context context, String response) throws JSONException
    {
        List<HotspotRecord> list = new ArrayList<HotspotRecord>();
        JSONArray hotspots = new JSONObject(response).optJSONArray("hotspots");
        for (int i = 0; hotspots != null && i < hotspots.length(); i++)
        {
            JSONObject item = hotspots.getJSONObject(i);
            HotspotRecord record = new HotspotRecord();
            record.setmID(item.optString("ID", null));
            record.setmSsid(item.optString("SSID", null));
            record.setmSiteName(item.optString("SiteName", null));
            record.setmLatitude(item.optDouble("Latitude", 0));
            record.setmLongitude(item.optDouble("Longitude", 0));
            record.setmSiteAddress(item.optString("SiteAddress", null));
            record.setmCity(item.optString("City", null));
            record.setmState(item.optString("State", null));
            record.setmCountry(item.optString("Country", null));
            record.setmSiteType(item.optString("SiteType", null));
            record.setmMapSearchName(item.optString("MapSearchName", null));
            record.setmDistance(item.optDouble("Distance", -1));
            // directory hotspots get the filled icon, others the outline one
            record.setmImageResource(HotspotUtils.getImageResource(context, record.getmSiteType(),
                    HotspotUtils.isSsidInDirectories(record.getmSsid())));
            list.add(record);
        }
        DebugLog.d(TAG, "hotspots parsed: " + list.size());
        return list;
    }

    public static String parseHotspotGoogleAPIKeyResponse(Context context, String response) throws JSONException
    {
        return new JSONObject(response).getString("key");
    }

    /**
     * Keeps the status and, from the first result, the detail reference and the open-now flag.
     */
    public static HotspotGpRecord parseHotspotGPBasicResponse(Context context, String response) throws JSONException
    {
        JSONObject root = new JSONObject(response);
        HotspotGpRecord record = new HotspotGpRecord();
        record.setmStatus(root.optString("status", null));
        JSONArray results = root.optJSONArray("results");
        if (results != null && results.length() > 0)
        {
            JSONObject place = results.getJSONObject(0);
            record.setmDetailReference(place.optString("reference", null));
            parseOpeningHours(record, place.optJSONObject("opening_hours"));
        }
        return record;
    }

    /**
     * Fills address, phone, website, opening hours (keyed by day, 0 = Sunday) and photos (photo
     * reference mapped to its html_attributions text, "[]" when there are none).
     */
    public static HotspotGpRecord parseHotspotGPDetailResponse(Context context, String response) throws JSONException
    {
        JSONObject root = new JSONObject(response);
        HotspotGpRecord record = new HotspotGpRecord();
        record.setmStatus(root.optString("status", null));
        JSONObject place = root.optJSONObject("result");
        if (place != null)
        {
            record.setmFormattedAddress(place.optString("formatted_address", null));
            record.setmPhone(place.optString("formatted_phone_number", null));
            record.setmWebsite(place.optString("website", null));
            parseOpeningHours(record, place.optJSONObject("opening_hours"));
            JSONArray photos = place.optJSONArray("photos");
            Map photoMap = new HashMap();
            for (int i = 0; photos != null && i < photos.length(); i++)
            {
                JSONObject photo = photos.getJSONObject(i);
                JSONArray attributions = photo.optJSONArray("html_attributions");
                photoMap.put(photo.getString("photo_reference"), attributions != null ? attributions.toString() : "[]");
            }
            record.setmPhotoReferenceMap(photoMap);
        }
        return record;
    }

    private static void parseOpeningHours(HotspotGpRecord record, JSONObject hours) throws JSONException
    {
        if (hours == null)
        {
            return;
        }
        if (hours.has("open_now"))
        {
            record.setmIsOpenNow(String.valueOf(hours.getBoolean("open_now")));
        }
        JSONArray periods = hours.optJSONArray("periods");
        Map openHours = new HashMap();
        for (int i = 0; periods != null && i < periods.length(); i++)
        {
            JSONObject period = periods.getJSONObject(i);
            JSONObject open = period.getJSONObject("open");
            JSONObject close = period.optJSONObject("close");
            OpenHoursEntry entry = new OpenHoursEntry(record);
            entry.openTime = open.optString("time", null);
            entry.closeTime = (close != null) ? close.optString("time", null) : null;
            openHours.put(String.valueOf(open.getInt("day")), entry);
        }
        record.setmOpenHoursMap(openHours);
    }
}
