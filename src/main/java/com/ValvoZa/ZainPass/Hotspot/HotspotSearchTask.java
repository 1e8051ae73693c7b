/*
 * Runs an offline hotspot query on a background thread, either nearby or within the city given as
 * the first argument, and publishes the capped list through HotspotCache.hotspots. The main thread
 * then closes the progress dialog and posts OFFLINE_HOTSPOT_RESULT with no payload, so the list
 * reaches the receiver only through the cache.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.os.AsyncTask;
import android.os.Handler;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.util.Collections;
import java.util.List;

final class HotspotSearchTask
    extends AsyncTask<String, Void, Void>
{
    final NearbyListingHandler hotspotListingHandler;
    Handler handler;
    
    HotspotSearchTask(final NearbyListingHandler hotspotListingHandler, final Handler handler) {
        super();
        this.hotspotListingHandler = hotspotListingHandler;
        this.handler = handler;
    }
    
    @Override
    protected final Void doInBackground(final String... array) {
        List<HotspotRecord> records;
        if (array[0] == null) {
            // No search text: list nearby hotspots sorted by distance
            records = NearbyListingHandler.queryOfflineHotspotsNearby(this.hotspotListingHandler, NearbyListingHandler.buildSiteTypeString(this.hotspotListingHandler.siteTypes), this.hotspotListingHandler.regex);
            Collections.sort(records, new DistanceComparator(this));
        }
        else {
            records = NearbyListingHandler.queryOfflineHotspotsInCity(this.hotspotListingHandler, array[0], NearbyListingHandler.buildSiteTypeString(this.hotspotListingHandler.siteTypes), this.hotspotListingHandler.regex);
        }
        // The old list is emptied even when the new query finds nothing, so an empty result leaves
        // the cache empty or null.
        if (HotspotCache.hotspots != null) {
            HotspotCache.hotspots.clear();
        }
        if (records.size() > 0) {
            // Caps the list at limit: 250 records with a limit of 100 keep the first 100, as a
            // view over records.
            HotspotCache.hotspots = records.subList(0, (records.size() <= this.hotspotListingHandler.limit) ? records.size() : this.hotspotListingHandler.limit);
        }
        return null;
    }
    
    @Override
    protected final void onPostExecute(final Void result) {
        if (this.hotspotListingHandler.progressDialog != null && this.hotspotListingHandler.progressDialog.isShowing()) {
            DebugLog.d("OM.HotspotSearchListingHandler", "Dismissing the Search Progress Bar");
            this.hotspotListingHandler.progressDialog.dismiss();
        }
        this.handler.sendEmptyMessage(HotspotEventType.OFFLINE_HOTSPOT_RESULT.ordinal());
    }
}
