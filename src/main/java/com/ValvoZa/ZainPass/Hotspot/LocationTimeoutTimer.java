/*
 * Countdown for one location detection. When it finishes, it clears the detector's detecting flag,
 * dismisses the progress dialog, stops helper updates and detaches the event listener. It then
 * shows a retry dialog whose buttons restart detection or cancel.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.app.AlertDialog;
import android.os.CountDownTimer;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class LocationTimeoutTimer extends CountDownTimer {

	final HotspotLocationDetector detector;

	@Override
	public final void onFinish() {
		detector.isDetecting = false;
		// This also cancels this finished timer and clears the detector's reference to it.
		detector.dismissDetectingGPSProgressBar();
		detector.stopListeningToLocationUpdates();
		detector.unRegisterLocationListener();

		DebugLog.i("OM.HotspotDetectCurrentLocation",
				"Current GPS Location could not be detected. Displaying retry dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(
				detector.context);
		// Back and search are consumed and outside touches are ignored, so only the two buttons
		// close the dialog.
		builder.setOnKeyListener(new LocationDialogKeyListener(detector));
		builder.setMessage(
				detector.context.getResources().getString(R.string.gps_retry_message))
				.setPositiveButton(
						detector.context.getResources().getString(R.string.try_again),
						new LocationRetryClickListener(detector))
				.setNegativeButton(
						detector.context.getResources().getString(R.string.cancel),
						new LocationCancelClickListener(detector));
		AlertDialog alertdialog = builder.create();
		alertdialog.setCanceledOnTouchOutside(false);
		alertdialog.show();
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}

	public LocationTimeoutTimer(HotspotLocationDetector detector, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.detector = detector;
	}
}
