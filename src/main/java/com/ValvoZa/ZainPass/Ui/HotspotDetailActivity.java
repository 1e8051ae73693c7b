/*
 * Shows details for one hotspot passed in the intent: name, SSID, distance, address, and, when
 * Google Places data has status OK, opening hours, phone and website, plus photos, a street view
 * image and a static map. onCreate sizes the images from the display, wires up the views and
 * starts a basic place query with the hotspot's coordinates. The static helpers take the activity
 * as an argument and work on its fields. Each image download pairs an ImageDownloadTask with an
 * ImageDownloadTimer started with the same 20000 ms values and a task-type code: 0 photos, 1
 * street view, 2 no-street-view, 3 static map. onResume reads a cached no-street-view image from a
 * temp file and downloads one only if that file is missing.
 */
package com.ValvoZa.ZainPass.Ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValvoZa.ZainPass.Hotspot.HotspotCache;
import com.ValvoZa.ZainPass.Hotspot.HotspotGpRecord;
import com.ValvoZa.ZainPass.Hotspot.HotspotRecord;
import com.ValvoZa.ZainPass.Hotspot.HotspotUtils;
import com.ValvoZa.ZainPass.Hotspot.HotspotSearchHandler;
import com.ValvoZa.ZainPass.Hotspot.OpenHoursEntry;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.CirclePageIndicator;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.UserPref;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class HotspotDetailActivity extends BaseActivity
{
    final private String TAG = "OM.HotspotDetailActivity";
    Context appContext;
    Context activityContext;
    /**
     * Image views are held through weak references; the static helpers read them back with get()
     * and cast to ImageView.
     */
    WeakReference streetViewRef;
    WeakReference emptyStreetViewImageRef;
    WeakReference emptyStreetViewBackgroundRef;

    WeakReference siteIconRef;
    WeakReference staticMapImage;
    View staticMapLayout;
    HotspotRecord hotspotRecord = null;

    private GooglePlaceBasicTask basicQuery;
    GooglePlaceDetailTask detailQuery;
    HotspotSearchHandler detailsResult;
    GooglePlacePhotoTask photoQuery;
    StreetViewTask streetViewQuery;
    StaticMapTask staticMapQuery;

    PagerAdapter pagerAdapter;
    TextView titleView;
    TextView ssidView;
    TextView distanceView;
    TextView siteNameView;
    TextView openStatusView;
    TextView websiteView;
    TextView addressView;
    List photoReferences;
    /**
     * Holds one ImageDownloadTask per requested photo; it is rebuilt from empty on each
     * startPhotoQueries call.
     */
    List photoTasks;
    ImageDownloadTask streetViewLoader;
    ImageDownloadTask noStreetViewLoader;
    ImageDownloadTask staticMapLoader;

    CirclePageIndicator pageIndicator;
    FrameLayout emptyStreetViewLayout;
    FrameLayout callLayout;
	
    ViewPager photoPager;
    private ImageView siteIconView;
    private ImageView streetViewImage;
    private ImageView emptyStreetViewImage;
    private ImageView emptyStreetViewBackground;
    ProgressBar photoProgress;
    Button directionButton;
    Button callButton;
    String initialLatitude = null;
    String initialLongitude = null;
    boolean distanceInKm = true;

    /**
     * Photo width is the full display width, and both heights are 20% of the display height (see
     * onCreate).
     */
    int photoWidth;
    int photoHeight;
    int streetViewHeight;
    /**
     * photoCount is capped at maxPhotos; photoLoadedCount is reset to 0 whenever a new photo batch
     * starts.
     */
    int photoCount;
    int photoLoadedCount;
    boolean streetViewAvailable;
    ImageDownloadTimer photoTimeout;
    ImageDownloadTimer streetViewTimeout;
    ImageDownloadTimer noStreetViewTimeout;
    ImageDownloadTimer staticMapTimeout;

    private final int maxPhotos = 6;
    /**
     * These codes are passed to ImageDownloadTask and ImageDownloadTimer; the static helpers use
     * the equal literals 0, 1 and 3 and 20000 directly.
     */
    private final int photoTaskType = 0;
    private final int streetViewTaskType = 1;
    private final int noStreetViewTaskType = 2;
    private final int staticMapTaskType = 3;
    private final int taskTimeoutMs = 20000;
    int pendingRequests = 0;
    /**
     * Loaded in onResume and recycled in every onPause, so it is read again from file on each
     * resume.
     */
    Bitmap noStreetViewBitmap = null;
    boolean hasFinished = false;

    // Each of these clears a timeout timer and hands back the new (null) value.
    static ImageDownloadTimer clearPhotoTimeout(HotspotDetailActivity activity)
    {
        activity.photoTimeout = null;
        return null;
    }

    static ImageDownloadTimer clearStreetViewTimeout(HotspotDetailActivity activity)
    {
        activity.streetViewTimeout = null;
        return null;
    }

    static ImageDownloadTimer clearNoStreetViewTimeout(HotspotDetailActivity activity)
    {
        activity.noStreetViewTimeout = null;
        return null;
    }

    static ImageDownloadTimer clearStaticMapTimeout(HotspotDetailActivity activity)
    {
        activity.staticMapTimeout = null;
        return null;
    }
    
    /**
     * Recurses into every child before removeAllViews empties the group, and clears each
     * background drawable's callback so the drawables stop referring to their views. Nothing
     * happens for a null root.
     */
    private void detachViews(View root)
	{
		if (root != null)
		{
			if (root.getBackground() != null)
			    root.getBackground().setCallback(null);
			if (root instanceof ViewGroup)
			{
				for (int i = 0; i < ((ViewGroup)root).getChildCount(); i++)
				{
					detachViews(((ViewGroup)root).getChildAt(i));
				}
				((ViewGroup)root).removeAllViews();
			}
		}
	}

    /**
     * This single handler is passed to every Places, street view and static map task created by
     * this activity.
     */
    Handler handler = new HotspotDetailHandler(this);
    private View.OnClickListener directionClickListener = new DirectionsClickListener(this);
    private View.OnClickListener callClickListener = new CallButtonClickListener(this);
    private View.OnClickListener streetViewClickListener = new StreetViewClickListener(this);

    /**
     * Replaces any earlier detailQuery reference; onPause and onResume forward lifecycle calls to
     * it only while basicQuery is null.
     */
    static void startDetailQuery(HotspotDetailActivity activity, String placeReference)
    {
        DebugLog.d("OM.HotspotDetailActivity", "start GPDetail query.");
        activity.detailQuery = new GooglePlaceDetailTask(activity, activity, activity.handler, placeReference, (byte) 0);
        activity.detailQuery.search();
    }

    static void startPhotoQueries(HotspotDetailActivity activity, List photoReferenceList)
    {
        DebugLog.d("OM.HotspotDetailActivity", "start GPPhoto query.");
        // Clearing the list and the loaded count first means a repeated call starts a fresh batch
        // rather than adding to the old one.
        activity.photoTasks.clear();
        activity.photoLoadedCount = 0;
        if (photoReferenceList != null && photoReferenceList.size() != 0)
        {
            // at most six photos are loaded
            activity.photoCount = photoReferenceList.size() >= 6 ? 6 : photoReferenceList.size();
            DebugLog.i("OM.HotspotDetailActivity", "The total number of photos is: " + activity.photoCount);
            // One timer of type 0 covers the whole photo batch rather than each photo.
            activity.photoTimeout = new ImageDownloadTimer(activity, 20000L, 20000L, 0);
            activity.photoTimeout.start();
            // For example, 9 references give photoCount 6 and load references 0 to 5, while 3
            // references load all three.
            for (int i = 0; i < activity.photoCount; i++)
            {
                activity.photoQuery = new GooglePlacePhotoTask(activity, activity, activity.handler,
                        String.valueOf(activity.photoHeight), String.valueOf(activity.photoWidth),
                        (String) photoReferenceList.get(i), (byte) 0);
                // Here the photo task only supplies the download URL, built from the requested
                // height and width as strings.
                String photoUrl = activity.photoQuery.getUrlString();
                ImageDownloadTask photoLoader = new ImageDownloadTask(activity, 0);
                activity.photoTasks.add(photoLoader);
                // The progress bar is shown at 50 once any photo task starts; if no task starts,
                // its visibility is left unchanged.
                if (startTask(photoLoader, photoUrl))
                {
                    activity.photoProgress.setProgress(50);
                    activity.photoProgress.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            DebugLog.i("OM.HotspotDetailActivity", "photoReference list is zero, display the default photo.");
            // With no references, the pager and its indicator are hidden and nothing is
            // downloaded.
            activity.photoPager.setVisibility(View.GONE);
            activity.pageIndicator.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    static boolean startTask(ImageDownloadTask task, String url)
    {
        boolean retval = true;
        if (url != null && url.length() > 0)
        {
            try
            {
                if (android.os.Build.VERSION.SDK_INT >= 11)
                {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                }
                else
                {
                    task.execute(url);
                }
            }
            catch (IllegalStateException e)
            {
                retval = false;
                e.printStackTrace();
            }
        }
        else
        {
            retval = false;
        }
        return retval;
    }

    /**
     * Needs hotspotRecord to be set; the URL is built from the hotspot's latitude and longitude
     * and the street view size.
     */
    static void startStreetViewQuery(HotspotDetailActivity activity)
    {
        DebugLog.d("OM.HotspotDetailActivity", "start GPStreetView query.");
        activity.streetViewQuery = new StreetViewTask(activity, activity, activity.handler,
                String.valueOf(activity.hotspotRecord.getmLatitude()),
                String.valueOf(activity.hotspotRecord.getmLongitude()),
                String.valueOf(activity.streetViewHeight), String.valueOf(activity.photoWidth), (byte) 0);
        String streetViewUrl = activity.streetViewQuery.getUrlString();
        activity.streetViewTimeout = new ImageDownloadTimer(activity, 20000L, 20000L, 1);
        activity.streetViewTimeout.start();
        // streetViewLoader is the single instance created in onCreate, so only the first call can
        // start it; later calls get false from startTask.
        startTask(activity.streetViewLoader, streetViewUrl);
    }

    /**
     * Fills the views from hotspotRecord and from the shared HotspotCache.currentRecord. The
     * photo pager is hidden when the details are missing or their status is not OK.
     */
    static void setDisplay(HotspotDetailActivity activity)
    {
        DebugLog.d("OM.HotspotDetailActivity", "setDisplay");
        if (activity.hotspotRecord != null)
        {
            activity.titleView.setText(activity.hotspotRecord.getmSiteName());
            ((ImageView) activity.siteIconRef.get()).setBackgroundResource(activity.hotspotRecord.getmImageResource());
            String ssidText = String.format(activity.getResources().getString(R.string.network_ssid),
                    activity.hotspotRecord.getmSsid());
            activity.ssidView.setText(ssidText);
            // The distance unit is read from UserPref on each call, so a changed preference shows
            // the next time the display is refreshed.
            activity.distanceInKm = UserPref.getInstance(activity.getApplicationContext())
                    .isHotspotDistanceKMUnit();
            activity.distanceView.setText(HotspotUtils.getDistanceString(activity.hotspotRecord.getmDistance(),
                    activity.distanceInKm));
            activity.siteNameView.setText(activity.hotspotRecord.getmSiteName());
            String address = activity.hotspotRecord.getmSiteAddress() + ", " + activity.hotspotRecord.getmCity()
                    + ", " + activity.hotspotRecord.getmState() + ", " + activity.hotspotRecord.getmCountry();
            activity.addressView.setText(address);
        }
        HotspotGpRecord details = HotspotCache.currentRecord;
        // The Places section is used only when the cached record's status equals "OK", ignoring
        // case, and a hotspot record exists.
        if (details != null && details.getmStatus() != null && details.getmStatus().equalsIgnoreCase("OK")
                && activity.hotspotRecord != null)
        {
            String isOpenNow = details.getmIsOpenNow();
            if (!StringUtils.isNullOrEmpty(isOpenNow))
            {
                if (isOpenNow.equalsIgnoreCase("true"))
                {
                    // opening hours are keyed by day of week starting at 0
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    String openText;
                    // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Sunday
                    // looks up key "0" and Wednesday (4) looks up key "3".
                    if (details.getmOpenHoursMap().containsKey(String.valueOf(day - 1)))
                    {
                        Map openHoursMap = details.getmOpenHoursMap();
                        day--;
                        OpenHoursEntry hours = (OpenHoursEntry) openHoursMap.get(String.valueOf(day));
                        // Built from the entry's openTime and closeTime, for example "Open today:
                        // 09:00-17:00".
                        openText = "Open today: " + hours.openTime + "-" + hours.closeTime;
                    }
                    else
                    {
                        DebugLog.i("OM.HotspotDetailActivity", "GP showing Open Now, but no open hours are provided.");
                        // An open-now flag without hours for today still shows a plain open label.
                        openText = "Open today";
                    }
                    activity.openStatusView.setText(openText);
                }
                else
                {
                    activity.openStatusView.setText("Closed");
                    activity.openStatusView.setTextColor(activity.getResources().getColor(R.color.closed_red));
                }
                activity.openStatusView.setVisibility(View.VISIBLE);
            }
            // The call and website rows stay hidden unless Places supplied a non-empty phone
            // number or website.
            if (!StringUtils.isNullOrEmpty(details.getmPhone()))
            {
                activity.callLayout.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isNullOrEmpty(details.getmWebsite()))
            {
                activity.websiteView.setText(details.getmWebsite());
                activity.websiteView.setVisibility(View.VISIBLE);
            }
        }
        // This is the exact complement of the OK check above, so without usable Places data the
        // photo pager and indicator are hidden.
        if ((details == null || details.getmStatus() == null || !details.getmStatus().equalsIgnoreCase("OK"))
                && activity.hotspotRecord != null)
        {
            activity.photoPager.setVisibility(View.GONE);
            activity.pageIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * The static map uses the same dimensions as the street view (streetViewHeight by photoWidth)
     * and a type-3 timer.
     */
    static void startStaticMapQuery(HotspotDetailActivity activity)
    {
        DebugLog.d("OM.HotspotDetailActivity", "start StaticMap query.");
        activity.staticMapQuery = new StaticMapTask(activity, activity, activity.handler,
                String.valueOf(activity.hotspotRecord.getmLatitude()),
                String.valueOf(activity.hotspotRecord.getmLongitude()),
                String.valueOf(activity.streetViewHeight), String.valueOf(activity.photoWidth), (byte) 0);
        String staticMapUrl = activity.staticMapQuery.getUrlString();
        activity.staticMapTimeout = new ImageDownloadTimer(activity, 20000L, 20000L, 3);
        activity.staticMapTimeout.start();
        startTask(activity.staticMapLoader, staticMapUrl);
    }

    /**
     * Puts the camera placeholder icon and the empty-holder background colour in place of a street
     * view image.
     */
    static void showEmptyStreetView(HotspotDetailActivity activity)
    {
        ((ImageView) activity.emptyStreetViewImageRef.get()).setImageResource(R.drawable.icon_empty_camera);
        ((ImageView) activity.emptyStreetViewBackgroundRef.get())
                .setBackgroundColor(activity.getResources().getColor(R.color.hsf_empty_holder_bg_color));
    }

    /**
     * Same placeholder for the map; here the colour goes on the surrounding layout rather than on
     * the image view.
     */
    static void showStaticMapUnavailable(HotspotDetailActivity activity)
    {
        ((ImageView) activity.staticMapImage.get()).setImageResource(R.drawable.icon_empty_camera);
        activity.staticMapLayout.setBackgroundColor(activity.getResources().getColor(R.color.hsf_empty_holder_bg_color));
    }

    /**
     * Makes the pager and indicator visible again, after startPhotoQueries or setDisplay may have
     * set them to GONE, and refreshes both from the adapter.
     */
    static void refreshPhotoPager(HotspotDetailActivity activity)
    {
        activity.pagerAdapter.notifyDataSetChanged();
        activity.photoPager.invalidate();
        activity.photoPager.setVisibility(View.VISIBLE);
        activity.pageIndicator.setVisibility(View.VISIBLE);
        activity.pageIndicator.notifyDataSetChanged();
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DebugLog.d(TAG, "Inside onCreate()");
        appContext = getApplicationContext();
        activityContext = this;
        photoReferences = new ArrayList();
        photoTasks = new ArrayList();
        // Each loader is created once per activity instance.
        streetViewLoader = new ImageDownloadTask(this, streetViewTaskType);
        noStreetViewLoader = new ImageDownloadTask(this, noStreetViewTaskType);
        staticMapLoader = new ImageDownloadTask(this, staticMapTaskType);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // For example, a 480 by 800 display gives photoWidth 480, photoHeight 160 and
        // streetViewHeight 160.
        photoWidth = width;
        photoHeight = (int) (height * 0.20);
        streetViewHeight = (int) (height * 0.20);

        DebugLog.i(TAG, "ImageSize: width = " + photoWidth + ", photo height = " + photoHeight + ", streetView height = "
                + streetViewHeight);

        setContentView(R.layout.hotspot_detail);
        titleView = (TextView) findViewById(R.id.hotspot_title_id);
        photoPager = (ViewPager) findViewById(R.id.view_pager);
        photoPager.setOnTouchListener(new HotspotTouchListener(this));

        // The pager must have its adapter before it is handed to the page indicator below.
        pagerAdapter = new HotspotImagePagerAdapter(this, (byte) 0);
        photoPager.setAdapter(pagerAdapter);
        photoPager.setVisibility(View.VISIBLE);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setViewPager(photoPager);

        emptyStreetViewLayout = (FrameLayout) findViewById(R.id.empty_streetview_layout);
        emptyStreetViewImage = (ImageView) findViewById(R.id.empty_streetview_image);
        emptyStreetViewImageRef = new WeakReference(emptyStreetViewImage);
        emptyStreetViewBackground = (ImageView) findViewById(R.id.empty_streetview_background);
        emptyStreetViewBackgroundRef = new WeakReference(emptyStreetViewBackground);

        photoProgress = (ProgressBar) findViewById(R.id.progressbar_photo);
        siteIconView = (ImageView) findViewById(R.id.siteIcon);
        siteIconRef = new WeakReference(siteIconView);
        ssidView = (TextView) findViewById(R.id.ssid);
        distanceView = (TextView) findViewById(R.id.distance);
        siteNameView = (TextView) findViewById(R.id.siteName);
        openStatusView = (TextView) findViewById(R.id.open_close);
        websiteView = (TextView) findViewById(R.id.website);
        streetViewImage = (ImageView) findViewById(R.id.street_view);
        streetViewRef = new WeakReference(streetViewImage);
        staticMapImage = new WeakReference(findViewById(R.id.static_map));
        staticMapLayout = findViewById(R.id.static_map_layout);
        addressView = (TextView) findViewById(R.id.address);
        directionButton = (Button) findViewById(R.id.direction);
        callButton = (Button) findViewById(R.id.call);
        callLayout = (FrameLayout) findViewById(R.id.call_framelayout);

        directionButton.setOnClickListener(directionClickListener);
        callButton.setOnClickListener(callClickListener);
        streetViewImage.setClickable(true);
        streetViewImage.setOnClickListener(streetViewClickListener);
        // The empty placeholder background opens the same street view action as the real image.
        emptyStreetViewBackground.setOnClickListener(streetViewClickListener);

        Intent intent = getIntent();
        if (intent != null)
        {
            hotspotRecord = intent.getParcelableExtra("hotspot_record");
            initialLatitude = intent.getStringExtra("latitude");
            initialLongitude = intent.getStringExtra("longitude");
            DebugLog.i(TAG,"Get the intent with HotspotRecord: " + hotspotRecord.toString());
            DebugLog.i(TAG,"The initial searched lat is: " + initialLatitude +
                    ", lon is: " + initialLongitude);
        }

        DebugLog.d(TAG,"start GPBasic query.");
        // The place search text is the map search name and the site address joined by a space; the
        // hotspot's coordinates are passed alongside it.
        String address = hotspotRecord.getmMapSearchName() + ' ' + hotspotRecord.getmSiteAddress();
        double latitude = hotspotRecord.getmLatitude();
        double longitude = hotspotRecord.getmLongitude();
        basicQuery = new GooglePlaceBasicTask(this, this, handler,
                String.valueOf(latitude),
                String.valueOf(longitude), address, (byte) 0);
        basicQuery.search();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    	// Runs on the view tree after super.onDestroy, and then asks the runtime to collect
    	// garbage.
    	detachViews(findViewById(R.id.detailview_parent));
        System.gc();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The basic query takes precedence; the detail query is paused only when no basic query
        // exists. The same rule applies in onResume.
        if (basicQuery != null)
        {
            basicQuery.activityPaused();
        }
        else if (detailQuery != null)
        {
            detailQuery.activityPaused();
        }

        if (noStreetViewBitmap != null)
        {
            noStreetViewBitmap.recycle();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (basicQuery != null)
        {
            basicQuery.activityResumed();
        }
        else if (detailQuery != null)
        {
            detailQuery.activityResumed();
        }
        if (directionButton != null)
        {
            // Resets both buttons to their unpressed background on each return to the screen.
            directionButton.setBackgroundResource(R.drawable.btn_up);
        }
        if (callButton != null)
        {
            callButton.setBackgroundResource(R.drawable.btn_up);
        }

        String fileName = "noStreetviewImage.png";
        String dirName = "Temp";
        // The placeholder image is cached as noStreetviewImage.png in a Temp directory.
        noStreetViewBitmap = HotspotUtils.getNoStreetviewImageFromFile(appContext, dirName, fileName);

        if (noStreetViewBitmap == null)
        {
            DebugLog.d(TAG,"start NoStreetView query.");
            // The download uses fixed coordinates rather than the hotspot's and reuses the
            // streetViewQuery field, replacing any earlier street view task reference.
            streetViewQuery = new StreetViewTask(this, this, handler, "42.293564", "-30.146484",
                    String.valueOf(streetViewHeight),String.valueOf(photoWidth), (byte) 0);
            String noStreetViewUrl = streetViewQuery.getUrlString();
            // Uses task type 2, so its timer and loader are kept apart from the real street view
            // download, which uses type 1.
            noStreetViewTimeout = new ImageDownloadTimer(this, taskTimeoutMs, taskTimeoutMs, noStreetViewTaskType);
            noStreetViewTimeout.start();
            startTask(noStreetViewLoader, noStreetViewUrl);
            DebugLog.i(TAG, "search for no StreetView image, this should hanppen only once");
        }
    }
}
