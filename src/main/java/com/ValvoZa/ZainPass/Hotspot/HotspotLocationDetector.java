/*
 * Finds the device's current position for the hotspot screens. When no provider is enabled,
 * detectCurrentLocation shows a settings dialog. Otherwise it starts a 6-second
 * LocationTimeoutTimer, attaches a LocationEventListener to the EventManager, asks the
 * LocationHelper for updates and shows a progress dialog. The first LocationEvent writes latitude
 * and longitude into this object and posts LOCATION_CHANGED to the handler. The timer, the back
 * key and the dialogs call back into the teardown methods here and write the package-private
 * fields directly.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.LocationEvent;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.LocationHelper;

public final class HotspotLocationDetector {

	Context context;
	private EventListener locationListener;
	private LocationHelper locationHelper;
	Handler handler;
	String longitude;
	String latitude;
	private Object progressDialog;
	private boolean progressDialogShowing;
	private LocationTimeoutTimer timeoutTimer;
	/**
	 * Used as both the countdown length and the tick interval.
	 */
	private final long TIMEOUT_MS = 6000L;

	/**
	 * Set true when detection starts, and cleared by LocationTimeoutTimer when it expires.
	 */
	boolean isDetecting;
	/**
	 * Set by LocationSettingsClickListener before it opens system settings;
	 * resetUserRedirectedToSettingsFlag clears it.
	 */
	boolean userRedirectedToSettings;

	public HotspotLocationDetector(Context context, Handler handler,
			LocationHelper locationHelper) {
		this(context, locationHelper);
		this.handler = handler;
	}

	/**
	 * Leaves handler null, yet the event and skip listeners post to it.
	 */
	public HotspotLocationDetector(Context context,
			LocationHelper locationHelper) {

		isDetecting = false;
		this.context = context;
		this.locationHelper = locationHelper;
	}

	public final void detectCurrentLocation() {

		// A null helper is only logged; no dialog or timer starts.
		if (locationHelper != null) {
			if (locationHelper.isAnyProviderEnabled()) {
				DebugLog.d("OM.HotspotDetectCurrentLocation",
						"startToDetectCurrentLocation()");
				// The timer starts before listening begins, so a provider that never reports still
				// ends in the retry dialog.
				timeoutTimer = new LocationTimeoutTimer(this, TIMEOUT_MS, TIMEOUT_MS);
				timeoutTimer.start();
				isDetecting = true;
				// The event listener is attached before updates are requested, so an early fix is
				// not missed.
				registerLocationListeners();
				locationHelper.registerUpdates();
				progressDialog = ProgressDialog.show(context, null, context
						.getResources().getString(
								R.string.detecting_current_location), true);
				progressDialogShowing = true;
				// search key is swallowed, back key stops the detection
				((Dialog) progressDialog)
						.setOnKeyListener(new LocationProgressKeyListener(this));
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(
						context.getResources().getString(
								R.string.gps_is_disabled))
						.setMessage(
								context.getResources().getString(
										R.string.show_location_settings))
						.setNegativeButton(
								context.getResources().getString(
										R.string.gps_skip),
								new LocationSkipClickListener(this))
						.setPositiveButton(
								context.getResources().getString(
										R.string.gps_settings_dialog_button),
								new LocationSettingsClickListener(this));
				builder.setOnKeyListener(new LocationSettingsKeyListener(this));
				Dialog alertdialog = builder.create();
				// Together with LocationSettingsKeyListener, this leaves skip and settings as the
				// only ways out of the dialog.
				alertdialog.setCanceledOnTouchOutside(false);
				alertdialog.show();
			}
		} else {
			DebugLog.i("OM.HotspotDetectCurrentLocation",
					"detectCurrentLocation(): mLocationClientManager = null.");
		}

	}

	/**
	 * The null checks make repeat calls do nothing; this also cancels and drops the timeout timer.
	 */
	public final void dismissDetectingGPSProgressBar() {

		if (progressDialog != null) {
			((Dialog) progressDialog).dismiss();
			progressDialog = null;
			progressDialogShowing = false;
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}

	}

	/**
	 * Rounds each coordinate to five decimal places: 12.3456789 becomes round(1234567.89) =
	 * 1234568, then 12.34568. With no last location both strings are null, but a LocationStrings
	 * is still returned.
	 */
	public final LocationStrings getLastLocationStrings() {

		String lat;
		String lng;

		lat = null;
		lng = null;
		Location location = locationHelper.getLastLocation();
		if (location != null) {
			lat = String.valueOf(Math.round(location.getLatitude() * 100000D)
					/ 100000D);
			lng = String.valueOf(Math.round(location.getLongitude() * 100000D)
					/ 100000D);
			DebugLog.i("OM.HotspotDetectCurrentLocation",
					"Hotspot Finder getLastLocationStrings() lat: " + lat + ", lng: " + lng);
		} else {
			DebugLog.e("OM.HotspotDetectCurrentLocation",
					"getLastLocationStrings() loc is null!");
		}

		LocationStrings locationstrings = new LocationStrings(lat, lng);

		return locationstrings;
	}

	public final String getLat() {
		return latitude;
	}

	public final String getLong() {
		return longitude;
	}

	public final boolean isCurrentLocationProgressDialogON() {
		return progressDialogShowing;
	}

	public final void registerLocationListeners() {
		// Detaching any earlier listener first keeps repeated detections from leaving several
		// listeners attached.
		unRegisterLocationListener();
		locationListener = new LocationEventListener(this, LocationEvent.class);
		EventManager.getInstance().attachListener(locationListener);
	}

	public final void resetUserRedirectedToSettingsFlag() {
		userRedirectedToSettings = false;
	}

	public final void stopListeningToLocationUpdates() {
		if (locationHelper != null) {
			locationHelper.removeUpdates();
		}
	}

	public final void unRegisterLocationListener() {
		if (locationListener != null) {
			EventManager.getInstance().detachListener(locationListener);
		}
	}

	public final boolean wasUserRedirectedToSettings() {
		return userRedirectedToSettings;
	}

}
