/*
 * Shows hotspots as markers on a Google Map and lets the user search again by site filter, by
 * keyword or address, or by panning the map. onCreate reads the start position from intent extras,
 * wires up the buttons and calls launchCertificateActivity. That method refills hotspotsById from
 * HotspotCache.hotspots, keyed by record ID, draws the markers and then fits or centres the
 * camera. Searches start in startLocationSearch, which detects the current location or geocodes an
 * address, or in searchHotspots; each hands this activity's handler to a worker object.
 * onCameraChange keeps latitude, longitude, currentZoom and searchRadius in step with the camera,
 * and shows the refresh button once the view drifts from the last search. The searchType field
 * decides whether a redraw fits the camera around the markers or keeps the user's zoom, and
 * onResume resets it.
 */
package com.ValvoZa.ZainPass.Ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Hotspot.AddressGeocoder;
import com.ValvoZa.ZainPass.Hotspot.HotspotCache;
import com.ValvoZa.ZainPass.Hotspot.HotspotInfoWindowAdapter;
import com.ValvoZa.ZainPass.Hotspot.HotspotLocationDetector;
import com.ValvoZa.ZainPass.Hotspot.HotspotRecord;
import com.ValvoZa.ZainPass.Hotspot.HotspotSearchHandler;
import com.ValvoZa.ZainPass.Hotspot.HotspotUtils;
import com.ValvoZa.ZainPass.Hotspot.LocationStrings;
import com.ValvoZa.ZainPass.Hotspot.NearbyListingHandler;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.LocationHelper;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.config.UserPref;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HotspotMapActivity extends BaseActivity implements HotspotFilterListener,HotspotKeywordListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraChangeListener
{  
    /**
     * Set in onCreate: activityContext goes to the readiness check, the geocoder and toasts, and
     * appContext goes to UserPref and the details intent.
     */
    Context activityContext;
    Context appContext;
    
    /**
     * Compared case-insensitively with "refresh" in launchCertificateActivity; both "" (set again
     * on every resume) and "refresh_filter" take the full redraw path.
     */
    String searchType = "";

    /**
     * Hotspot passed in the "hotspot_record" extra. Its coordinates become the start position, and
     * launchCertificateActivity gives it a blue marker when the cached results do not cover it. It
     * is cleared when its popup is dismissed or any info window is clicked.
     */
    HotspotRecord focusedRecord;
    /** The blue marker of the focused hotspot (or of the search point), whose info window is the active popup. */
    private Marker focusedMarker;
    
    /**
     * Hidden in onCreate and shown by onCameraChange once the camera has moved or zoomed away from
     * the last search.
     */
    Button refreshButton;

    /**
     * Created on the first current-location search and reused after that; onPause stops its
     * updates and unregisters its listener but keeps the object.
     */
    HotspotLocationDetector currentLocationDetector;
    /**
     * Passed to every worker created here: the location detector, the geocoder and both kinds of
     * search task.
     */
    Handler handler = new HotspotMapHandler(this);
    
    private LocationHelper locationService;

    /**
     * Replaced by each new search; onPause tells the latest one that the activity paused.
     */
    private HotspotSearchHandler searchTask;

    /**
     * Map of site type to on/off toggle, loaded from UserPref and saved back whenever a dialog
     * returns new toggles; only NearbyListingHandler searches receive it.
     */
    private Map siteTypeFilter;
    /**
     * Search terms taken from the extras or the keyword dialog; address also chooses the route in
     * startLocationSearch.
     */
    String keyword;
    String address;
    
    AddressGeocoder geocodingTask;
    /**
     * When false, onCreate removes the address field from the search bar and hides the filter
     * button.
     */
    private boolean geocoderAvailable;

    private EditText cityEditText;
    private Button filterButton;

    ImageButton listButton;
    private LinearLayout searchBar;

    private View.OnClickListener filterClickListener = new MapFilterButtonListener(this);
    private View.OnClickListener refreshClickListener = new RefreshButtonListener(this);
    View.OnClickListener listClickListener = new ListButtonListener(this);
    private View.OnClickListener cityClickListener = new MapEditTextListener(this);
    
    /**
     * Rebuilt from HotspotCache.hotspots on every launchCertificateActivity call. The keys are
     * record IDs, which are also the marker snippets, so onInfoWindowClick can look up a marker's
     * record. Insertion order follows the cache, so the marker limit keeps the first records.
     */
    private Map hotspotsById = new LinkedHashMap();
    /**
     * Updated on every camera change, stored as lastSearchZoom when a search starts, and reused as
     * the zoom for refresh redraws.
     */
    private float currentZoom = 13;
    /**
     * Centre-to-corner distance of the visible region, recomputed on every camera change and
     * passed only to refresh searches; it is 0 until the first camera change.
     */
    private float searchRadius;
    /**
     * Centre and zoom of the last search, all starting at 0. Because lastSearchZoom starts at 0,
     * the first camera change at any non-zero zoom shows the refresh button.
     */
    private double lastSearchLatitude;
    private double lastSearchLongitude;
    private float lastSearchZoom;
	
    /**
     * Pixel size given to newLatLngBounds, recomputed from the display each time the camera is
     * fitted.
     */
    private int mapWidth;
    private int mapHeight;	
	
    // Variables handling locations
    String latitude;
    /**
     * Kept as strings. They are set from the extras or the focused record, overwritten by every
     * camera change, and parsed as double or float wherever a search or camera move needs them.
     */
    String longitude;

    /**
     * Used only when the camera cannot be fitted to marker bounds.
     */
    private final float defaultZoom = 13;
	
    /**
     * Null until onCreate obtains it; if it cannot, the activity finishes.
     */
    GoogleMap googleMap = null;
    
    /**
     * When HotspotUtils.readyToGo returns false, onCreate only stores the contexts, LocationHelper
     * and the saved filter, and never sets a layout.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
        appContext = getApplicationContext();
        activityContext = this;
        locationService = LocationHelper.getInstance(this);
        siteTypeFilter = UserPref.getInstance(appContext).getHSFSiteTypeFilter();

        if(HotspotUtils.readyToGo(activityContext)) {

            // The SDK check short-circuits before Geocoder.isPresent, which exists only from API
            // 9; @SuppressLint(NewApi) silences lint about that call.
            geocoderAvailable = Build.VERSION.SDK_INT >= 9 && Geocoder.isPresent();
            
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                latitude = bundle.getString("latitude");
                longitude = bundle.getString("longitude");
                keyword = bundle.getString("keyword");
                address = bundle.getString("address");
            }

            // A passed hotspot record overrides the latitude and longitude extras.
            focusedRecord = (HotspotRecord) (getIntent().getParcelableExtra("hotspot_record"));
            
            if (focusedRecord != null) {
                latitude = String.valueOf(focusedRecord.getmLatitude());
                longitude = String.valueOf(focusedRecord.getmLongitude());
            }

            setContentView(R.layout.hotspot_map);			

            listButton = (ImageButton) findViewById(R.id.list_button_id);
            searchBar = (LinearLayout) findViewById(R.id.search_bar_id);
            cityEditText = (EditText) findViewById(R.id.city_edittext_id);
            filterButton = (Button) findViewById(R.id.filter_button_id);
            
            if (!geocoderAvailable) {
                // Geocoding not available, remove edit text and hide filter button
                searchBar.removeView(cityEditText);				
                filterButton.setVisibility(View.INVISIBLE);				
            }

            // Prepopulate edittext with previous search parameters.
            if (cityEditText.getVisibility() == View.VISIBLE && address != null) {
                cityEditText.setText(address);
                cityEditText.setSelection(cityEditText.getText().length());
            }
            
            listButton.setOnClickListener(listClickListener);
            filterButton.setOnClickListener(filterClickListener);
            
            // Needs filterButton, so it must run after the views are looked up.
            updateFilterIcon();

            refreshButton = (Button) findViewById(R.id.refresh_button_id);
            refreshButton.setOnClickListener(refreshClickListener);
            // Stays hidden until onCameraChange sees the camera leave the last search position.
            refreshButton.setVisibility(View.GONE);					
            cityEditText.setOnClickListener(cityClickListener);

            //get googleMap
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            // The markers and listeners set up in launchCertificateActivity need the map, so the
            // activity ends here without one.
            if(googleMap == null)
            {	
                DebugLog.e("OM.HotspotMapActivity" , "Cannot instance a map, finish the activity!");
                finish();
                return;
            }
            // Draws the cached results and registers the map listeners.
            launchCertificateActivity();          
        }
    }

    /**
     * Builds a log line such as "a:true b:false " from each entry, with a trailing space; a null
     * map gives null.
     */
    private static String mapToString(Map toggles) {
        String togglesStr = null;
        if (toggles != null) {
            StringBuilder toggleOUt = new StringBuilder();
            Set sites = toggles.keySet();
            for (Object site : sites) {
                toggleOUt.append(site + ":" + toggles.get(site) + " ");
            }
            togglesStr = toggleOUt.toString();
        }
        return togglesStr;
    }

    /**
     * HotspotFilterListener callback: stores the toggles in memory and in UserPref, updates the
     * icon from the saved copy, then searches again with the existing keyword and address.
     */
    @Override
    public void onFinishFilterFragmentDialog(Map toggles) {
        DebugLog.d("OM.HotspotMapActivity" , "Toggles: " + mapToString(toggles));
        siteTypeFilter = toggles;
        UserPref.getInstance(appContext).setHSFSiteTypeFilter(siteTypeFilter);
        updateFilterIcon();
        startLocationSearch();
    }

    /**
     * Also takes the new keyword and address, and reports a search event labelled
     * address,latitude,longitude (e.g. "Paris,48.85,2.35") using the camera position from before
     * this search.
     */
    @Override
    public void onFinishKeywordFragmentDialog(Map toggles, String keyword, String address) {
        DebugLog.i("OM.HotspotMapActivity" , "Toggles: " + mapToString(toggles) + ", keyword: " + keyword + ", location: "+address);
        siteTypeFilter = toggles;
        this.keyword = keyword;
        this.address = address;
        updateSearchText();

        String GASearchLabel = this.address+","+latitude+","+longitude;
        DebugLog.d("OM.HotspotMapActivity" , "GASearchLabel = "+GASearchLabel);
        ClientTracker.sendEvent("hotspotfinder", "search", GASearchLabel, 1L);
        
        UserPref.getInstance(appContext).setHSFSiteTypeFilter(siteTypeFilter);
        updateFilterIcon();
        startLocationSearch();
    }

    /** Closes the focused marker's info window, if open, and drops the focused record. */
    final void DetroyActivePopupView() {
        if (focusedMarker != null) {
            focusedMarker.hideInfoWindow();
        }
        focusedRecord = null;
    }

    /**
     * Opens HotspotDetailActivity for the record whose ID is the marker's snippet. The latitude
     * and longitude it passes come from HotspotUtils.getLastLocationStrings, not from the camera.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        if (focusedRecord != null) {
            focusedRecord = null;
        }
        HotspotRecord hotspotRecord = (HotspotRecord) (hotspotsById.get(marker.getSnippet()));
        LocationStrings locationString = HotspotUtils.getLastLocationStrings();
        Intent detailsIntent = new Intent(appContext, HotspotDetailActivity.class);
        detailsIntent.putExtra("hotspot_record", hotspotRecord);
        detailsIntent.putExtra("latitude", locationString.getLat());
        detailsIntent.putExtra("longitude", locationString.getLng());

        detailsIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(detailsIntent);
    }

    /**
     * Only logs the fix; the my-location layer that drives it is enabled at the end of
     * launchCertificateActivity.
     */
    @Override
    public void onMyLocationChange(Location l) {
        DebugLog.d("OM.HotspotMapActivity" , String.format("%s: %f:%f",
                "onMyLocationChange", l.getLatitude(), l.getLongitude()));
    }

    // logic behind when to refresh map results
    @Override
    public void onCameraChange(CameraPosition cameraPos) {

        DebugLog.d("OM.HotspotMapActivity" , String.format("onCameraChange lat: %f, lon: %f, zoom: %f, tilt: %f",
                cameraPos.target.latitude, cameraPos.target.longitude, cameraPos.zoom, cameraPos.tilt));
        
        // The camera centre becomes the position used by later searches and redraws.
        latitude = String.valueOf(cameraPos.target.latitude);
        longitude = String.valueOf(cameraPos.target.longitude);
        currentZoom = cameraPos.zoom;
        
        VisibleRegion vr = googleMap.getProjection().getVisibleRegion();
        // Search radius is the distance from the centre to far right corner of the visible region, so a
        // refresh covers the whole screen.
        searchRadius = (float) HotspotUtils.calDistance(cameraPos.target.latitude, cameraPos.target.longitude, vr.farRight.latitude, vr.farRight.longitude);
        
        // Shows the refresh button when the zoom differs from the last search's zoom, or the
        // centre is at least 0.3 (in calDistance's units) from the last search centre; this method
        // never hides the button.
        if (lastSearchZoom != currentZoom || HotspotUtils.calDistance(
                cameraPos.target.latitude, cameraPos.target.longitude, lastSearchLatitude, lastSearchLongitude) >= 0.3) { 

            refreshButton.setVisibility(View.VISIBLE);        
        }
    }	
	
	/**
	 * Mirrors keyword and address in the edit text. Both set gives "keyword@address" (e.g.
	 * "cafe@Paris"), one set gives just that one, and neither clears the field; the cursor then
	 * moves to the end.
	 */
	final void updateSearchText() {

        boolean kwd = StringUtils.isNullOrEmpty(keyword);
        boolean addr = StringUtils.isNullOrEmpty(address);

        if (cityEditText.getVisibility() == View.VISIBLE) {
            if (!kwd && !addr) {
                cityEditText.setText(keyword + "@" + address);
            } else if (kwd && !addr) {
                cityEditText.setText(address);
            } else if (!kwd && addr) {
                cityEditText.setText(keyword);                
            } else {
                cityEditText.setText("");                
            }
            cityEditText.setSelection(cityEditText.getText().length()); 
        }
    }

	/**
	 * The route depends on address. A null address searches around the current latitude and
	 * longitude as "refresh_filter". A blank address, or one equal (ignoring case) to the
	 * near_default string, detects the device position, but only when LocationHelper is connected;
	 * otherwise it just logs. Any other address is geocoded by a new AddressGeocoder. The last two
	 * routes hand over the handler rather than searching here.
	 */
	private void startLocationSearch() {
        if (address == null) {
            searchType = "refresh_filter";
            searchHotspots(searchType);
        } else if (address.equalsIgnoreCase(getResources().getString(R.string.near_default)) || address.trim().length() == 0) {
            if (!locationService.isConnected()) {
                DebugLog.e("OM.HotspotMapActivity" , "Location service is not connected!");
            } else {            
                if (currentLocationDetector == null) {
                    DebugLog.d("OM.HotspotMapActivity" , "create a new mHotspotDetectCurrentLocation");
                    currentLocationDetector = new HotspotLocationDetector(this, handler, locationService);                
                }
                currentLocationDetector.detectCurrentLocation();
            }
        } else {
            geocodingTask = new AddressGeocoder(activityContext, handler, address);
            geocodingTask.GeocodingLoction();
        }
    }

    /**
     * Does nothing when either coordinate is null. It records the centre and zoom so
     * onCameraChange can measure drift. "refresh" (any case) samples within searchRadius, and
     * every other type asks NearbyListingHandler with the site filter and keyword. The parameter
     * shadows the searchType field, which is left unchanged.
     */
    final void searchHotspots(String searchType) {
        if (latitude != null && longitude != null) {
            lastSearchLatitude = Double.parseDouble(latitude);
            lastSearchLongitude = Double.parseDouble(longitude);
            lastSearchZoom = currentZoom;
            if (searchType.equalsIgnoreCase("refresh")) {
                searchTask = new SampledHotspotsTask(this,this,handler,latitude,longitude,searchRadius,searchType);
                searchTask.search();
            } else {
                searchTask = new NearbyListingHandler(this,handler,latitude,longitude,20,50,searchType,siteTypeFilter,keyword);
                searchTask.search();
            }
        }
    }    
    
	/**
	 * Reads the saved filter rather than siteTypeFilter. It shows the "on" icon when at least one
	 * saved toggle is false; a null or empty filter, or all toggles true, shows "off".
	 */
	private void updateFilterIcon() {
        Map<String,Boolean> filter = UserPref.getInstance(appContext).getHSFSiteTypeFilter();
        boolean allspots = false;
        
        if (filter != null) {
            for (String key: filter.keySet()) {
                if (!filter.get(key)) {
                    allspots = true;
                    break;
                } else {
                    allspots = false;
                }
            }
        } else {
            allspots = false;
        }
        
        if(allspots == true) {
            filterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.mapfilter_icon_on));
        } else {
            filterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.mapfilter_icon_off));
        }
    }

    /**
     * Redraws from the shared cache. Any searchType other than "refresh" clears the map, adds
     * markers and fits the camera around them; "refresh" centres on latitude and longitude at
     * currentZoom and adds markers without clearing. Both paths then register the map listeners.
     */
    final void launchCertificateActivity(){

        hotspotsById.clear();
        updateSearchText();

        if (HotspotCache.hotspots != null) {
            for(int i=0;i <HotspotCache.hotspots.size();i++){
                HotspotRecord record = (HotspotRecord) HotspotCache.hotspots.get(i);
                hotspotsById.put(record.getmID(), record);
            }
        }
        
        if (!searchType.equalsIgnoreCase("refresh")) {
            LatLngBounds bounds = null;
            CameraUpdate cameraUpdate = null;
            CameraUpdate zoomUpdate = null;
            GoogleMap gmap = googleMap;
    
    		LatLngBounds.Builder latLngBoundBuilder = new LatLngBounds.Builder();
            
            gmap.clear();
            int i=0;
            // A record at exactly the current latitude and longitude gets the blue marker (hue
            // 240) and becomes focusedMarker. Because i is incremented before the > 50 check, the
            // loop stops after 51 markers.
            for (HotspotRecord record: ((Collection<HotspotRecord>)hotspotsById.values())) {
    
                LatLng latLng = new LatLng(record.getmLatitude(), record.getmLongitude());
                if (record.getmLatitude() == Double.parseDouble(latitude) && record.getmLongitude() == Double.parseDouble(longitude)) {
                    MarkerOptions markerOption = new MarkerOptions().position(latLng).title(record.getmMapSearchName())
                                                                    .snippet(record.getmID()).icon(BitmapDescriptorFactory.defaultMarker(240));
                    focusedMarker = gmap.addMarker(markerOption);
                } else {
                    MarkerOptions markerOption = new MarkerOptions().position(latLng).title(record.getmMapSearchName())
                            .snippet(record.getmID());
                    gmap.addMarker(markerOption);
                }
                latLngBoundBuilder.include(latLng);
                if (++i > 50) {
                    break;
                }
            }
        
            // The focused record gets its own blue marker only when no cached marker was drawn or
            // it lies outside their bounds; the bounds are then widened to include it.
            if (focusedRecord != null) {
                LatLng latLng = new LatLng(focusedRecord.getmLatitude(), focusedRecord.getmLongitude());
                // build() throws IllegalStateException when no point was included, so an empty
                // result set adds the focused record without calling it.
                if (i == 0 || !latLngBoundBuilder.build().contains(latLng)) {
                    latLngBoundBuilder.include(latLng);
                    // put focused hotspot
                    MarkerOptions markerOption = new MarkerOptions().position(latLng).title(focusedRecord.getmMapSearchName())
                            .snippet(focusedRecord.getmID()).icon(BitmapDescriptorFactory.defaultMarker(240));
                    focusedMarker = gmap.addMarker(markerOption);
                }
            }
    
            // size of the map area used to fit the bounds
    
    		DisplayMetrics dm = getResources().getDisplayMetrics();
    
    		float dp = 50f;
    		// Converts 50 dp to pixels with rounding: density 1.5 gives 75.5, which truncates to
    		// 75.
    		int cusPx = (int)(dm.density * dp + 0.5f);
    		int sysPx = 25;
    
    		// A fixed pixel count chosen by density bucket; any density other than high, medium or
    		// low uses 25.
    		switch(dm.densityDpi) {
    			case DisplayMetrics.DENSITY_HIGH:
    				sysPx = 38;
    				break;
    			case DisplayMetrics.DENSITY_MEDIUM:
    				sysPx = 25;
    				break;
    			case DisplayMetrics.DENSITY_LOW:
    				sysPx = 19;
    				break;
    			default:
    				sysPx = 25;
    		}
    
    		// Get Display width/height
    		Display display = getWindowManager().getDefaultDisplay();
    		int screenWidth = display.getWidth();
    		int screenHeight = display.getHeight();
    		mapWidth = screenWidth;
    		// Example: an 800 px high screen at high density gives 800 - 75 - 38 = 687.
    		mapHeight = screenHeight-cusPx-sysPx;
    		
    		try {
    		    bounds = latLngBoundBuilder.build();
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, mapWidth, mapHeight, 20);
                gmap.animateCamera(cameraUpdate);
            } catch (Exception e) {
                e.printStackTrace();
                
                try { 
                    //current location
                    LatLng latLng = new LatLng(Float.parseFloat(latitude), Float.parseFloat(longitude));
                    cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
                }  catch (NumberFormatException ne) {
                    ne.printStackTrace();
                    DebugLog.e("OM.HotspotMapActivity" , "NumberFormatException: Message = "+ne.getMessage());
                    Toast.makeText(activityContext, getResources().getString(R.string.map_failed), Toast.LENGTH_SHORT).show();
                    finish();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                    DebugLog.e("OM.HotspotMapActivity" , "NullPointerException: Message = "+npe.getMessage());
                    Toast.makeText(activityContext, getResources().getString(R.string.map_failed), Toast.LENGTH_SHORT).show();
                    finish();
                }
                
                zoomUpdate = CameraUpdateFactory.zoomTo(defaultZoom);
                try {
                    gmap.moveCamera(cameraUpdate);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                    DebugLog.e("OM.HotspotMapActivity" , "cameraUpdate NullPointerException: Message = "+npe.getMessage());
                    Toast.makeText(activityContext, getResources().getString(R.string.map_failed), Toast.LENGTH_SHORT).show();
                    finish();
                }
                gmap.animateCamera(zoomUpdate);
            }                       
        } else {
            // Refresh path: keeps the user's zoom and does not clear the map.
            CameraUpdate cameraUpdate = null;
            CameraUpdate zoomUpdate = null;
            GoogleMap gmap = googleMap;
            //current location
            LatLng latLng = new LatLng(Float.parseFloat(latitude), Float.parseFloat(longitude));
            cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            
            zoomUpdate = CameraUpdateFactory.zoomTo(currentZoom);
            gmap.moveCamera(cameraUpdate);
            gmap.animateCamera(zoomUpdate);
            
            for (HotspotRecord record: ((Collection<HotspotRecord>)hotspotsById.values())) {
                LatLng l = new LatLng(record.getmLatitude(), record.getmLongitude());
                MarkerOptions markerOption = new MarkerOptions().position(l).title(record.getmMapSearchName())
                                                                        .snippet(record.getmID());
                gmap.addMarker(markerOption);
            }
        }

        // register the map callbacks
        googleMap.setInfoWindowAdapter(new HotspotInfoWindowAdapter(getLayoutInflater(), hotspotsById ));
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnCameraChangeListener(this);
        // Turns on the my-location layer, whose updates reach onMyLocationChange.
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnMyLocationChangeListener(this);

    }

    // marks the search centre with the blue marker (RefreshButtonListener, after clear())
    final void createMapLocationMarker() {
        // Does nothing when either coordinate is null; the marker has no title or snippet.
        if (latitude != null && longitude != null) {
            googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)))
                    .icon(BitmapDescriptorFactory.defaultMarker(240)));
        }
    }

    // marks the corners of the visible area, which a refresh search covers
    final void createMapFenceMarkers() {
        VisibleRegion vr = googleMap.getProjection().getVisibleRegion();
        for (LatLng corner : new LatLng[]{vr.nearLeft, vr.nearRight, vr.farLeft, vr.farRight}) {
            googleMap.addMarker(new MarkerOptions().position(corner).icon(BitmapDescriptorFactory.defaultMarker(240)));
        }
    }

    // shows the site type filter dialog
    void showFilterDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        HotspotFilterFragment filterDialog = new HotspotFilterFragment();
        filterDialog.setStyle(1, android.R.style.Theme_Holo_Dialog_MinWidth);
        filterDialog.show(fragmentManager, "filter edit");
    }

    // shows the keyword/location search dialog
    void showKeywordDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        HotspotKeywordFragment keywordDialog = HotspotKeywordFragment.newInstance(address, true);
        keywordDialog.setStyle(1, android.R.style.Theme_Holo_Dialog_MinWidth);
        keywordDialog.show(fragmentManager, "keyword edit");
    }
	
    /**
     * Stops location detection (progress dialog, updates and listener) and tells the current
     * search task that the activity paused, all before super.onPause. The detector object is kept
     * for reuse.
     */
    @Override
    protected void onPause() {
        DebugLog.d("OM.HotspotMapActivity" , "onPause()");
        if (currentLocationDetector != null) {
            DebugLog.d("OM.HotspotMapActivity" , "mHotspotDetectCurrentLocation != null");
            // Only logs; the dismiss below runs whether or not the dialog is showing.
            if (currentLocationDetector.isCurrentLocationProgressDialogON()) {
                DebugLog.d("OM.HotspotMapActivity" , "CurrentLocation Progress Dialog is currently running. Cancelling it");
            }
            currentLocationDetector.dismissDetectingGPSProgressBar();           
            currentLocationDetector.stopListeningToLocationUpdates();
            currentLocationDetector.unRegisterLocationListener();
        }
        if (searchTask != null) {
            searchTask.activityPaused();
        }
        
        super.onPause();
    }

    /**
     * Resets searchType so the next launchCertificateActivity call fits the camera around the
     * markers, then shows the current keyword and address again.
     */
    @Override
    protected void onResume() {       
        super.onResume();
        searchType = "";
        updateSearchText();          
    }
}
