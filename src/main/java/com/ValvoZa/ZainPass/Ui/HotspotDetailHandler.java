/*
 * Drives the hotspot detail screen's chain of asynchronous queries. Each message's what is a
 * HotspotEventType ordinal, and results are read from the shared HotspotCache statics rather than
 * from the message. A basic result starts the street view and detail queries, and a detail result
 * starts photo queries for references whose stored value is "[]". Image timeouts cancel the
 * matching download and may fall back to the next image source. Back-key and error-dialog messages
 * close the activity, and a Google API key result stores the new key.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ValvoZa.ZainPass.Hotspot.GoogleApiKeyHandler;
import com.ValvoZa.ZainPass.Hotspot.HotspotCache;
import com.ValvoZa.ZainPass.Hotspot.HotspotEventType;
import com.ValvoZa.ZainPass.Hotspot.HotspotGpRecord;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class HotspotDetailHandler extends Handler {

    final HotspotDetailActivity activity;

     /**
      * The no-argument Handler constructor binds this handler to the looper of the thread that
      * creates it, and that thread must have one.
      */
     HotspotDetailHandler(HotspotDetailActivity activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message message) {
        // Read once per message; both result branches use this snapshot of the shared current
        // record.
        HotspotGpRecord record = HotspotCache.currentRecord;
        if(message.what == HotspotEventType.GP_BASIC_RESULT.ordinal())
        {
            if(record != null && record.getmStatus() != null && record.getmStatus().equalsIgnoreCase("OK"))
            {
                // On OK, the street view and detail queries start together; setDisplay is not
                // called on this path, so the display refresh waits for the detail result message.
                HotspotDetailActivity.startStreetViewQuery(activity);
                String detailReference = record.getmDetailReference();
                HotspotDetailActivity.startDetailQuery(activity, detailReference);
            } else
            {
                DebugLog.error("OM.HotspotDetailActivity", "mHotspotGPRecord status is not OK!");
                // REQUEST_DENIED fetches a new Google API key, whose result comes back as
                // GOOGLE_API_KEY_RESULT; any other failure takes the same street view step as
                // success.
                if(record != null && record.getmStatus() != null && record.getmStatus().equalsIgnoreCase("REQUEST_DENIED"))
                {
                    //  Get the Google API Key
                    activity.detailsResult = new GoogleApiKeyHandler(activity.activityContext, activity.handler);
                    activity.detailsResult.search();
                } else
                {
                    HotspotDetailActivity.startStreetViewQuery(activity);
                }
                // setDisplay runs for both failure cases, including REQUEST_DENIED before the new
                // key arrives.
                HotspotDetailActivity.setDisplay(activity);
            }
        } else
        if(message.what == HotspotEventType.GP_DETAIL_RESULT.ordinal())
        {
            if(record != null && record.getmStatus() != null && record.getmStatus().equalsIgnoreCase("OK"))
            {
                // Collects keys whose photo value is exactly the string "[]"; for example,
                // {a="[]", b="x"} yields [a], so only a gets a photo query.
                List list = new ArrayList();
                Map map = record.getmPhotoReferenceMap();
                Iterator iterator = map.keySet().iterator();
                do
                {
                    if(!iterator.hasNext())
                        break;
                    String key = (String)iterator.next();
                    if(((String)map.get(key)).equals("[]"))
                        list.add(key);
                } while(true);
                HotspotDetailActivity.startPhotoQueries(activity, list);
            } else
            {
                DebugLog.error("OM.HotspotDetailActivity", "mHotspotRecord or mHotspotGPRecord is null!!");
            }
            // The display is refreshed whether or not the detail status was OK.
            HotspotDetailActivity.setDisplay(activity);
        } else
        if(message.what == HotspotEventType.IMAGEDOWNLOAD_TIMEOUT.ordinal())
        {
            DebugLog.error("OM.HotspotDetailActivity", "IMAGEDOWNLOAD_TIMEOUT, type is: " + message.arg1 + " (0 is photo, 1 is streetview, 2 is no streetview, 3 is static map)");
            // arg1 picks the timed-out download, as the log text above lists; other values are
            // ignored.
            if(message.arg1 == 0)
            {
                // Cancels every photo task. The pager and page indicator are hidden only when no
                // photo references exist, and only if the loop has at least one task to run.
                for(int i = 0; i < activity.photoTasks.size(); i++)
                {
                    if(activity.photoTasks != null && activity.photoTasks.get(i) != null)
                        ((ImageDownloadTask)activity.photoTasks.get(i)).cancel(true);
                    if(activity.photoReferences.size() == 0)
                    {
                        activity.photoPager.setVisibility(View.GONE);
                        activity.pageIndicator.setVisibility(View.GONE);
                    }
                }

                activity.photoProgress.setVisibility(View.GONE);
            } else
            if(message.arg1 == 1)
            {
                if(activity.streetViewLoader != null)
                    activity.streetViewLoader.cancel(true);
                // A street view timeout falls back to the static map, and a static map timeout
                // (arg1 3) in turn falls back to showEmptyStreetView.
                HotspotDetailActivity.startStaticMapQuery(activity);
            } else
            if(message.arg1 == 2)
            {
                // A no-street-view timeout only cancels its task, with no fallback.
                if(activity.noStreetViewLoader != null)
                    activity.noStreetViewLoader.cancel(true);
            } else
            if(message.arg1 == 3)
            {
                if(activity.staticMapLoader != null)
                    activity.staticMapLoader.cancel(true);
                HotspotDetailActivity.showEmptyStreetView(activity);
            }
        } else
        if(message.what == HotspotEventType.BACKKEY_PRESSED.ordinal())
        {
            // Both back-key and error-dialog OK messages simply finish the activity.
            activity.finish();
        } else
        if(message.what == HotspotEventType.ERROR_DIALOG_OK.ordinal())
        {
            activity.finish();
        } else
        if(message.what == HotspotEventType.GOOGLE_API_KEY_RESULT.ordinal())
        {
            // The key is read from HotspotCache.currentCity and stored through both App and
            // ApplicationPrefs; a null value leaves the current key unchanged.
            if(HotspotCache.currentCity != null)
            {
                String apiKey = HotspotCache.currentCity;
                App.setHSFGoogleAPIKey(apiKey);
                ApplicationPrefs.getInstance(activity.appContext).setHSFGoogleAPIKey(apiKey);
            } else
            {
                DebugLog.error("OM.HotspotDetailActivity", "GoogleAPIKey is null!");
            }
        }
    }
}
