/*
 * Looks up a free-text address with the platform Geocoder and posts the first match's latitude and
 * longitude, wrapped in a LocationStrings, to the caller's Handler under GEOCODING_RESULT.
 * GeocodingLoction checks connectivity, starts a timeout timer and a progress dialog, then queries
 * on the calling thread. On an I/O failure, displayNoGeocodingFoundDialog offers try again, which
 * reruns GeocodingLoction, or cancel. The dialog and the timer are instance state, and
 * dismissGeocodingProgressBar tears them down together.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.IOException;
import java.util.List;

public final class AddressGeocoder {
	private Context context;
	private String address;
	private Handler handler;
	/**
	 * Held as Object and cast to Dialog where it is used; it is null whenever no progress dialog
	 * is up.
	 */
	private Object progressDialog;
	private boolean progressDialogShowing;
	private TimeoutTimer timeoutTimer;
	private final long TIMEOUT_MS = 10000L;

	public AddressGeocoder(Context context, Handler handler, String address) {
		this.context = context;
		this.address = address;
		this.handler = handler;
	}

	final void displayNoGeocodingFoundDialog() {
		dismissGeocodingProgressBar();
		DebugLog.i("OM.HotspotGeocoding",
				"Enter displayNoGeocodingFoundDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setOnKeyListener(new GeocodingKeyListener(this));
		builder.setMessage(
				context.getResources().getString(
						R.string.geocoding_retry_message));
		builder.setPositiveButton(
				context.getResources().getString(R.string.try_again),
				new GeocodingRetryClickListener(this));
		builder.setNegativeButton(
				context.getResources().getString(R.string.cancel),
				new GeocodingCancelClickListener(this));
		builder.create();
		builder.show();
	}

	public final void GeocodingLoction() {

		if (!HotspotUtils.checkInternetConnection(context)) {
			HotspotUtils.showNetworkErrorDialog(context, handler, 0x3e8);
		} else {
			// The duration and the tick interval are both TIMEOUT_MS.
			timeoutTimer = new TimeoutTimer(this, TIMEOUT_MS, TIMEOUT_MS);
			timeoutTimer.start();
			DebugLog.d("OM.HotspotGeocoding",
					"show HotspotGeocodingProgressBar");
			progressDialog = ProgressDialog.show(context, null, context
					.getResources().getString(R.string.geocoding_location),
					true);
			progressDialogShowing = true;
			((Dialog) progressDialog)
					.setOnKeyListener(new KeyDismissListener(this));
			Geocoder geocoder = new Geocoder(context);
			List list = null;
			try {
				// Blocks until the Geocoder answers and asks for at most one match.
				list = geocoder.getFromLocationName(address, 1);
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
				// The list stays null here, so the result branch below is skipped and only the
				// retry dialog remains.
				displayNoGeocodingFoundDialog();
			}
			// An empty list sends no message and opens no dialog here. On success the progress
			// dialog and the timer are left running until dismissGeocodingProgressBar is called.
			if (list != null && list.size() > 0) {
				Address firstMatch = (Address) list.get(0);
				String lat = String.valueOf(firstMatch.getLatitude());
				String lng = String.valueOf(firstMatch.getLongitude());
				DebugLog.i("OM.HotspotGeocoding",
						"Hotspot: The address " + address + "'s geoPoint is: " + lat + "," + lng);
				Message message = Message.obtain();
				message.what = HotspotEventType.GEOCODING_RESULT.ordinal();
				message.obj = new LocationStrings(lat, lng);
				handler.sendMessage(message);
			}
		}

	}

	/**
	 * Each part is checked for null, so calls after the first do nothing. The retry dialog calls
	 * this before it appears.
	 */
	public final void dismissGeocodingProgressBar() {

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

	public final boolean isGeocodingProgressDialogON() {
		return progressDialogShowing;
	}

}
