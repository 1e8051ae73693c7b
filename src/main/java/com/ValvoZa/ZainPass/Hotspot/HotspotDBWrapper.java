/*
 * Builds SQL selections and argument arrays for hotspot queries and runs them through the content
 * resolver against HotspotUris.HOTSPOTS_URI. A query matches either a "city, [state,] country"
 * string or a latitude/longitude box, and either kind can be narrowed by space-separated site
 * types and a name substring. Both query methods pair buildSiteTypeSelection with buildSearchArgs,
 * and both are driven by splitting the same site-type string, so placeholders and arguments line
 * up. queryOfflineCityFromDB normalises capitalisation before an exact City match.
 * isHotspotDBEmpty judges the database by file size alone.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;

import java.io.File;
import java.util.Arrays;

public final class HotspotDBWrapper {

	/**
	 * The application context is captured once at class load, so App.getContext() must already
	 * return a context when this class is first touched.
	 */
	private static Context context = App.getContext();

	/**
	 * Appends one "SiteType = ?" per site type, joined by OR inside parentheses, then an optional
	 * name LIKE. For example, a count of 2 and the name "cafe" give " AND (SiteType = ? OR
	 * SiteType = ? ) AND MapSearchName LIKE ?". A count of 0 adds no site-type clause.
	 */
	private static String buildSiteTypeSelection(int siteTypeCount, String searchName) {
		StringBuffer stringbuffer = new StringBuffer();
		if (siteTypeCount > 0)
			stringbuffer.append(" AND (");
		for (int j = 0; j < siteTypeCount; j++)
			if (j == siteTypeCount - 1)
				stringbuffer.append("SiteType = ? )");
			else
				stringbuffer.append("SiteType = ? OR ");

		if (!StringUtils.isNullOrEmpty(searchName))
			stringbuffer.append(" AND MapSearchName LIKE ?");
		return stringbuffer.toString();
	}

	/**
	 * Splits on single spaces and appends the name wrapped in % wildcards, so "1 2" and "cafe"
	 * give ["1", "2", "%cafe%"]. An empty type string still splits into one empty element, which
	 * matches the single placeholder built from the same split.
	 */
	private static String[] buildSearchArgs(String siteTypes, String searchName) {
		String siteTypeArgs[] = siteTypes.split(" ");
		if (!StringUtils.isNullOrEmpty(searchName))
			return HotspotUtils.addElement(siteTypeArgs,
					"%" + searchName + "%");
		return siteTypeArgs;
	}

	public static boolean isHotspotDBEmpty() {
		File file = new File(context.getApplicationInfo().dataDir + "/databases/hotspots.db");
		// A missing file, or one of at most 102400 bytes (100 KiB), counts as empty.
		return !file.exists() || file.length() <= 102400L;
	}

	public static Cursor queryHotspotsByCityFromDB(String cityDetails, String siteTypes,
			String searchName) {
		String projection[] = {
				"SSID", "SiteName", "Latitude", "Longitude", "SiteAddress",
				"City", "State", "Country", "SiteType", "MediaAccessType"
		};
		String cityParts[];
		int partCount;
		Cursor cursor;
		StringBuffer stringbuffer;
		Uri uri;
		ContentResolver contentresolver;
		String selectionArgs[];
		// For example, "Paris, Ile-de-France, France" becomes three trimmed parts that fill City,
		// State and Country in that order.
		cityParts = cityDetails.split(",");
		for (int j = 0; j < cityParts.length; j++)
			cityParts[j] = cityParts[j].trim();

		partCount = cityParts.length;
		selectionArgs = HotspotUtils.concat(cityParts,
				buildSearchArgs(siteTypes, searchName));
		DebugLog.i("OM.HotspotDBWrapper",
				"queryHotspotsByCity selectionArgs: " + Arrays.toString(selectionArgs));
		contentresolver = context.getContentResolver();
		uri = HotspotUris.HOTSPOTS_URI;
		stringbuffer = new StringBuffer();
		// Any count other than 2 or 3 is only logged, and no city clause is added.
		if (partCount == 3)
			stringbuffer.append("City = ? AND State = ? AND Country = ? ");
		else if (partCount == 2)
			stringbuffer.append("City = ? AND Country = ? ");
		else
			DebugLog.e("OM.HotspotDBWrapper",
					"cityDetails size = " + partCount + ".This should never happen!");
		stringbuffer.append(buildSiteTypeSelection(siteTypes.split(" ").length, searchName));
		DebugLog.i("OM.HotspotDBWrapper", "queryHotspotsByCity Selection: " + stringbuffer.toString());
		cursor = contentresolver.query(uri, projection, stringbuffer.toString(), selectionArgs,
				null);
		return cursor;
	}

	/**
	 * The parameter order matches the placeholder order below, so each bound goes to its own
	 * comparison. The strict < and > leave a point lying exactly on an edge out of the result.
	 */
	public static Cursor queryHotspotsByCurrentLocationFromDB(double maxLatitude,
			double minLongitude, double minLatitude, double maxLongitude, String siteTypes,
			String searchName) {

		String projection[] = {
				"SSID", "SiteName", "Latitude", "Longitude", "SiteAddress",
				"City", "State", "Country", "SiteType", "MediaAccessType"
		};
		Cursor cursor;
		String boundsArgs[];
		String selectionArgs[];
		ContentResolver contentresolver;
		Uri uri;
		StringBuffer stringbuffer;
		boundsArgs = new String[4];
		boundsArgs[0] = String.valueOf(maxLatitude);
		boundsArgs[1] = String.valueOf(minLongitude);
		boundsArgs[2] = String.valueOf(minLatitude);
		boundsArgs[3] = String.valueOf(maxLongitude);

		selectionArgs = HotspotUtils.concat(boundsArgs, buildSearchArgs(siteTypes, searchName));
		DebugLog.i("OM.HotspotDBWrapper",
				"queryHotspotsByCurrentLocation selectionArgs:" + Arrays.toString(selectionArgs));
		contentresolver = context.getContentResolver();
		uri = HotspotUris.HOTSPOTS_URI;
		stringbuffer = new StringBuffer();
		stringbuffer
				.append("Latitude < ? AND Longitude > ? AND Latitude > ? AND Longitude < ? ");
		stringbuffer.append(buildSiteTypeSelection(siteTypes.split(" ").length, searchName));

		DebugLog.i("OM.HotspotDBWrapper",
				"HotspotsByCurrentLocation Selection: " + stringbuffer.toString());
		cursor = contentresolver.query(uri, projection, stringbuffer.toString(), selectionArgs,
				null);

		return cursor;
	}

	// create a query to return a list of cities from database.
	public static Cursor queryOfflineCityFromDB(String city) {
		Cursor cursor;

		String[] projection = { "City", "State", "Country" };
		String selectionArgs[] = new String[1];
		ContentResolver contentresolver;
		Uri uri;
		boolean wordStarted;
		int i;

		// Lowercases the text, then capitalises the first letter at the start and after
		// whitespace, a period or an apostrophe: "new YORK" becomes "New York" and "o'neil"
		// becomes "O'Neil". A hyphen does not start a new word, so "saint-denis" becomes
		// "Saint-denis".
		char chars[] = city.toLowerCase().toCharArray();
		wordStarted = false;

		// capitalize the first letter of every word
		for (i = 0; i < chars.length; i++) {
			if (!wordStarted && Character.isLetter(chars[i])) {
				chars[i] = Character.toUpperCase(chars[i]);
				wordStarted = true;
			} else if (Character.isWhitespace(chars[i]) || chars[i] == '.'
					|| chars[i] == '\'') {
				wordStarted = false;
			}
		}

		selectionArgs[0] = String.valueOf(chars);
		contentresolver = context.getContentResolver();
		uri = HotspotUris.HOTSPOTS_URI;

		// This is exact equality, so the normalised spelling has to match the stored one.
		cursor = contentresolver.query(uri, projection, "City = ?", selectionArgs,
				null);

		return cursor;
	}

	public HotspotDBWrapper() {
	}
}
