/*
 * Keeps a store of flagged SSID and MAC pairs, each with a date, a count and optional coordinates,
 * and answers whether a network is flagged. insertRecordInDb writes a row, caches the pair in
 * fpMacMap, reports an event and listens for network-state changes. isfalsepositiveNetwork checks
 * the cache first and falls back to the database, caching any hit. When the network goes online
 * after a detection, checkFalsePositiveList starts an online check for each row with coordinates;
 * otherwise it deletes expired rows. Each call ends by re-arming a one-day alarm. getInstance
 * shares one instance, and initialize must run before anything touches dbHelper or dateFormat.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.LocationEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;
import com.ValvoZa.ZainPass.Ui.NotificationReceiver;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.storage.FalsePositiveNetworkHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class FalsePositiveHandler {
	Context context;
	private Cursor cursor;
	private String deletionDate;

	SimpleDateFormat dateFormat;

	private String insertedLocation;
	protected FalsePositiveNetworkHelper dbHelper;
	/**
	 * Count stored with a row when both coordinates are known; DEFAULT_RETRY_LIMIT is stored
	 * instead when either is null.
	 */
	public static int MAX_FALSE_POSITIVE_RETRIES = 5;
	public static int DEFAULT_RETRY_LIMIT = 10;
	public static int DEFAULT_DELETE_DAYS = 30;

	/**
	 * Set by every insertRecordInDb call; while set, an ONLINE state event triggers an online
	 * checkFalsePositiveList, which clears it.
	 */
	private boolean falsePositiveDetected;

	private EventListener connectionListener;
	private EventListener locationListener;

	List scanResults = null;

	/**
	 * Passed to each OnlineCheckTask started by the online check.
	 */
	private Handler handler = new FalsePositiveHandler2(this);

	/**
	 * Caches one MAC per SSID; a later put for the same SSID replaces the earlier MAC, so another
	 * flagged MAC on that SSID is then found through the database.
	 */
	private HashMap fpMacMap = new HashMap();

	private void putFpMac(String ssid, String macAddress) {
		fpMacMap.put(ssid, macAddress);
	}

	/**
	 * Event label: SSID, profile ID, MAC, then the current latitude and longitude, which print as
	 * "null" when unset.
	 */
	private String buildEventParams(String ssid, String macAddress) {
		return ssid + ", " + ConfigManager.getInstance(context).getProfileID() + ", " + macAddress + ", " + latitude + ", " + longitude;
	}

	private static FalsePositiveHandler instance;

	String latitude;

	String longitude;

	/**
	 * Created lazily on first call; it has no context or database helper until initialize runs.
	 */
	public static FalsePositiveHandler getInstance() {
		if (instance == null) {
			instance = new FalsePositiveHandler();

		}

		return instance;

	}

	public final void checkFalsePositiveList(boolean online) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy");
		Date nowDate = new Date();
		Date deleteDate = new Date();
		Calendar cal = Calendar.getInstance();
		// Rows are read as column 1 SSID, 2 MAC, 3 a dd-MMM-yy date, 4 an integer day count, 5 and
		// 6 coordinates.
		cursor = dbHelper.getAll();
		if (cursor.moveToFirst()) {
			do {
				insertedLocation = cursor.getString(3);
				deletionDate = cursor.getString(4);
				String insertedLatitude = cursor.getString(5);
				String insertedLongitude = cursor.getString(6);

				DebugLog.d("OM.FalsePositiveHandler", "inserted location = " + insertedLatitude + insertedLongitude + "and deletion date is " + deletionDate);

				try {
					deleteDate = dateFormat.parse(insertedLocation);
					cal.setTime(deleteDate);
					// Expiry is the row's date plus the column-4 days; for example, a row dated 10
					// days ago with 7 expired 3 days ago. A count that is not an integer throws
					// NumberFormatException, which propagates past the catch below.
					cal.add(Calendar.DATE, Integer.parseInt(deletionDate));
					// Online pass: nothing is deleted; each row with both coordinates starts an
					// OnlineCheckTask for that SSID and MAC without a progress dialog.
					if (online) {
						if (insertedLatitude != null && insertedLongitude != null) {
							String ssid = cursor.getString(1);
							String macAddress = cursor.getString(2);
							new OnlineCheckTask(this, App.getContext(), handler, insertedLatitude, insertedLongitude, 1.0f, "blacklist", ssid, macAddress, insertedLocation).searchWithoutProgressDialog();
						}

						// Done on every row of an online pass, so later online events do nothing
						// until another insert re-registers the listener.
						falsePositiveDetected = false;
						unRegisterListener();
					} else {
						// Offline pass: a row is removed once now is at or past its expiry, after
						// an event with its SSID and MAC is reported.
						if (!nowDate.before(cal.getTime())) {
							ClientTracker.sendEvent("connection", "false+veRemoved", buildEventParams(cursor.getString(1), cursor.getString(2)), 1L);

							dbHelper.deleteRow(cursor.getString(1), cursor.getString(2));
						}

					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

			} while (cursor.moveToNext());

		}
		setFPUpdaterAlarm(context);

	}

	public final String getFPMacAdress(String ssid) {
		return (String) fpMacMap.get(ssid);
	}

	/**
	 * Attaches both listeners, then opens the database helper and date formatter; calling it again
	 * replaces the listeners rather than adding more.
	 */
	public final void initialize(Context context) {

		this.context = context;
		registerListeners();
		registerLocationListeners();
		dbHelper = FalsePositiveNetworkHelper.getInstance(this.context);
		dateFormat = new SimpleDateFormat("dd-MMM-yy");
	}

	public final boolean insertRecordInDb(String ssid, String macAddress) {

		Date currentDate = new Date();
		int retryLimit = MAX_FALSE_POSITIVE_RETRIES;
		String today = dateFormat.format(currentDate);
		// Both coordinates known stores MAX_FALSE_POSITIVE_RETRIES (5 by default); either missing
		// stores DEFAULT_RETRY_LIMIT (10 by default).
		String retries = Integer.toString((latitude == null || longitude == null) ? DEFAULT_RETRY_LIMIT : retryLimit);

		boolean recordInserted = false;
		// A null or empty SSID or MAC skips the database and leaves the result false.
		if (StringUtils.isNullOrEmpty(ssid) || StringUtils.isNullOrEmpty(macAddress)) {
			recordInserted = false;
		}

		else {
			if (macAddress.equals("00:00:00:00:00:00")) {
				recordInserted = false;
			} else {

				try {
					dbHelper.beginTransaction();
					recordInserted = dbHelper.insert(ssid, macAddress, today, retries, latitude, longitude);
					DebugLog.i("OM.FalsePositiveHandler", "inserted location = " + latitude + longitude);
					// setTransactionSuccessful is called only when insert reports a stored row.
					if (recordInserted) {
						dbHelper.setTransactionSuccessful();

					}

				}

				catch (Exception e) {
					dbHelper.endTransaction();
					DebugLog.e("OM.FalsePositiveHandler", e.getMessage());
				}

				dbHelper.endTransaction();

			}

		}

		// Runs even when nothing was stored: the pair is still cached, so later lookups report it
		// flagged, an event is sent and the state listener is re-attached.
		falsePositiveDetected = true;
		putFpMac(ssid, macAddress);
		ClientTracker.sendEvent("connection", "false+ve", buildEventParams(ssid, macAddress), 1L);
		registerListeners();
		return recordInserted;

	}

	public final boolean isfalsepositiveNetwork(WifiNetwork entry) {
		boolean isFalsePositive = false;
		String macAddress = null;

		// Lowercased to match the stored form; a cached match for the ssid and MAC decides the
		// result without asking the database.
		if (entry.bssid != null)
			macAddress = entry.bssid.toLowerCase();

		if (getFPMacAdress(entry.ssid) != null && getFPMacAdress(entry.ssid).equals(macAddress)) {

			isFalsePositive = true;

		} else if (dbHelper != null && dbHelper.select(entry.ssid, macAddress) != null) {
			putFpMac(entry.ssid, macAddress);

			isFalsePositive = true;

		}

		return isFalsePositive;
	}

	/**
	 * Same lookup without lowercasing, so callers pass the MAC in stored form; dbHelper must be
	 * initialized.
	 */
	public final boolean isfalsepositiveNetwork(String ssid, String macAddress) {
		boolean isFalsePositive = false;
		if (getFPMacAdress(ssid) != null && getFPMacAdress(ssid).equals(macAddress)) {

			isFalsePositive = true;

		} else if (dbHelper.select(ssid, macAddress) != null) {
			putFpMac(ssid, macAddress);
			isFalsePositive = true;

		}

		return isFalsePositive;
	}

	/**
	 * Only ONLINE acts, and only after a detection.
	 */
	public final void onConnectionInfoAvailable(NetworkStateEvent event) {
		switch (event.getState()) {

		case ONLINE:
			if (falsePositiveDetected) {
				DebugLog.i("OM.FalsePositiveHandler", "coming to online");

				checkFalsePositiveList(true);
			}

			break;
		default:

			// ignore
			break;
		}

	}

	/**
	 * Detaches the previous connection listener first, so repeated calls keep one attached.
	 */
	public final void registerListeners() {
		unRegisterListener();
		connectionListener = new ConnectionInfoListener(this, NetworkStateEvent.class);
		EventManager.getInstance().attachListener(connectionListener);
	}

	public final void registerLocationListeners() {
		unRegisterLocationListener();
		locationListener = new LocationEventListener(this, LocationEvent.class);
		EventManager.getInstance().attachListener(locationListener);
	}

	/**
	 * The same request code, intent and flag yield the same PendingIntent, so cancel drops any
	 * earlier alarm before a new one is set for one day of elapsed realtime from now;
	 * ELAPSED_REALTIME does not wake the device.
	 */
	public final void setFPUpdaterAlarm(Context context) {
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.setAction("com.ValvoZa.ZainPass.intent.FPositive");
		PendingIntent sender = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender); // cancel temporarily old alarm if present
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + DateUtils.DAY_IN_MILLIS, sender);
	}

	public final void unRegisterListener() {
		if (connectionListener != null) {
			EventManager.getInstance().detachListener(connectionListener);
		}
	}

	public final void unRegisterLocationListener() {
		if (locationListener != null) {
			EventManager.getInstance().detachListener(locationListener);
		}
	}
}
