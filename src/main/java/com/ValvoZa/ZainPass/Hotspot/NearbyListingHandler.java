package com.ValvoZa.ZainPass.Hotspot;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.storage.WifiNetworkHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Handler which searches nearby hotspots online or in the offline database
 * and parses the result into hotspot listings.
 */
public class NearbyListingHandler extends HotspotSearchHandler {
    protected String userQuery = null;
    /**
     * Radius of region for hotspot search in units of miles.
     */
    protected float radiusMiles = 0;
    protected int limit = 0;
    protected Map siteTypes = null;
    protected String regex;

    /**
     * Creates the nearby listing handler.
     *
     * @param context Application Activity context
     * @param uiHandler Handler to UI thread to receive UI message e.g. display result list
     */
    public NearbyListingHandler(Context context, Handler uiHandler) {
        super(context, uiHandler);
    }

    /**
     * Creates the nearby listing handler.<br/>
     *
     * @param context Application Activity context
     * @param uiHandler Handler to UI thread to receive UI message e.g. display result list
     * @param lat latitude in string format
     * @param lng longitude in string format
     * @param radiusMiles listing nearby within radius miles
     * @param limit listing limit in search result
     * @param userQuery query string from user
     */
    public NearbyListingHandler(Context context, Handler uiHandler, String lat, String lng,
                                float radiusMiles, int limit, String userQuery) {
        this(context, uiHandler);
        this.latitude = lat;
        this.longitude = lng;
        this.radiusMiles = radiusMiles;
        this.limit = limit;
        this.userQuery = userQuery;
    }

    /**
     * Creates the nearby listing handler.<br/>
     *
     * @param context Application Activity context
     * @param uiHandler Handler which will receive UI message. getMessageType method
     *                  will return the HOTSPOT_RESULT as message type.
     * @param lat latitude in string format
     * @param lng longitude in string format
     * @param radiusMiles listing nearby within radius miles
     * @param limit listing limit in search result
     * @param userQuery query string from user
     * @param types site types mapped to whether they are selected for the search
     * @param regex regex that may be used to further filter the results
     */
    public NearbyListingHandler(Context context, Handler uiHandler, String lat, String lng,
                                float radiusMiles, int limit, String userQuery, Map types, String regex) {
        this(context, uiHandler, lat, lng, radiusMiles, limit, userQuery);
        this.siteTypes = types;
        this.regex = regex;
    }

    /**
     * Joins the selected site types with spaces; OTHER stands for CONVENTION and MISC.
     */
    static String buildSiteTypeString(Map siteTypes) {
        StringBuilder stringBuilder = new StringBuilder();
        if (siteTypes != null && siteTypes.size() > 0) {
            for (String siteType : (Set<String>) siteTypes.keySet()) {
                if ((Boolean) siteTypes.get(siteType)) {
                    if (!siteType.equalsIgnoreCase("OTHER")) {
                        stringBuilder.append(siteType).append(" ");
                    } else {
                        stringBuilder.append("CONVENTION MISC ");
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    static List queryOfflineHotspotsNearby(NearbyListingHandler handler, String siteTypeFilter, String queryFilter) {
        // The handler's latitude and longitude must be numeric strings, or a NumberFormatException
        // is thrown.
        double lat = Double.parseDouble(handler.latitude);
        double lng = Double.parseDouble(handler.longitude);
        // radius in kilometres, then converted to a latitude/longitude offset of the search box
        double radiusKm = handler.radiusMiles / 0.621371;
        // The offset is the side of a square inscribed in a circle of the given radius, at about
        // 110 km per degree. Example: 5 miles gives about 8.05 km, then 5.69 km, then a delta of
        // about 0.0517 degrees. The longitude box is not scaled by latitude.
        double delta = 1.0 / (110.0 / Math.sqrt(radiusKm * radiusKm / 2.0));
        Cursor cursor = HotspotDBWrapper.queryHotspotsByCurrentLocationFromDB(lat + delta, lng - delta, lat - delta,
                delta + lng, siteTypeFilter, queryFilter);
        List list = new ArrayList<>();
        App.ssidSet = WifiNetworkHelper.getInstance(handler.context).getSsidSet();
        int appActivatedState = ApplicationPrefs.getInstance(handler.context).getAppActivatedState();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String ssid = cursor.getString(cursor.getColumnIndex("SSID"));
                String mediaAccessType = cursor.getString(cursor.getColumnIndex("MediaAccessType"));
                // A row is skipped when it is not WIFI. In the non-activated state it is also
                // skipped when its SSID is not in the directories, because && binds tighter than
                // ||. A null MediaAccessType throws.
                if (appActivatedState != 1 && !HotspotUtils.isSsidInDirectories(ssid) || !mediaAccessType.equalsIgnoreCase("WIFI")) {
                    continue;
                }
                HotspotRecord record = new HotspotRecord();
                double recordLat = cursor.getDouble(cursor.getColumnIndex("Latitude"));
                double recordLng = cursor.getDouble(cursor.getColumnIndex("Longitude"));
                record.setmSsid(ssid);
                record.setmSiteName(cursor.getString(cursor.getColumnIndex("SiteName")));
                record.setmLatitude(recordLat);
                record.setmLongitude(recordLng);
                record.setmSiteAddress(cursor.getString(cursor.getColumnIndex("SiteAddress")));
                record.setmCity(cursor.getString(cursor.getColumnIndex("City")));
                record.setmState(cursor.getString(cursor.getColumnIndex("State")));
                record.setmCountry(cursor.getString(cursor.getColumnIndex("Country")));
                record.setmSiteType(cursor.getString(cursor.getColumnIndex("SiteType")));
                record.setmImageResource(HotspotUtils.getImageResource(handler.context, record.getmSiteType(), true));
                // Distance is only filled in here. City results carry no distance.
                record.setmDistance(HotspotUtils.calDistance(lat, lng, recordLat, recordLng));
                list.add(record);
            }
            DebugLog.d("OM.HotspotSearchListingHandler",
                    "The total number of offline hotspots nearby the current location is " + list.size());
            cursor.close();
        }
        return list;
    }

    static List queryOfflineHotspotsInCity(NearbyListingHandler handler, String city, String siteTypeFilter, String queryFilter) {
        Cursor cursor = HotspotDBWrapper.queryHotspotsByCityFromDB(city, siteTypeFilter, queryFilter);
        List list = new ArrayList<>();
        App.ssidSet = WifiNetworkHelper.getInstance(handler.context).getSsidSet();
        int appActivatedState = ApplicationPrefs.getInstance(handler.context).getAppActivatedState();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String ssid = cursor.getString(cursor.getColumnIndex("SSID"));
                String mediaAccessType = cursor.getString(cursor.getColumnIndex("MediaAccessType"));
                if (appActivatedState != 1 && !HotspotUtils.isSsidInDirectories(ssid) || !mediaAccessType.equalsIgnoreCase("WIFI")) {
                    continue;
                }
                HotspotRecord record = new HotspotRecord();
                double recordLat = cursor.getDouble(cursor.getColumnIndex("Latitude"));
                double recordLng = cursor.getDouble(cursor.getColumnIndex("Longitude"));
                record.setmSsid(ssid);
                record.setmSiteName(cursor.getString(cursor.getColumnIndex("SiteName")));
                record.setmLatitude(recordLat);
                record.setmLongitude(recordLng);
                record.setmSiteAddress(cursor.getString(cursor.getColumnIndex("SiteAddress")));
                record.setmCity(cursor.getString(cursor.getColumnIndex("City")));
                record.setmState(cursor.getString(cursor.getColumnIndex("State")));
                record.setmCountry(cursor.getString(cursor.getColumnIndex("Country")));
                record.setmSiteType(cursor.getString(cursor.getColumnIndex("SiteType")));
                record.setmImageResource(HotspotUtils.getImageResource(handler.context, record.getmSiteType(), true));
                list.add(record);
            }
            DebugLog.d("OM.HotspotSearchListingHandler",
                    "The total number of offline hotspots in the city ( " + city + " ) = " + list.size());
            cursor.close();
        }
        return list;
    }

    @Override
    public int getMessageType() {
        return HotspotEventType.HOTSPOT_RESULT.ordinal();
    }

    @Override
    public String getShowMessageString() {
        return this.context.getResources().getString(R.string.searching_nearby_listing);
    }

    @Override
    public String getUrlString() {
        return HotspotUrls.getNearByListingURI(this.latitude, this.longitude,
                this.radiusMiles, this.limit, this.userQuery, this.siteTypes, regex);
    }

    @Override
    public void parseResponse(String response) {
        try
        {
            // The old list is cleared in place, so other holders of the same reference also see it
            // empty. If parsing fails, the cache is left as that cleared list.
            if (HotspotCache.hotspots != null)
            {
                HotspotCache.hotspots.clear();
            }

            HotspotCache.hotspots = HotspotResponseParser.parseHotspotListingResponse(this.context, response);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog is shown before the task starts. The search runs in HotspotSearchTask
     * with the given query instead of an HTTP request.
     */
    public void searchOfflineHotspot(String query) {
        this.showSearchingProgressDialog(context.getResources().getString(R.string.offline_mode_searching_nearby_listing));
        new HotspotSearchTask(this, uiHandler).execute(query);
    }
}
