/*
 * Shows hotspots around a location that comes from device location detection, intent extras or a
 * keyword/address dialog, and switches between online search and offline city-based search as
 * connectivity changes. onCreate builds the views (a km/mi radio group becomes the list header)
 * and registers a connection-result listener. It then either redraws with coordinates from the
 * intent or clears the shared HotspotCache and starts location detection. The dialog callbacks
 * store the filter, keyword and address, persist the filter and call refreshSearch, which picks
 * geocoding, city lookup or current-location detection. Helpers report back through the shared
 * handler, and onPause/onResume stop and restart detection and react to connectivity that changed
 * while the activity was away.
 */
package com.ValvoZa.ZainPass.Ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.LocationHelper;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.EventMgr.ConnectionResultEvent;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.Hotspot.AddressGeocoder;
import com.ValvoZa.ZainPass.Hotspot.CitySearchActivity;
import com.ValvoZa.ZainPass.Hotspot.GoogleApiKeyHandler;
import com.ValvoZa.ZainPass.Hotspot.HotspotCache;
import com.ValvoZa.ZainPass.Hotspot.HotspotLocationDetector;
import com.ValvoZa.ZainPass.Hotspot.HotspotUtils;
import com.ValvoZa.ZainPass.Hotspot.NearbyListingHandler;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.config.UserPref;

import java.util.Iterator;
import java.util.Map;

public class HotspotListActivity extends BaseActivity implements HotspotFilterListener, HotspotKeywordListener {

	/**
	 * Replaced with an empty array and bound to cityList when an offline city lookup starts in
	 * refreshSearch.
	 */
	String[] cityNames;
	Context appContext;
	Context activityContext;
	ListView cityList;
	LinearLayout listParent;
	ImageButton mapButton;
	private Button nearbyButton;
	private Button filterButton;
	private EditText cityEditText;
	private LinearLayout searchBar;
	RadioButton kmRadio;
	RadioButton miRadio;
	ListView hotspotList;
	TextView instructionText;
	ImageView satelliteImage;
	/**
	 * Created lazily by detectCurrentLocation and reused afterwards; onPause dismisses its
	 * progress bar and stops its location updates.
	 */
	HotspotLocationDetector currentLocationDetector = null;
	AddressGeocoder geocodingDetector = null;
	private NearbyListingHandler hotspotSearcher;
	private GoogleApiKeyHandler apiKeySearcher;
	/**
	 * Set in onPause only when the location progress dialog was showing, and consumed once by the
	 * next onResume to restart detection.
	 */
	private boolean restartLocationDetection = false;
	private HotspotRecordAdapter hotspotAdapter;
	/**
	 * Latitude and longitude are kept as strings; searchHotspots only starts an online search when
	 * both are non-null.
	 */
	String latitude = null;
	String longitude = null;
	boolean isKmUnit = true;
	RadioGroup unitGroup = null;
	/**
	 * Connectivity as recorded in onCreate and onPause; onResume compares it with the current
	 * state to detect a change while the activity was away.
	 */
	private boolean prevOnline;
	boolean isOnline = true;
	private LocationHelper locationService;
	/**
	 * Keeps the first onResume after onCreate out of the connectivity-changed branch, because
	 * onCreate has only just set prevOnline.
	 */
	private boolean firstResume = true;
	String googleApiKey = null;
	/**
	 * When false, onCreate removes the city text field and the filter button from the search bar.
	 */
	private boolean geocoderAvailable = false;
	CitySearchActivity citySearcher = null;
	/**
	 * A non-null city hides the unit selector and makes an offline refreshSearch search that city
	 * directly instead of looking one up; a finished keyword dialog resets it to null.
	 */
	String city = null;
	/**
	 * Key-to-Boolean toggles loaded from UserPref in onCreate and passed to every
	 * NearbyListingHandler that searchHotspots creates.
	 */
	private Map siteTypeFilter = null;
	String keyword = null;
	/**
	 * Starts as an empty string rather than null, because refreshSearch calls trim() on it
	 * directly.
	 */
	String address = "";
	private EventListener eventListener;

	/**
	 * Builds a "key:value, " fragment for each entry and keeps the trailing separator, so
	 * {wifi=true} becomes "wifi:true, ". An empty map gives "" and a null map gives null; the
	 * result is only logged.
	 */
	private static String mapToString(Map map) {
		String toggleString = null;
		if (map != null) {
			StringBuilder stringBuilder = new StringBuilder();
			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				// key:value pairs separated by commas
				String key = (String) it.next();
				stringBuilder.append(key + ":" + map.get(key) + ", ");
			}
			toggleString = stringBuilder.toString();
		}
		return toggleString;
	}

	/**
	 * This single handler is passed to every search, geocoding and detection helper that the
	 * activity creates.
	 */
	Handler handler = new HotspotListHandler(this);
	View.OnClickListener mapClickListener = new MapButtonListener(this);

	private View.OnClickListener nearbyClickListener = new NearbyButtonListener(this);

	private View.OnClickListener filterClickListener = new FilterButtonListener(this);

	private View.OnClickListener cityEditClickListener = new EditTextListener(this);


	private AdapterView.OnItemClickListener hotspotItemClickListener = new HotspotItemClickListener(this);

	private AdapterView.OnItemClickListener cityItemClickListener = new CityItemClickListener(this);

	/**
	 * Updates the hotspot list view and the search bar state
	 */
	final void updateHotspotList() {
		DebugLog.d("OM.HotspotListActivity", "updateHotspotList()");

		listParent.setBackgroundColor(getResources().getColor(R.color.hsf_bg_color));
		hotspotList.setVisibility(View.VISIBLE);
		// City results hide the km/mi selector; current-location results show it.
		if (city != null) {
			unitGroup.setVisibility(View.GONE);
		}
		else {
			unitGroup.setVisibility(View.VISIBLE);
		}
		// Connectivity is re-read on every redraw, so the search hint and the map button follow
		// the current state.
		isOnline = HotspotUtils.checkInternetConnection(appContext);
		if (isOnline) {
			cityEditText.setHint(getResources().getString(R.string.city_search_hint));
			mapButton.setVisibility(View.VISIBLE);
		}
		else {
			cityEditText.setHint(getResources().getString(R.string.city_only_hint));
			mapButton.setVisibility(View.GONE);
		}
		// The adapter is refreshed first, then the list scrolls back to the top and its rows are
		// redrawn.
		hotspotAdapter.update();
		hotspotList.smoothScrollToPosition(0);
		hotspotList.invalidateViews();
	}

	private void clearAndUpdate() {
		// The cache is static and shared, so it is emptied before the redraw rather than replaced.
		if (HotspotCache.hotspots != null) {
			HotspotCache.hotspots.clear();
		}
		updateHotspotList();
	}

	final void detectCurrentLocation() {
		// With the location service disconnected, this only logs and returns; nothing here retries
		// later.
		if (!locationService.isConnected()) {
			DebugLog.e("OM.HotspotListActivity", "Location service is not connected!");
		}
		else {
			if (currentLocationDetector == null) {
				DebugLog.d("OM.HotspotListActivity", "create a new mHotspotDetectCurrentLocation");
				currentLocationDetector = new HotspotLocationDetector(this, handler, locationService);
			}
			currentLocationDetector.detectCurrentLocation();
		}
	}

	/**
	 * Starts a hotspot search, online or offline
	 * 
	 * @param progressMessage
	 *            passed on to the search handler
	 */
	final void searchHotspots(String progressMessage) {
		// Each call creates a new NearbyListingHandler, which replaces the one that onPause and
		// onResume notify.
		isOnline = HotspotUtils.checkInternetConnection(appContext);
		hotspotSearcher =
				new NearbyListingHandler(this, handler, latitude, longitude, 20.0F, 100,
						progressMessage,
						siteTypeFilter, keyword);
		if (isOnline) {
			// Online with either coordinate null, the handler is built but no search runs.
			if (latitude != null && longitude != null) {
				DebugLog.d("OM.HotspotListActivity", "Search online HSF");
				hotspotSearcher.search();
			}
		}
		else {
			DebugLog.d("OM.HotspotListActivity", "Search offline HSF");
			if (city != null) {
				DebugLog.d("OM.HotspotListActivity", "Searched City = " + city + ", keyword = " + keyword);
			}
			else
				DebugLog.d("OM.HotspotListActivity", "Current location searching, keyword = " + keyword);
			// Offline search always runs; city is null when searching around the current location.
			hotspotSearcher.searchOfflineHotspot(city);
		}
	}

	final void detachEventListener() {
		// The field is left set here, and onDestroy clears it after detaching.
		if (eventListener != null) {
			EventManager.getInstance().detachListener(eventListener);
		}
	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Only request code 9000 with RESULT_OK reconnects the location service; every other
		// result is ignored.
		switch (requestCode) {
		case 9000:
			switch (resultCode) {
			case Activity.RESULT_OK:
				locationService.connect();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		activityContext = this;
		locationService = LocationHelper.getInstance(this);

		// Geocoder.isPresent() first appeared in Gingerbread, so the version check guards the
		// call.
		geocoderAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent();
		DebugLog.i("OM.HotspotListActivity", "mGeocoderAvailable is: " + geocoderAvailable);

		siteTypeFilter = UserPref.getInstance(appContext).getHSFSiteTypeFilter();
		setContentView(R.layout.hotspot_list);
		listParent = (LinearLayout) findViewById(R.id.listview_parent);
		mapButton = (ImageButton) findViewById(R.id.map_button_id);
		searchBar = (LinearLayout) findViewById(R.id.search_bar_id);
		filterButton = (Button) findViewById(R.id.filter_button_id);
		nearbyButton = (Button) findViewById(R.id.nearby_button_id);
		cityEditText = (EditText) findViewById(R.id.city_edittext_id);
		if (!geocoderAvailable) {
			searchBar.removeView(cityEditText);
			searchBar.removeView(filterButton);
		}
		updateSearchText();
		hotspotList = (ListView) findViewById(R.id.list);
		hotspotAdapter = new HotspotRecordAdapter(this, this);
		isKmUnit = UserPref.getInstance(getApplicationContext()).isHotspotDistanceKMUnit();
		// The unit selector is built in code and added as a list header before setAdapter, which
		// older platform versions require.
		unitGroup = new RadioGroup(this);
		unitGroup.setOrientation(RadioGroup.HORIZONTAL);
		unitGroup.setGravity(Gravity.RIGHT);
		unitGroup.setPadding(0, 10, 25, 10);
		kmRadio = new RadioButton(this);
		miRadio = new RadioButton(this);
		kmRadio.setText(getResources().getString(R.string.km));
		kmRadio.setTextColor(getResources().getColor(R.color.black));
		miRadio.setText(getResources().getString(R.string.mi));
		miRadio.setTextColor(getResources().getColor(R.color.black));
		kmRadio.setOnClickListener(new KmUnitClickListener(this));
		miRadio.setOnClickListener(new MiUnitClickListener(this));
		unitGroup.addView(kmRadio);
		unitGroup.addView(miRadio);
		if (isKmUnit)
			kmRadio.setChecked(true);
		else
			miRadio.setChecked(true);
		hotspotList.addHeaderView(unitGroup);
		hotspotList.setAdapter(hotspotAdapter);
		cityList = (ListView) findViewById(R.id.citylist);
		cityList.setOnItemClickListener(cityItemClickListener);
		mapButton.setOnClickListener(mapClickListener);
		filterButton.setOnClickListener(filterClickListener);
		updateFilterIcon();
		nearbyButton.setOnClickListener(nearbyClickListener);
		cityEditText.setOnClickListener(cityEditClickListener);
		hotspotList.setOnItemClickListener(hotspotItemClickListener);
		instructionText = (TextView) findViewById(R.id.instruction_no_gps);
		satelliteImage = (ImageView) findViewById(R.id.satellite);

		// The error dialog is shown when the readiness check fails, but onCreate continues setting
		// up regardless.
		if (!HotspotUtils.readyToGo(activityContext)) {
			final Resources res = appContext.getResources();
			final String locationServiceErrorMessage = res.getString(R.string.location_service_error_message);
			HotspotUtils.displayErrorDialog(activityContext, handler, "", locationServiceErrorMessage);
		}
		// Any listener still held is detached before a new one attaches, so this activity keeps at
		// most one registered.
		detachEventListener();
		eventListener = new LocationConnectionFailedListener(this, ConnectionResultEvent.class);
		EventManager.getInstance().attachListener(eventListener);
		isOnline = HotspotUtils.checkInternetConnection(appContext);
		prevOnline = isOnline;
		if (isOnline) {
			googleApiKey = App.getHSFGoogleAPIKey();
			// An empty key starts a lookup through GoogleApiKeyHandler, which reports back through
			// the handler.
			if (googleApiKey.length() == 0) {
				apiKeySearcher = new GoogleApiKeyHandler(this, handler);
				apiKeySearcher.search();
			}
		}

		// With extras, the coordinates, keyword and address come from the caller, and online this
		// only redraws without starting a search. Offline, or with no extras, the cache is cleared
		// and detection starts.
		final Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			latitude = extras.getString("latitude");
			longitude = extras.getString("longitude");
			keyword = extras.getString("keyword");
			address = extras.getString("address");
			if (isOnline) {
				updateHotspotList();
			}
			else {
				clearAndUpdate();
				detectCurrentLocation();
			}
		}
		else {
			clearAndUpdate();
			detectCurrentLocation();
		}
	}

	@Override
	protected void onDestroy() {
		DebugLog.d("OM.HotspotListActivity", "onDestroy()");
		detachEventListener();
		eventListener = null;
		super.onDestroy();
	}

	@Override
	public void onFinishFilterFragmentDialog(Map toggles) {
		DebugLog.d("OM.HotspotListActivity", "Toggles: " + mapToString(toggles));
		siteTypeFilter = toggles;
		UserPref.getInstance(appContext).setHSFSiteTypeFilter(siteTypeFilter);
		updateFilterIcon();
		refreshSearch();
	}

	@Override
	public void onFinishKeywordFragmentDialog(Map toggles, String srcKeyword, String srcAddress) {
		DebugLog.i("OM.HotspotListActivity", "Toggles: " + mapToString(toggles) + ", keyword: " + srcKeyword + ", location: " + srcAddress);
		// City is cleared so that an offline refresh looks up a city for the new address instead
		// of reusing the old one.
		city = null;
		siteTypeFilter = toggles;
		keyword = srcKeyword;
		address = srcAddress;
		updateSearchText();
		hotspotList.setVisibility(View.GONE);

		// The analytics label joins address and coordinates, such as "Main St,1.5,2.5"; null
		// coordinates appear as "null".
		final String loc = address + "," + latitude + "," + longitude;
		DebugLog.d("OM.HotspotListActivity", "GASearchLabel = " + loc);
		ClientTracker.sendEvent("hotspotfinder", "search", loc, 1L);
		UserPref.getInstance(appContext).setHSFSiteTypeFilter(siteTypeFilter);
		updateFilterIcon();
		refreshSearch();
	}

	@Override
	protected void onPause() {
		DebugLog.d("OM.HotspotListActivity", "onPause()");
		// Saved here so that onResume can tell whether connectivity changed while paused.
		isOnline = HotspotUtils.checkInternetConnection(appContext);
		prevOnline = isOnline;

		if (currentLocationDetector != null) {
			DebugLog.d("OM.HotspotListActivity", "mHotspotDetectCurrentLocation != null");
			// we'll restart the current location detection when the user returns later if we were in progress.
			if (currentLocationDetector.isCurrentLocationProgressDialogON()) {
				DebugLog.d("OM.HotspotListActivity", "CurrentLocation Progress Dialog is currently running. Cancelling it");
				restartLocationDetection = true;
			}
			// we're leaving, so dismiss the progress bar
			currentLocationDetector.dismissDetectingGPSProgressBar();
			currentLocationDetector.stopListeningToLocationUpdates();
			currentLocationDetector.unRegisterLocationListener();
		}
		if (hotspotSearcher != null) {
			hotspotSearcher.activityPaused();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.d("OM.HotspotListActivity", "onResume()");
		updateSearchText();
		isOnline = HotspotUtils.checkInternetConnection(appContext);
		DebugLog.i("OM.HotspotListActivity", "mIsOnline=" + isOnline);
		DebugLog.i("OM.HotspotListActivity", "mPrevIsOnline=" + prevOnline);
		// True only when the online state flipped since the last pause and this is not the first
		// resume. Then the cache is cleared, the list redrawn and detection restarted, since
		// earlier results came from the other mode.
		if ((isOnline && !prevOnline || !isOnline && prevOnline) && !firstResume) {
			if (HotspotCache.hotspots != null) {
				HotspotCache.hotspots.clear();
			}
			updateHotspotList();
			detectCurrentLocation();
		}
		else {
			// Otherwise the existing search resumes, and detection restarts once if it was
			// interrupted or the user returned from settings. In any other case the list is
			// redrawn without scrolling.
			if (hotspotSearcher != null) {
				hotspotSearcher.activityResumed();
			}
			if (restartLocationDetection) {
				DebugLog.d("OM.HotspotListActivity", "mRestartCurrentLocationDetection = true. Restarting CurrentLocation Detection in onResume()");
				restartLocationDetection = false; // reset flag
				detectCurrentLocation();
			}
			else if (currentLocationDetector != null && currentLocationDetector.wasUserRedirectedToSettings()) {
				DebugLog.d("OM.HotspotListActivity", "User was redirected to Settings. Restarting CurrentLocation Detection in onResume()");
				currentLocationDetector.resetUserRedirectedToSettingsFlag(); // reset flag
				detectCurrentLocation();
			}
			else {
				DebugLog.d("OM.HotspotListActivity", "No need to restart CurrentLocation Detection in onResume()");
				DebugLog.d("OM.HotspotListActivity", "updateHotspotListWithoutScroll()");
				hotspotAdapter.update();
				hotspotList.invalidateViews();
			}
		}
		firstResume = false;
	}

	/**
	 * Online, a usable address is geocoded, and an empty one or the default "near" text (compared
	 * ignoring case) falls back to the current location. Offline, an address with no city starts a
	 * city lookup shown in cityList, and a known city searches at once. No usable address clears
	 * the city and the cache and detects the location.
	 */
	private void refreshSearch() {
		isOnline = HotspotUtils.checkInternetConnection(appContext);
		String nearDefault = this.getResources().getString(R.string.near_default);
		if (isOnline) {
			if (address.trim().length() != 0 && !address.equalsIgnoreCase(nearDefault)) {
				geocodingDetector = new AddressGeocoder(activityContext, handler, address);
				geocodingDetector.GeocodingLoction();
			}
			else {
				detectCurrentLocation();
			}
		}
		else {
			if (address.trim().length() != 0 && !address.equalsIgnoreCase(nearDefault)) {
				if (city == null) {
					hotspotList.setVisibility(View.GONE);
					cityNames = new String[0];
					cityList.setAdapter(new ArrayAdapter<String>(activityContext, android.R.layout.simple_list_item_1, cityNames));
					cityList.setVisibility(View.VISIBLE);
					citySearcher = new CitySearchActivity(activityContext, handler, address);
					citySearcher.searchingCity();
				}
				else {
					searchHotspots(null);
				}
			}
			else {
				hotspotList.setVisibility(View.GONE);
				city = null;
				if (HotspotCache.hotspots != null) {
					HotspotCache.hotspots.clear();
				}
				updateHotspotList();
				detectCurrentLocation();
			}
		}
	}

	/**
	 * Shows keyword and address as "keyword@address", so "cafe" and "Main St" become "cafe@Main
	 * St". Either one appears alone when the other is empty, and the field is blank when both are
	 * empty. The cursor is then moved to the end of the text.
	 */
	final void updateSearchText() {
		boolean isKeywordEmpty = StringUtils.isNullOrEmpty(keyword);
		boolean isAddressEmpty = StringUtils.isNullOrEmpty(address);
		if (cityEditText.getVisibility() == View.VISIBLE) {
			if (!isKeywordEmpty && !isAddressEmpty) {
				cityEditText.setText(keyword + "@" + address);
			}
			else if (isKeywordEmpty && !isAddressEmpty) {
				cityEditText.setText(address);
			}
			else if (!isKeywordEmpty && isAddressEmpty) {
				cityEditText.setText(keyword);
			}
			else {
				cityEditText.setText("");
			}
			cityEditText.setSelection(cityEditText.getText().length());
		}
	}

	private void updateFilterIcon() {
		// Reads the persisted toggles rather than the siteTypeFilter field. Any false value turns
		// the "on" icon on; a null map or all-true values leave it off.
		boolean isFilterON = false;
		Map toggles = UserPref.getInstance(appContext).getHSFSiteTypeFilter();
		if (toggles != null) {
			Iterator it = toggles.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				if (!(Boolean) toggles.get(key)) {
					isFilterON = true;
					break;
				}
			}
		}
		if (isFilterON)
			filterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_icon_on));
		else
			filterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_icon_off));
	}

	// hides the list and shows the "no GPS" instruction
	static void showNoGpsInstruction(HotspotListActivity activity) {
		// Besides hiding the list, this also hides the unit selector and the map button and
		// switches to the no-GPS background color.
		activity.hotspotList.setVisibility(View.GONE);
		activity.unitGroup.setVisibility(View.GONE);
		activity.mapButton.setVisibility(View.GONE);
		activity.listParent.setBackgroundColor(activity.getResources().getColor(R.color.no_gps_bg_color));
		activity.instructionText.setText(R.string.instruction_no_gps);
		activity.instructionText.setVisibility(View.VISIBLE);
		activity.satelliteImage.setVisibility(View.VISIBLE);
	}

	static String clearKeyword(HotspotListActivity activity) {
		// Clears the activity's keyword and always returns null.
		activity.keyword = null;
		return null;
	}

	static void showFilterDialog(HotspotListActivity activity) {
		// Each call shows a new filter fragment under the tag "filter edit".
		FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
		HotspotFilterFragment filterDialog = new HotspotFilterFragment();
		filterDialog.setStyle(1, android.R.style.Theme_Holo_Dialog_MinWidth);
		filterDialog.show(supportFragmentManager, "filter edit");
	}

	static void showKeywordDialog(HotspotListActivity activity) {
		FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
		// Connectivity is rechecked so that the keyword dialog starts with the current address and
		// the current online state.
		activity.isOnline = HotspotUtils.checkInternetConnection(activity.appContext);
		HotspotKeywordFragment keywordDialog = HotspotKeywordFragment.newInstance(activity.address, activity.isOnline);
		keywordDialog.setStyle(1, android.R.style.Theme_Holo_Dialog_MinWidth);
		keywordDialog.show(supportFragmentManager, "keyword edit");
	}
}
