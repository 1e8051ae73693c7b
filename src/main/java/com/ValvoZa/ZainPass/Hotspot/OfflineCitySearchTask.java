/*
 * Looks up cities matching the search text in the offline database on a background thread, turns
 * the rows into unique display labels and stores them in a shared static cache. On the main thread
 * it then closes the searching dialog and posts OFFLINE_CITY_RESULT with a Boolean telling whether
 * any label was found. The labels themselves travel through the cache, not the message.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.Util.DebugLog;

import java.util.HashSet;

final class OfflineCitySearchTask
    extends AsyncTask<String, Void, Boolean>
{
    final CitySearchActivity activity;
    Handler handler;
    
    OfflineCitySearchTask(final CitySearchActivity activity, final Handler handler) {
        super();
        this.activity = activity;
        this.handler = handler;
    }
    
    @Override
    protected final Boolean doInBackground(final String... params) {
        final Cursor cursor = HotspotDBWrapper.queryOfflineCityFromDB(params[0]);
        final HashSet<String> set = new HashSet<String>();
        // A null cursor skips this block and leaves the set empty, which gives false.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String city = cursor.getString(cursor.getColumnIndex("City"));
                final String state = cursor.getString(cursor.getColumnIndex("State"));
                final String country = cursor.getString(cursor.getColumnIndex("Country"));
                final StringBuilder sb = new StringBuilder();
                // Labels read "City, State, Country", or "City, Country" when the state is null or
                // empty. The set drops duplicates, so two rows for the same city and state give
                // one label.
                if (!StringUtils.isNullOrEmpty(state)) {
                    sb.append(city).append(", ").append(state).append(", ").append(country);
                }
                else {
                    sb.append(city).append(", ").append(country);
                }
                set.add(sb.toString());
            }
            DebugLog.d("OM.HotspotCitySearching", "The total number of offline city seaching is " + set.size());
            cursor.close();
        }
        // The cache is replaced only when something was found, so an empty search keeps the
        // earlier labels. The labels go into HotspotCache.cityLabels.
        if (set.size() > 0) {
            if (HotspotCache.cityLabels != null) {
                HotspotCache.cityLabels.clear();
            }
            HotspotCache.cityLabels = set;
        }
        return set.size() > 0;
    }
    
    @Override
    protected final void onPostExecute(final Boolean found) {
        // The dialog is closed before the message is posted, so the handler gets the result with
        // the dialog already gone.
        this.activity.dismissCitySearchingProgressDialog();
        final Message message = Message.obtain();
        message.what = HotspotEventType.OFFLINE_CITY_RESULT.ordinal();
        message.obj = found;
        this.handler.sendMessage(message);
    }
}
