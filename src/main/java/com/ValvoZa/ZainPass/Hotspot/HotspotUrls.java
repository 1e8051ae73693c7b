/*
 * Builds request URLs for the hotspot server and for the Google Places, Static Maps and Street
 * View APIs by concatenating a base, a path and query parameters, and logs each result with its
 * key value masked before returning it. Server URLs get their host from getHostname and carry the
 * default hotspot API key, the encoded client ID and optional location, company and profile
 * parameters. Google URLs take their key from App.getHSFGoogleAPIKey. encodeUrl stands apart: the
 * search handlers pass a built URL through it to quote illegal characters before sending.
 */
package com.ValvoZa.ZainPass.Hotspot;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public final class HotspotUrls {

    // maps.googleapis.com/maps/api/ (https for places) and maps.google.com/maps/api/, from settings
    private static String apiBase = App.getContext().getString(R.string.server_google_maps_api_url);
    /**
     * These bases are read once, when the class is first loaded, so App.getContext must already
     * return a context at that point.
     */
    private static String placeApiBase = App.getContext().getString(R.string.server_google_places_api_url);
    private static String mapsApiBase = App.getContext().getString(R.string.server_google_static_maps_api_url);

    /**
     * An activated app (state 1) always uses the default hotspot host. Otherwise the configured
     * host is used, falling back to the default when it is null or empty. Paths are appended
     * directly with no separator, so any slash between host and path must come from this string.
     */
    private static String getHostname() {

        String hostName;

        if(ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState() == 1) {
            hostName = ConfigManager.getInstance(App.getContext()).getDefaultHotspotHostname();
        } else {
            hostName = ConfigManager.getInstance(App.getContext()).getHotspotHostname();

            if(StringUtils.isNullOrEmpty(hostName)) {
                hostName = ConfigManager.getInstance(App.getContext()).getDefaultHotspotHostname();
            }
        }

        return hostName;
    }

    /**
     * This method will mask the API key in the google URL for logging output
     */
    private static String maskQueryParam(String url, String searchToken) {

        // Keeps everything up to and including searchToken, replaces the value up to the next &
        // (or the end) with five asterisks, and keeps the rest. Example: for h?a=1&key=ABC&b=2 and
        // &key=, startLoc is 5, endLoc starts at 10 and stops on the & at 13, giving
        // h?a=1&key=*****&b=2. The token must be present, since a startLoc of -1 would make
        // substring throw; logRequestUrl checks with contains before calling.
        StringBuilder stringBuilder = new StringBuilder();
        int startLoc = url.indexOf(searchToken);
        int endLoc = startLoc + searchToken.length();

        //find the & or end of the url, whichever comes first
        while(endLoc < url.length()) {
            if(url.charAt(endLoc) == '&') {
                break;
            }

            ++endLoc;
        }

        //Construct the new token
        stringBuilder.append(url.substring(0, startLoc));
        stringBuilder.append(searchToken);
        stringBuilder.append("*****");
        stringBuilder.append(url.substring(endLoc));

        return stringBuilder.toString();
    }

    /**
     * This method will mask the API key for logging of URL request.
     */
    private static void logRequestUrl(String url) {

        String urlToLog = "";

        // Only the first occurrence of each token is masked, because maskQueryParam locates it
        // with indexOf.
        if (url.contains("&api_key=")) {
            urlToLog = maskQueryParam(url, "&api_key=");
        }

        if (url.contains("&key=")) {
            urlToLog = maskQueryParam(url, "&key=");
        }

        DebugLog.i("OM.HotspotSearchAPI", "send url request: " + urlToLog);
    }

    /**
     * Get the default api key.
     */
    private static String getDefaultApiKey() {
        return App.getContext().getResources().getString(R.string.default_hotspot_api_key);
    }

    private static String getEncodedClientId() {
        // Uses the single-argument URLEncoder.encode, which encodes with the platform default
        // charset, so a client ID containing spaces or & stays a single query value.
        return URLEncoder.encode(ApplicationPrefs.getInstance(App.getContext()).getClientID());
    }

    private static String getProfileId() {
        return ConfigManager.getInstance(App.getContext()).getProfileID();
    }

    private static String getCompanyId() {
        return ConfigManager.getInstance(App.getContext()).getCompanyID();
    }

    /**
     * Encode a raw Url into a safe Url. Returns an empty string if the Url is invalid.
     */
    public static String encodeUrl(String rawUrl) {

        String encodedUrl = "";

        try {
            // Splitting the URL into its parts and rebuilding it with the multi-argument URI
            // constructor percent-encodes characters that are illegal in each part; for example, a
            // space in the query becomes %20. Surrounding whitespace is trimmed first, and any
            // parse failure returns an empty string.
            URL url = new URL(rawUrl.trim());
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
                    url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            encodedUrl = uri.toURL().toString();
        } catch (MalformedURLException e) {
            DebugLog.e("OM.HotspotSearchAPI", "MalformedURLException in EncodeUrl: " + e.getMessage());
        } catch (URISyntaxException e) {
            DebugLog.e("OM.HotspotSearchAPI", "URISyntaxException in EncodeUrl: " + e.getMessage());
        }

        return encodedUrl;
    }

    /**
     * lat, lng, radius and keyword are appended as given, without encoding. Example: lat 1.5, lng
     * 2.5, radius 500 and keyword cafe give placeApiBase followed by
     * nearbysearch/json?location=1.5,2.5&radius=500&sensor=false&keyword=cafe&key= and then the
     * Google key.
     */
    public static String getGooglePlaceBasicURI(String lat, String lng, String radius, String keyword) {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(placeApiBase);
        stringBuilder.append("nearbysearch/json?");
        stringBuilder.append("location=").append(lat).append(",").append(lng);
        stringBuilder.append("&radius=").append(radius);
        stringBuilder.append("&sensor=false&keyword=").append(keyword);
        stringBuilder.append("&key=").append(App.getHSFGoogleAPIKey());

        logRequestUrl(stringBuilder.toString());

        return stringBuilder.toString();
    }

    /**
     * reference is appended unencoded, and the URL is logged with its key masked before it is
     * returned.
     */
    public static String getGooglePlaceDetailURI(String reference) {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(placeApiBase);
        stringBuilder.append("details/json?");
        stringBuilder.append("reference=").append(reference);
        stringBuilder.append("&sensor=false&key=").append(App.getHSFGoogleAPIKey());

        logRequestUrl(stringBuilder.toString());

        return stringBuilder.toString();
    }

    public static String getGooglePlacePhotoURI(String maxHeight, String maxWidth, String photoReference) {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(placeApiBase);
        stringBuilder.append("photo?");
        stringBuilder.append("maxheight=").append(maxHeight);
        stringBuilder.append("&maxwidth=").append(maxWidth);
        stringBuilder.append("&photoreference=").append(photoReference);
        stringBuilder.append("&sensor=false&key=").append(App.getHSFGoogleAPIKey());

        logRequestUrl(stringBuilder.toString());

        return stringBuilder.toString();
    }

    /**
     * The size parameter puts width before height, even though height is the first argument:
     * height 200 and width 400 give size=400x200. Zoom is fixed at 13 with one blue marker on the
     * centre point, and the | in the marker value is a character encodeUrl would percent-encode.
     */
    public static String getGoogleStaticMapURI(String height, String width, String lat, String lng) {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(mapsApiBase);
        stringBuilder.append("staticmap?");
        stringBuilder.append("center=").append(lat).append(",").append(lng);
        stringBuilder.append("&zoom=13");
        stringBuilder.append("&markers=color:blue|").append(lat).append(",").append(lng);
        stringBuilder.append("&size=").append(width).append("x").append(height);
        stringBuilder.append("&sensor=false&key=").append(App.getHSFGoogleAPIKey());

        logRequestUrl(stringBuilder.toString());

        return stringBuilder.toString();
    }

    /**
     * Uses apiBase rather than the Places or static-map base; size is again width x height.
     */
    public static String getGoogleStreetViewURI(String height, String width, String lat, String lng) {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(apiBase);
        stringBuilder.append("streetview?");
        stringBuilder.append("size=").append(width).append("x").append(height);
        stringBuilder.append("&location=").append(lat).append(",").append(lng);
        stringBuilder.append("&sensor=false&key=").append(App.getHSFGoogleAPIKey());

        logRequestUrl(stringBuilder.toString());

        return stringBuilder.toString();
    }

    /**
     * Only the country is URL-encoded. The result is the host, then v2/sqlt3dumpbycountry, then
     * the default hotspot API key.
     */
    public static String getHotspotDownloadURI(String country) {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(getHostname());
        stringBuilder.append("v2/sqlt3dumpbycountry?");
        stringBuilder.append("country=").append(URLEncoder.encode(country));
        stringBuilder.append("&api_key=").append(getDefaultApiKey());

        logRequestUrl(stringBuilder.toString());

        return stringBuilder.toString();
    }

    /**
     * This request is authenticated with the default hotspot API key rather than
     * App.getHSFGoogleAPIKey.
     */
    public static String getHotspotGoogleAPIKeyURI() {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(getHostname());
        stringBuilder.append("getmapkey?");
        stringBuilder.append("maptype=google");
        stringBuilder.append("&api_key=").append(getDefaultApiKey());

        logRequestUrl(stringBuilder.toString());

        return stringBuilder.toString();
    }

    /**
     * The two branches build the same prefix and differ only in appending the encoded userquery
     * when userQuery is non-null. mylat and mylng are added only when both last-known coordinates
     * exist, and cid and pid only when they are non-null. radiusMiles is a float, so a radius of 5
     * prints as miles=5.0.
     */
    public static String getNearByListingURI(String latitude, String longitude, float radiusMiles, int limit, String userQuery,
                                             Map siteTypes, String regex) {
        StringBuilder stringBuilder = new StringBuilder();

        LocationStrings locationStrings = HotspotUtils.getLastLocationStrings();
        String last_lat = locationStrings.getLat();
        String last_lng = locationStrings.getLng();

        if (userQuery != null)
        {
            stringBuilder.append(getHostname());
            stringBuilder.append("v2/getnearbyhotspots?");
            stringBuilder.append("lat=").append(latitude);
            stringBuilder.append("&lng=").append(longitude);
            stringBuilder.append("&miles=").append(radiusMiles);
            stringBuilder.append("&limit=").append(limit);
            stringBuilder.append("&api_key=").append(getDefaultApiKey());
            stringBuilder.append("&platform=Android");
            // Get client id
            stringBuilder.append("&clientID=").append(getEncodedClientId());
            stringBuilder.append("&userquery=").append(URLEncoder.encode(userQuery));
        }
        else
        {
            stringBuilder.append(getHostname());
            stringBuilder.append("v2/getnearbyhotspots?");
            stringBuilder.append("lat=").append(latitude);
            stringBuilder.append("&lng=").append(longitude);
            stringBuilder.append("&miles=").append(radiusMiles);
            stringBuilder.append("&limit=").append(limit);
            stringBuilder.append("&api_key=").append(getDefaultApiKey());
            stringBuilder.append("&platform=Android");
            // Get client id
            stringBuilder.append("&clientID=").append(getEncodedClientId());
        }

        if ((last_lat != null) && (last_lng != null))
        {
            stringBuilder.append("&mylat=").append(last_lat);
            stringBuilder.append("&mylng=").append(last_lng);
        }

        if ((siteTypes != null) && (siteTypes.size() > 0))
        {
            stringBuilder.append("&sitetype=");

            // Only entries mapped to true are added, each followed by a comma, and OTHER expands
            // to CONVENTION,MISC. Example: CAFE true, OTHER true and HOTEL false give
            // sitetype=CAFE,CONVENTION,MISC, in the map's iteration order, with the trailing comma
            // kept. A map whose entries are all false leaves sitetype empty.
            for (String siteType : (Set<String>) siteTypes.keySet())
            {
                if ((Boolean) siteTypes.get(siteType))
                {
                    if (!siteType.equalsIgnoreCase("OTHER")) {
                        stringBuilder.append(siteType).append(",");
                    } else {
                        stringBuilder.append("CONVENTION,MISC,");
                    }
                }
            }
        }

        // regex is sent only when it is non-empty, and it is URL-encoded, unlike lat and lng.
        if (!StringUtils.isNullOrEmpty(regex)) {
            stringBuilder.append("&regex=").append(URLEncoder.encode(regex));
        }

        String companyId = getCompanyId();
        String profileId = getProfileId();

        if (companyId != null) {
            stringBuilder.append("&cid=").append(companyId);
        }

        if (profileId != null) {
            stringBuilder.append("&pid=").append(profileId);
        }

        logRequestUrl(stringBuilder.toString());

        return stringBuilder.toString();
    }

    /**
     * Differs from getNearByListingURI in its path (no v2/ prefix), the added sample_percentage
     * parameter and the lack of a site-type filter. userquery is always encoded here, so userQuery
     * must be non-null.
     */
    public static String getSampledHotspotsURI(String latitude, String longitude, float radiusMiles, int limit,
                                               int samplePercentage, String userQuery) {
        StringBuilder stringBuilder = new StringBuilder();

        LocationStrings locationStrings = HotspotUtils.getLastLocationStrings();
        String last_lat = locationStrings.getLat();
        String last_lng = locationStrings.getLng();

        stringBuilder.append(getHostname());
        stringBuilder.append("getsampledhotspots?");
        stringBuilder.append("lat=").append(latitude);
        stringBuilder.append("&lng=").append(longitude);
        stringBuilder.append("&miles=").append(radiusMiles);
        stringBuilder.append("&limit=").append(limit);
        stringBuilder.append("&api_key=").append(getDefaultApiKey());
        stringBuilder.append("&sample_percentage=").append(samplePercentage);
        stringBuilder.append("&platform=Android");

        // Get client id
        stringBuilder.append("&clientID=").append(getEncodedClientId());
        stringBuilder.append("&userquery=").append(URLEncoder.encode(userQuery));

        if ((last_lat != null) && (last_lng != null))
        {
            stringBuilder.append("&mylat=").append(last_lat);
            stringBuilder.append("&mylng=").append(last_lng);
        }

        String companyId = getCompanyId();
        String profileId = getProfileId();

        if (companyId != null) {
            stringBuilder.append("&cid=").append(companyId);
        }

        if (profileId != null) {
            stringBuilder.append("&pid=").append(profileId);
        }

        logRequestUrl(stringBuilder.toString());

        return stringBuilder.toString();
    }

}
