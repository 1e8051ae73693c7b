/*
 * Main-thread message dispatcher for the hotspot list screen. Detectors and searches report by
 * sending a Message whose what field is a HotspotEventType ordinal. Each branch reads or writes
 * fields on the owning HotspotListActivity and on the static HotspotCache. A branch then either
 * starts the next step (a location fix or a geocoded address leads to searchHotspots) or refreshes
 * views and shows dialogs. Results are read from HotspotCache, not from the message. The
 * exceptions are the geocoded coordinates and the offline-city flag, which arrive in msg.obj.
 * Message types that match no branch are ignored.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ValvoZa.ZainPass.Hotspot.HotspotCache;
import com.ValvoZa.ZainPass.Hotspot.HotspotDBWrapper;
import com.ValvoZa.ZainPass.Hotspot.HotspotEventType;
import com.ValvoZa.ZainPass.Hotspot.HotspotUtils;
import com.ValvoZa.ZainPass.Hotspot.LocationStrings;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;

final class HotspotListHandler extends Handler {

    final HotspotListActivity activity;

    HotspotListHandler(final HotspotListActivity theActivity) {
        this.activity = theActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // If the event is related to GPS update the location field and
        // search hotspots
        if (msg.what == HotspotEventType.LOCATION_CHANGED.ordinal()) {
            // Coordinates are copied only when a detector exists; otherwise the previous latitude
            // and longitude stay, and the nearby search below still runs with them.
            if (activity.currentLocationDetector != null) {
                activity.latitude = activity.currentLocationDetector.getLat();
                activity.longitude = activity.currentLocationDetector
                        .getLong();
            }

            // The dialog is dismissed only while it is showing, so a repeated LOCATION_CHANGED
            // message does not dismiss it again.
            if (activity.currentLocationDetector != null
                    && activity.currentLocationDetector
                    .isCurrentLocationProgressDialogON()) {
                activity.currentLocationDetector
                        .dismissDetectingGPSProgressBar();
                DebugLog.debug("OM.HotspotListActivity",
                        "dismiss HotspotDetectingGPSProgressBar");

            }

            activity.searchHotspots("nearby");

        } else if ((msg.what == HotspotEventType.HOTSPOT_RESULT.ordinal())) {

            // updateHotspotList is called whatever the result, and before the size check, so the
            // list reflects the cache even when the no-record dialog follows.
            activity.updateHotspotList();

            if (HotspotCache.hotspots != null
                    && HotspotCache.hotspots.size() > 0) {
                // The map button is enabled and given mapClickListener only when a result with at
                // least one record arrives.
                activity.mapButton.setEnabled(true);
                activity.mapButton.setOnClickListener(activity.mapClickListener);

            } else {
                // Display the no-record dialog
                HotspotUtils.displayNoRecordDialog(activity.activityContext,
                        activity.handler, "", activity.getResources().getString(
                        R.string.no_record));
            }
        } else if ((msg.what == HotspotEventType.OFFLINE_HOTSPOT_RESULT
                .ordinal())) {

            activity.updateHotspotList();
            if (HotspotCache.hotspots != null
                    && HotspotCache.hotspots.size() > 0) {
                DebugLog.debug("OM.HotspotListActivity",
                        "Offline HotspotList size is "
                                + HotspotCache.hotspots.size());
            } else {
                // An empty offline result is split by the state of the local hotspot database: an
                // empty database gives the hsf_db_empty error, otherwise the no_record dialog
                // shows that the query matched nothing.
                if (HotspotDBWrapper.isHotspotDBEmpty()) {
                    HotspotUtils.displayErrorDialog(activity.activityContext,
                            activity.handler, "", activity.getResources()
                                    .getString(R.string.hsf_db_empty));
                } else {
                    HotspotUtils.displayNoRecordDialog(
                            activity.activityContext, activity.handler, "",
                            activity.getResources().getString(
                                    R.string.no_record));
                }
            }
        } else if (msg.what == HotspotEventType.GEOCODING_RESULT.ordinal()) {
            // For this event msg.obj must be a LocationStrings; its lat and lng replace the
            // activity's coordinates before the search below uses them.
            LocationStrings latLng = (LocationStrings) msg.obj;
            activity.latitude = latLng.lat;
            activity.longitude = latLng.lng;

            if (activity.geocodingDetector
                    .isGeocodingProgressDialogON()) {
                activity.geocodingDetector.dismissGeocodingProgressBar();
                DebugLog.debug("OM.HotspotListActivity",
                        "dismiss HotspotGeocodingProgressBar");
            }
            // Here the map button is only made visible; it is enabled in the HOTSPOT_RESULT branch
            // once records exist.
            activity.mapButton.setVisibility(View.VISIBLE);
            // The search is keyed by the address text, whereas a GPS fix searches with "nearby".
            activity.searchHotspots(activity.address);
        } else if (msg.what == HotspotEventType.SKIP_PRESSED.ordinal()) {
            HotspotListActivity.showNoGpsInstruction(activity);
        } else if (msg.what == HotspotEventType.ERROR_DIALOG_OK.ordinal()) {
            activity.finish();
        } else if (msg.what == HotspotEventType.GOOGLE_API_KEY_RESULT
                .ordinal()) {
            // The key is taken from HotspotCache.currentCity and, when present, stored on the
            // activity, in App and in ApplicationPrefs; a null value leaves all three unchanged.
            if (HotspotCache.currentCity != null) {
                activity.googleApiKey = HotspotCache.currentCity;
                App.setHSFGoogleAPIKey(activity.googleApiKey);
                ApplicationPrefs.getInstance(activity.appContext)
                        .setHSFGoogleAPIKey(activity.googleApiKey);
            } else {

                DebugLog.error("OM.HotspotListActivity",
                        "GoogleAPIKey is null!");
            }
        } else if (msg.what == HotspotEventType.OFFLINE_CITY_RESULT.ordinal()) {

            // msg.obj must be a Boolean for this event; false leads to the empty-list branch.
            if (!((Boolean) msg.obj)) {
                // An empty array and a plain adapter replace any earlier city names, so the
                // visible list is blank. cityNames must match the adapter because
                // CityItemClickListener indexes it by position.
                activity.cityNames = new String[0];
                activity.cityList.setAdapter(new ArrayAdapter<String>(
                        activity.activityContext,
                        android.R.layout.simple_list_item_1, activity.cityNames));
                activity.cityList.setVisibility(View.VISIBLE);
                if (HotspotDBWrapper.isHotspotDBEmpty()) {
                    HotspotUtils.displayErrorDialog(activity.activityContext,
                            activity.handler, "", activity.getResources()
                                    .getString(R.string.hsf_db_empty));
                } else {
                    activity.citySearcher.displayNoCityFoundDialog();
                }
            } else {
                // cityLabels is logged here before the null check below; a null set is logged as
                // "null".
                DebugLog.debug("OM.HotspotListActivity", "Offline city set: "
                        + HotspotCache.cityLabels);
                if (HotspotCache.cityLabels != null) {
                    // cityNames is replaced together with the adapter, so a tapped position in
                    // CityItemClickListener indexes the same array the rows were built from.
                    activity.cityNames = HotspotCache.cityLabels
                            .toArray(new String[0]);
                    activity.cityList.setAdapter(new CityListAdapter(this, activity.activityContext, activity.cityNames));
                    activity.cityList.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
