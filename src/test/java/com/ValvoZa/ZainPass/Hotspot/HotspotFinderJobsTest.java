package com.ValvoZa.ZainPass.Hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.StartHost;
import com.ValvoZa.ZainPass.Ui.HotspotDetailActivity;
import com.ValvoZa.ZainPass.Ui.HotspotDownloadActivity;
import com.ValvoZa.ZainPass.Ui.HotspotListActivity;
import com.ValvoZa.ZainPass.Ui.HotspotMapActivity;
import com.ValvoZa.ZainPass.Ui.MainDashboardActivity;
import com.ValvoZa.ZainPass.Wlan.WifiJobsTest;
import com.ValvoZa.ZainPass.connectionquality.QualityJobsTest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import standin.HotspotFinder;
import standin.StandInServer;

/**
 * The hotspot finder jobs, from the dashboard's "find hotspots" and the options menu's
 * "Offline hotspots", against the stand-in hotspot server and Google web APIs
 * (standin.HotspotFinder): Paris and Lyon hotspots, two Google places.
 */
@RunWith(QualityJobsTest.FreshProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { HotspotFinderJobsTest.CityGeocoder.class, WifiJobsTest.NamedWifiLock.class })
public class HotspotFinderJobsTest {

    private static final double PARIS_LAT = 48.8566, PARIS_LNG = 2.3522;

    private Context app;
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StartHost.activateLater();
    }

    /** The list of hotspots around the current place, nearest first, in mi or km. */
    @Test
    public void findHotspotsListsTheNearestFirstInMilesOrKilometres() throws Exception {
        HotspotListActivity list = findHotspotsAt(PARIS_LAT, PARIS_LNG);
        List<String> rows = rows(list);
        assertEquals(5, rows.size());
        assertEquals("Cafe Lumiere|Network: ZainPass-Free|12 Rue de Rivoli|0.06 mi|", rows.get(0));
        assertTrue(rows.get(4), rows.get(4).startsWith("Charles de Gaulle Airport|"));

        RadioGroup units = (RadioGroup) ((HeaderViewListAdapter) listView(list).getAdapter()).getView(0, null, listView(list));
        units.getChildAt(0).performClick(); // km
        assertTrue(rows(list).get(0), rows(list).get(0).endsWith("|0.09 km|"));
    }

    /** An address (the device's geocoder), the site-type filter and a keyword narrow the search. */
    @Test
    public void searchByAddressSiteTypeAndKeyword() throws Exception {
        HotspotListActivity list = findHotspotsAt(PARIS_LAT, PARIS_LNG);
        DialogFragment dialog = openKeywordDialog(list);
        ((EditText) dialog.getView().findViewById(R.id.et_near)).setText("Lyon");
        dialog.getView().findViewById(R.id.search_button).performClick();
        waitForRows(list, "Bouchon Lyonnais", "Hotel Bellecour");

        list.findViewById(R.id.filter_button_id).performClick();
        idle();
        dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("filter edit");
        ((ToggleButton) dialog.getView().findViewById(R.id.toggle_hotel)).setChecked(false);
        dialog.getView().findViewById(R.id.ok_button).performClick();
        waitForRows(list, "Bouchon Lyonnais");

        dialog = openKeywordDialog(list);
        ((EditText) dialog.getView().findViewById(R.id.et_keyword)).setText("bell");
        ((ToggleButton) dialog.getView().findViewById(R.id.toggle_hotel)).setChecked(true);
        dialog.getView().findViewById(R.id.search_button).performClick();
        waitForRows(list, "Hotel Bellecour");
        assertEquals("bell@Lyon", ((EditText) list.findViewById(R.id.city_edittext_id)).getText().toString());
    }

    /** With no hotspot around, the list says so. */
    @Test
    public void noHotspotFoundShowsItsMessage() throws Exception {
        openList();
        shadowOf(locationManager).simulateLocation(at(30.0, -40.0)); // mid-Atlantic
        waitFor(new Condition() {
            public boolean met() {
                return alert(app.getString(R.string.no_record)) != null;
            }
        });
    }

    /** Offline: the downloaded database answers a city search; wired-only hotspots are left out. */
    @Test
    public void offlineCitySearchListsTheCitysWifiHotspots() throws Exception {
        downloadOfflineDatabase();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();

        HotspotListActivity list = openList();
        shadowOf(locationManager).simulateLocation(at(PARIS_LAT, PARIS_LNG));
        waitForRows(list, "Cafe Lumiere", "Hotel du Louvre", "Gare de Lyon Lounge", "Paris Expo", "Charles de Gaulle Airport");

        DialogFragment dialog = openKeywordDialog(list);
        ((EditText) dialog.getView().findViewById(R.id.et_near)).setText("lyon");
        dialog.getView().findViewById(R.id.search_button).performClick();
        final ListView cities = (ListView) list.findViewById(R.id.citylist);
        waitFor(new Condition() {
            public boolean met() {
                return cities.getAdapter() != null && cities.getAdapter().getCount() == 1;
            }
        });
        assertEquals("Lyon, France", cities.getAdapter().getItem(0));
        cities.performItemClick(null, 0, 0);
        waitForRows(list, "Bouchon Lyonnais", "Hotel Bellecour");
    }

    /** The map shows the results, refreshes the area the user moved to, and opens a hotspot's details. */
    @Test
    public void mapShowsTheResultsRefreshesTheVisibleAreaAndOpensDetails() throws Exception {
        HotspotListActivity list = findHotspotsAt(PARIS_LAT, PARIS_LNG);
        list.findViewById(R.id.map_button_id).performClick();
        HotspotMapActivity map = Robolectric.buildActivity(HotspotMapActivity.class, next(list)).setup().get();
        idle();
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(5, googleMap.getMarkers().size());
        assertNotNull(marker(googleMap, "Cafe Lumiere"));

        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(45.7640, 4.8357))); // the user drags to Lyon
        idle();
        View refresh = map.findViewById(R.id.refresh_button_id);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        final GoogleMap shown = googleMap;
        waitFor(new Condition() {
            public boolean met() {
                return marker(shown, "Bouchon Lyonnais") != null;
            }
        });
        assertEquals(null, marker(googleMap, "Cafe Lumiere"));

        View window = googleMap.tapInfoWindow(marker(googleMap, "Bouchon Lyonnais"));
        assertTrue(texts(window), texts(window).contains("ZainPass-Free|5 Rue Merciere|"));
        Intent details = next(map);
        assertEquals(HotspotDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Bouchon Lyonnais", ((HotspotRecord) details.getParcelableExtra("hotspot_record")).getmSiteName());
        // the map of that hotspot (its details without Street View): the list button closes its open info window
        map = Robolectric.buildActivity(HotspotMapActivity.class, new Intent().putExtras(details)).setup().get();
        Marker focused = marker(((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap(), "Bouchon Lyonnais");
        focused.showInfoWindow();
        map.findViewById(R.id.list_button_id).performClick();
        assertFalse(focused.isInfoWindowShown());
    }

    /**
     * A hotspot's details: a place without Street View, photos or hours (the hotel) shows the
     * empty Street View; the cafe shows its place data, photos (those needing no credit), opening
     * hours and Street View, and starts a call and directions.
     */
    @Test
    public void detailsShowThePlaceWithPhotosAndStreetViewAndStartCallAndDirections() throws Exception {
        HotspotListActivity list = findHotspotsAt(PARIS_LAT, PARIS_LNG);
        listView(list).performItemClick(null, 2, 0); // the hotel, second under the km/mi header
        final HotspotDetailActivity hotel = Robolectric.buildActivity(HotspotDetailActivity.class, next(list)).setup().get();
        final File noStreetView = new File(hotel.getApplicationInfo().dataDir, "app_Temp/noStreetviewImage.png");
        waitFor(new Condition() {
            public boolean met() {
                return ((ImageView) hotel.findViewById(R.id.empty_streetview_image)).getDrawable() != null && noStreetView.exists();
            }
        });
        assertEquals(null, ((ImageView) hotel.findViewById(R.id.street_view)).getDrawable());
        assertEquals(View.GONE, hotel.findViewById(R.id.view_pager).getVisibility());
        assertEquals(View.VISIBLE, hotel.findViewById(R.id.call_framelayout).getVisibility());
        assertFalse(hotel.findViewById(R.id.website).isShown());
        hotel.finish();

        listView(list).performItemClick(null, 1, 0); // the cafe
        final HotspotDetailActivity details = Robolectric.buildActivity(HotspotDetailActivity.class, next(list)).setup().get();
        final ViewPager photos = (ViewPager) details.findViewById(R.id.view_pager);
        final ImageView streetView = (ImageView) details.findViewById(R.id.street_view);
        waitFor(new Condition() {
            public boolean met() {
                return photos.getAdapter().getCount() == 2 && streetView.getDrawable() != null;
            }
        });
        assertEquals("Cafe Lumiere", text(details, R.id.hotspot_title_id));
        assertEquals("http://cafe-lumiere.example/", text(details, R.id.website));
        Calendar now = Calendar.getInstance();
        String time = String.format(Locale.US, "%02d%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        boolean open = time.compareTo("0700") >= 0 && time.compareTo("2200") < 0;
        assertEquals(open ? "Open today: 0700-2200" : "Closed", text(details, R.id.open_close));

        details.findViewById(R.id.call).performClick();
        Intent call = next(details);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+33 1 40 20 50 50", call.getData().toString());
        details.findViewById(R.id.direction).performClick();
        Intent directions = next(details);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?&saddr=48.8566,2.3522&daddr=48.857,2.351", directions.getData().toString());
    }

    /** When Street View does not answer in time, the details show the static map instead. */
    @Test
    public void slowStreetViewGivesWayToTheStaticMap() throws Exception {
        HotspotListActivity list = findHotspotsAt(PARIS_LAT, PARIS_LNG);
        final StandInServer server = StandInServer.start();
        final int streetViews = server.received("/maps/api/streetview").size();
        HotspotFinder.setStreetViewDelay(3000);
        try {
            listView(list).performItemClick(null, 1, 0);
            final HotspotDetailActivity details = Robolectric.buildActivity(HotspotDetailActivity.class, next(list)).setup().get();
            waitFor(new Condition() {
                public boolean met() { // the "no Street View" image and the cafe's are asked for
                    return server.received("/maps/api/streetview").size() == streetViews + 2;
                }
            });
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
            final ImageView staticMap = (ImageView) details.findViewById(R.id.static_map);
            waitFor(new Condition() {
                public boolean met() {
                    return staticMap.getDrawable() != null;
                }
            });
            assertEquals(View.VISIBLE, details.findViewById(R.id.static_map_layout).getVisibility());
            assertEquals(null, ((ImageView) details.findViewById(R.id.street_view)).getDrawable());
        } finally {
            HotspotFinder.setStreetViewDelay(0);
        }
    }

    /** The offline database downloads, pauses, resumes from where it stopped, and is deleted. */
    @Test
    public void offlineDatabaseDownloadsPausesResumesAndIsDeleted() throws Exception {
        final HotspotDownloadActivity download = openDownloadScreen();
        final TextView status = (TextView) download.findViewById(R.id.statusBtn);
        final TextView percent = (TextView) download.findViewById(R.id.percentageTv);
        HotspotFinder.setDumpRate(300);
        try {
            status.performClick(); // Download
            waitFor(new Condition() {
                public boolean met() {
                    return !percent.getText().toString().equals("0 %");
                }
            });
            assertEquals(app.getString(R.string.offline_pause), status.getText().toString());
            status.performClick(); // Pause
            waitFor(new Condition() {
                public boolean met() {
                    return status.getText().toString().equals(app.getString(R.string.offline_resume));
                }
            });
            long partial = stableLength(new File(databases(), "hotspots.db.zip"));
            assertTrue(partial > 0);
            HotspotFinder.setDumpRate(0); // the rest at full speed
            status.performClick(); // Resume
            waitForState(download, R.string.offline_update);
            List<String> ranges = HotspotFinder.dumpRanges();
            assertEquals("bytes=" + partial + "-", ranges.get(ranges.size() - 1));
        } finally {
            HotspotFinder.setDumpRate(0);
        }
        assertTrue(hotspotCount() >= 8);

        download.findViewById(R.id.deleteBtn).performClick();
        AlertDialog confirm = alert(app.getString(R.string.delete_warning));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(databases(), "hotspots.db").exists());
        assertEquals(app.getString(R.string.offline_download), status.getText().toString());
    }

    /** "Update" finds no update while the server's X-Md5-Sum stays, and downloads again once it changes. */
    @Test
    public void aChangedMd5SumIsSeenAsAnUpdate() throws Exception {
        HotspotDownloadActivity download = downloadOfflineDatabase();
        download.findViewById(R.id.statusBtn).performClick(); // Update
        waitFor(new Condition() {
            public boolean met() {
                return alert(app.getString(R.string.no_updates_available)) != null;
            }
        });
        final int before = hotspotCount();

        HotspotFinder.addHotspot("301", "ZainPass-Free", "Vieux Port Cafe", 43.2951, 5.3740, "Quai du Port", "Marseille", "France", "RESTAURANT");
        download.findViewById(R.id.statusBtn).performClick(); // Update
        waitFor(new Condition() {
            public boolean met() {
                return hotspotCount() == before + 1;
            }
        });
        waitForState(download, R.string.offline_update);
    }

    // ---- the host ----

    /** The device's geocoder, knowing a few city names (Robolectric's answers no name lookups). */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<Address>();
            double[] at = name.trim().equalsIgnoreCase("Lyon") ? new double[] { 45.7640, 4.8357 }
                    : name.trim().equalsIgnoreCase("Paris") ? new double[] { PARIS_LAT, PARIS_LNG } : null;
            if (at != null) {
                Address address = new Address(Locale.US);
                address.setLocality(name.trim());
                address.setLatitude(at[0]);
                address.setLongitude(at[1]);
                found.add(address);
            }
            return found;
        }
    }

    // ---- steps ----

    /** The dashboard's "find hotspots". */
    private HotspotListActivity openList() throws Exception {
        Activity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        idle();
        while (shadowOf(dashboard).getNextStartedActivity() != null)
            ; // the start screen the dashboard opens first
        dashboard.findViewById(R.id.find_hotspots).performClick();
        HotspotListActivity list = Robolectric.buildActivity(HotspotListActivity.class, next(dashboard)).setup().get();
        idle();
        return list;
    }

    private HotspotListActivity findHotspotsAt(double lat, double lng) throws Exception {
        HotspotListActivity list = openList();
        shadowOf(locationManager).simulateLocation(at(lat, lng));
        waitFor(new Condition() {
            public boolean met() {
                return HotspotCache.hotspots != null && !HotspotCache.hotspots.isEmpty();
            }
        });
        return list;
    }

    private DialogFragment openKeywordDialog(FragmentActivity list) throws Exception {
        View search = list.findViewById(R.id.city_edittext_id);
        search.requestFocus(); // the user taps the search box
        shadowOf(list).setCurrentFocus(search);
        search.performClick();
        idle();
        return (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("keyword edit");
    }

    /** The options menu's "Offline hotspots" on the dashboard. */
    private HotspotDownloadActivity openDownloadScreen() throws Exception {
        Activity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        idle();
        while (shadowOf(dashboard).getNextStartedActivity() != null)
            ;
        View actionBar = dashboard.findViewById(R.id.action_bar);
        ArrayList<View> settings = new ArrayList<View>();
        actionBar.findViewsWithText(settings, "settings", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        settings.get(0).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(menu).getItems();
        for (int i = 0; i < items.length; i++)
            if (items[i].toString().equals(app.getString(R.string.option_hotspot_download)))
                shadowOf(menu).clickOnItem(i);
        HotspotDownloadActivity download = Robolectric.buildActivity(HotspotDownloadActivity.class, next(dashboard)).setup().get();
        idle();
        return download;
    }

    private HotspotDownloadActivity downloadOfflineDatabase() throws Exception {
        HotspotDownloadActivity download = openDownloadScreen();
        download.findViewById(R.id.statusBtn).performClick();
        waitForState(download, R.string.offline_update);
        return download;
    }

    // ---- helpers ----

    interface Condition {
        boolean met();
    }

    static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Runs the main looper until the condition holds, giving background work (HTTP) time. */
    static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.met(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.met());
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    static Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return next;
    }

    static ListView listView(Activity list) {
        return (ListView) list.findViewById(R.id.list);
    }

    /** The texts of each hotspot row of the list screen. */
    static List<String> rows(Activity list) {
        ListView view = listView(list);
        List<String> rows = new ArrayList<String>();
        for (int i = view.getHeaderViewsCount(); i < view.getAdapter().getCount(); i++)
            rows.add(texts(view.getAdapter().getView(i, null, view)));
        return rows;
    }

    /** Waits until the list shows exactly these hotspots, in this order. */
    static void waitForRows(final Activity list, final String... names) throws InterruptedException {
        waitFor(new Condition() {
            public boolean met() {
                List<String> rows = rows(list);
                if (listView(list).getVisibility() != View.VISIBLE || rows.size() != names.length)
                    return false;
                for (int i = 0; i < names.length; i++)
                    if (!rows.get(i).startsWith(names[i] + "|"))
                        return false;
                return true;
            }
        });
    }

    static void waitForState(final Activity download, final int label) throws InterruptedException {
        final TextView status = (TextView) download.findViewById(R.id.statusBtn);
        waitFor(new Condition() {
            public boolean met() {
                return status.getText().toString().equals(download.getString(label));
            }
        });
    }

    static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            text.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(texts(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers())
            if (title.equals(marker.getTitle()))
                return marker;
        return null;
    }

    /** A shown dialog with this message, or null. */
    static AlertDialog alert(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
                return (AlertDialog) dialog;
        return null;
    }

    /** The file's length once it has stopped growing (a paused download writes its last chunk). */
    static long stableLength(File file) throws InterruptedException {
        long length = -1;
        while (length != file.length()) {
            length = file.length();
            Thread.sleep(500);
        }
        return length;
    }

    private File databases() {
        return new File(app.getApplicationInfo().dataDir, "databases");
    }

    /** Hotspots in the downloaded database (-1 without one). */
    private int hotspotCount() {
        File file = new File(databases(), "hotspots.db");
        if (!file.exists())
            return -1;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            android.database.Cursor rows = db.rawQuery("SELECT COUNT(*) FROM HotspotsTbl", null);
            rows.moveToFirst();
            int count = rows.getInt(0);
            rows.close();
            return count;
        } finally {
            db.close();
        }
    }
}
