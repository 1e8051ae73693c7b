/*
 * Static helpers shared by the hotspot screens. calDistance gives distances in miles, and
 * getDistanceString turns them into short mile or kilometre labels; getImageResource maps a
 * hotspot type to a drawable through the two icon maps. The dialog builders wire the listener
 * classes to a Handler, so user choices reach it as HotspotEventType ordinals, and each builder
 * casts its context to Activity, so callers must pass one. Images are fetched over HTTP, saved as
 * PNG in an app-private folder and read back from the same path.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.LocationHelper;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class HotspotUtils
{
    /**
     * Maps a hotspot type to the base name of its filled drawable; getImageResource falls back to
     * icon_wifi for unlisted types.
     */
    public static Map iconByType;
    /**
     * Maps the same keys to outline drawables; unlisted types fall back to icon_empty_wifi.
     */
    public static Map emptyIconByType;
    
    static {
        HotspotUtils.iconByType = null;
        (HotspotUtils.iconByType = new HashMap()).put("RESTAURANT", "icon_restaurant");
        HotspotUtils.iconByType.put("AIRPORT", "icon_airport");
        HotspotUtils.iconByType.put("HOTEL", "icon_hotel");
        HotspotUtils.iconByType.put("CONVENTION", "icon_convention");
        HotspotUtils.emptyIconByType = null;
        (HotspotUtils.emptyIconByType = new HashMap()).put("RESTAURANT", "icon_empty_restaurant");
        HotspotUtils.emptyIconByType.put("AIRPORT", "icon_empty_airport");
        HotspotUtils.emptyIconByType.put("HOTEL", "icon_empty_hotel");
        HotspotUtils.emptyIconByType.put("CONVENTION", "icon_empty_convention");
    }
    
    /**
     * Downloads and decodes an image with 20-second connect and read timeouts. Only a 200 response
     * is decoded; any other code gives null, as does any exception, which is logged. The finally
     * block disconnects on every path, including the early return.
     */
    public static Bitmap HttpGetImage(final String spec) {
        HttpURLConnection httpURLConnection = null;
        Bitmap bitmap = null;
        try {
            httpURLConnection = (HttpURLConnection)new URL(spec).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(20000);
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.connect();
            final int responseCode = httpURLConnection.getResponseCode();
            DebugLog.d("OM.HotspotUtils", "hotspot HttpGetImage response is: " + responseCode);
            if (responseCode == 200) {
                final InputStream inputStream = httpURLConnection.getInputStream();
                // decodeStream yields null when the bytes aren't a decodable image, so a 200
                // response can still return null.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        }
        catch (Exception ex) {
            DebugLog.e("OM.HotspotUtils", String.format("hotspot HttpGet url exception %s", ex.getMessage()));
            return null;
        }
        finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return bitmap;
    }
    
    // True when the text holds only '0' and '.' characters
    private static boolean isZeroValue(final String text) {
        // Used on truncated distance text: "0.00" passes, so a tiny distance shows as 0, while
        // "0.01" fails at the '1'.
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) != '0' && text.charAt(i) != '.') {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns a new array of newLength holding the leading elements, with any extra slots null;
     * the input array is left as it is. API 9 and later use Arrays.copyOf; older devices build an
     * array of the same component type by reflection and copy min(old, new) elements into it.
     */
    private static String[] resizeArray(final String[] array, final int newLength) {
        if (Build.VERSION.SDK_INT >= 9) {
            return Arrays.copyOf(array, newLength);
        }
        final Class<?> componentType = array.getClass().getComponentType();
        final int length = Array.getLength(array);
        final Object resized = Array.newInstance(componentType, newLength);
        System.arraycopy(array, 0, resized, 0, Math.min(length, newLength));
        return (String[])resized;
    }
    
    /**
     * Returns a copy one element longer with the new element last; for example, [a, b] plus c
     * gives [a, b, c].
     */
    public static String[] addElement(final String[] array, final String element) {
        final String[] extended = resizeArray(array, array.length + 1);
        extended[array.length] = element;
        return extended;
    }
    
    /**
     * Straight-line distance in miles: Location.distanceTo gives metres as a float, which is
     * divided by 1609.34, so 3218.68 m gives 2.0.
     */
    public static double calDistance(final double latitude, final double longitude, final double hotspotLatitude, final double hotspotLongitude) {
        final Location userLocation = new Location("point user");
        userLocation.setLatitude(latitude);
        userLocation.setLongitude(longitude);
        final Location hotspotLocation = new Location("point hotspot");
        hotspotLocation.setLatitude(hotspotLatitude);
        hotspotLocation.setLongitude(hotspotLongitude);
        return userLocation.distanceTo(hotspotLocation) / 1609.34f;
    }
    
    /**
     * True when isMdsConnected or isWifiConnected reports true.
     */
    public static boolean checkInternetConnection(final Context context) {
        final ConnectionManager connectionManager = ConnectionManager.getInstance(context);
        return connectionManager.isMdsConnected() || connectionManager.isWifiConnected();
    }
    
    /**
     * Returns first followed by second in a new array; resizeArray leaves the tail null and the
     * arraycopy fills it.
     */
    public static String[] concat(final String[] first, final String[] second) {
        final String[] joined = resizeArray(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
    
    /**
     * Title and message are set only when non-empty. Cancel posts nothing, OK posts DELETE_OK and
     * back posts BACKKEY_PRESSED. Touches outside can't dismiss the dialog, and it isn't shown
     * once the activity is finishing, since showing a window on a finishing activity can fail.
     */
    public static void displayDeleteWarningDialog(final Context context, final Handler handler, final String title, final String message) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        if (title != null && title.length() != 0) {
            dialog.setTitle(title);
        }
        if (message != null && message.length() != 0) {
            dialog.setMessage(message);
        }
        dialog.setOnKeyListener(new DeleteWarningKeyListener(handler));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.Cancel), new DeleteCancelListener());
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DeleteOkListener(handler));
        dialog.setCanceledOnTouchOutside(false);
        if (!((Activity)context).isFinishing()) {
            dialog.show();
        }
    }
    
    /**
     * Same pattern as the delete warning, but with a single OK button in the negative slot that
     * posts ERROR_DIALOG_OK; back posts BACKKEY_PRESSED.
     */
    public static void displayErrorDialog(final Context context, final Handler handler, final String title, final String message) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        if (title != null && title.length() != 0) {
            dialog.setTitle(title);
        }
        if (message != null && message.length() != 0) {
            dialog.setMessage(message);
        }
        dialog.setOnKeyListener(new ErrorDialogKeyListener(handler));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.OK), new ErrorDialogOkListener(handler));
        dialog.setCanceledOnTouchOutside(false);
        if (!((Activity)context).isFinishing()) {
            dialog.show();
        }
    }
    
    /**
     * Like displayErrorDialog, but OK posts nothing and only closes the dialog; back still posts
     * BACKKEY_PRESSED.
     */
    public static void displayNoRecordDialog(final Context context, final Handler handler, final String title, final String message) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        if (title != null && title.length() != 0) {
            dialog.setTitle(title);
        }
        if (message != null && message.length() != 0) {
            dialog.setMessage(message);
        }
        dialog.setOnKeyListener(new NoRecordKeyListener(handler));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.OK), new NoRecordOkListener());
        dialog.setCanceledOnTouchOutside(false);
        if (!((Activity)context).isFinishing()) {
            dialog.show();
        }
    }
    
    /**
     * Opens directions through a VIEW intent on a Google Maps URL whose saddr and daddr are
     * "lat,lng" pairs; for example, from 1.5,2.5 to 3.0,4.0 gives saddr=1.5,2.5&daddr=3.0,4.0.
     */
    public static void getDirections(final Context context, final double fromLat, final double fromLng, final double toLat, final double toLng) {
        final StringBuilder sb = new StringBuilder();
        sb.append("http://maps.google.com/maps?&saddr=");
        sb.append(fromLat);
        sb.append(",");
        sb.append(fromLng);
        sb.append("&daddr=");
        sb.append(toLat);
        sb.append(",");
        sb.append(toLng);
        final Uri parse = Uri.parse(sb.toString());
        final Intent intent = new Intent("android.intent.action.VIEW", parse);
        intent.setFlags(4194304);
        context.startActivity(intent);
    }
    
    /**
     * Formats a mile distance by cutting its decimal text to four characters, without rounding:
     * 2.3456 gives "2.34 mi", 12.789 gives "12.7 mi" and 1234.5 gives "1234 mi". Text made only of
     * zeros and dots becomes "0", so 0.0012 shows as "0 mi".
     */
    public static String getDistanceString(final double distance, final boolean inKilometers) {
        final int length = String.valueOf(distance).length();
        String distanceText;
        if (!inKilometers) {
            String truncated;
            if (length >= 4) {
                truncated = String.valueOf(distance).substring(0, 4);
            }
            else {
                // Text shorter than four characters, such as "0.0", is kept whole, which avoids an
                // out-of-range substring.
                truncated = String.valueOf(distance).substring(0, length);
            }
            if (isZeroValue(truncated)) {
                distanceText = String.valueOf(0) + " mi";
            }
            else {
                distanceText = truncated + " mi";
            }
        }
        else {
            // Converts miles to kilometres. The float constant widens with rounding noise that the
            // four-character cut hides, so 1.0 mi gives "1.60 km".
            final double kilometers = distance * 1.609344f;
            final int kmLength = String.valueOf(kilometers).length();
            String truncated;
            if (kmLength >= 4) {
                truncated = String.valueOf(kilometers).substring(0, 4);
            }
            else {
                truncated = String.valueOf(kilometers).substring(0, kmLength);
            }
            String result;
            if (isZeroValue(truncated)) {
                result = String.valueOf(0) + " km";
            }
            else {
                result = truncated + " km";
            }
            distanceText = result;
        }
        return distanceText;
    }
    
    /**
     * Builds "drawable/<name>" from the filled or empty icon map, or from the wifi fallback for
     * unlisted types, and resolves it with getIdentifier, which returns 0 when no such drawable
     * exists.
     */
    public static int getImageResource(final Context context, final String type, final boolean filled) {
        String resourceName = "drawable/";
        if (filled) {
            if (HotspotUtils.iconByType.containsKey(type)) {
                resourceName = resourceName + HotspotUtils.iconByType.get(type);
            }
            else {
                resourceName = resourceName + "icon_wifi";
            }
        }
        else if (HotspotUtils.emptyIconByType.containsKey(type)) {
            resourceName = resourceName + HotspotUtils.emptyIconByType.get(type);
        }
        else {
            resourceName = resourceName + "icon_empty_wifi";
        }
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }
    
    /**
     * Returns a LocationStrings with both fields null when the location service isn't connected;
     * otherwise the detector supplies the last known coordinates.
     */
    public static LocationStrings getLastLocationStrings() {
        final LocationHelper locationHelper = LocationHelper.getInstance(App.getContext());
        if (!locationHelper.isConnected()) {
            DebugLog.e("OM.HotspotUtils", "Location service is not connected!");
            return new LocationStrings(null, null);
        }
        return new HotspotLocationDetector(App.getContext(), locationHelper).getLastLocationStrings();
    }
    
    /**
     * Reads from dataDir/app_<dirName>/<fileName>, the folder Context.getDir makes, so it finds
     * images that saveImageToInternalMemory wrote under the same names; decodeFile returns null if
     * the file is missing.
     */
    public static Bitmap getNoStreetviewImageFromFile(final Context context, final String dirName, final String fileName) {
        return BitmapFactory.decodeFile(context.getApplicationInfo().dataDir + "/app_" + dirName + "/" + fileName);
    }
    
    /**
     * Returns false when the shared SSID set hasn't been loaded, as well as when the SSID isn't in
     * it.
     */
    public static boolean isSsidInDirectories(final String ssid) {
        boolean found = false;
        if (App.ssidSet != null) {
            found = App.ssidSet.contains(ssid);
        }
        else {
            DebugLog.i("OM.HotspotUtils", "App.mSsidSet is null!");
        }
        return found;
    }
    
    /**
     * Only status 0, which is logged as success, gives true; recoverable and non-recoverable
     * errors both give false and differ only in the log line.
     */
    public static boolean readyToGo(final Context context) {
        boolean ready = true;
        final int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (googlePlayServicesAvailable == 0) {
            DebugLog.d("OM.HotspotUtils", "isGooglePlayServicesAvailable status is: success.");
        }
        else if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesAvailable)) {
            DebugLog.e("OM.HotspotUtils", "isGooglePlayServicesAvailable status is: isUserRecoverableError");
            ready = false;
        }
        else {
            DebugLog.e("OM.HotspotUtils", "isGooglePlayServicesAvailable status is: NotRecoverableError");
            ready = false;
        }
        return ready;
    }
    
    /**
     * getDir creates the private folder if needed, so the exists check fails only when that
     * creation didn't happen. The bitmap is written as PNG, and the quality of 100 has no effect
     * on that lossless format. Only a failure to open the file gives false; an error on close is
     * printed and leaves the result unchanged.
     */
    public static boolean saveImageToInternalMemory(final Context context, final Bitmap bitmap, final String dirName, final String fileName) {
        final File dir = context.getDir(dirName, Context.MODE_PRIVATE);
        final File file = new File(dir, "");
        if (!file.exists()) {
            DebugLog.e("OM.HotspotUtils", "Failed to create directory");
            return false;
        }
        final String path = file.getAbsolutePath() + "/" + fileName;
        FileOutputStream fileOutputStream = null;
        boolean saved = true;
        try {
            fileOutputStream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
            saved = false;
        }
        finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return saved;
    }
    
    /**
     * Code 1000 shows the network error text; every other code shows the internal server error
     * text and is logged. Back and search are swallowed without a message, so the OK button, which
     * posts ERROR_DIALOG_OK, is the only way out.
     */
    public static void showNetworkErrorDialog(final Context context, final Handler handler, final int errorCode) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        switch (errorCode) {
            default: {
                dialog.setMessage(context.getResources().getString(R.string.internal_server_error));
                DebugLog.i("OM.HotspotUtils", "HTTP errror code :" + Integer.toString(errorCode));
                break;
            }
            case 1000: {
                dialog.setMessage(context.getResources().getString(R.string.network_error_message));
                break;
            }
        }
        dialog.setOnKeyListener(new NetworkErrorKeyListener());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.OK), new NetworkErrorOkListener(handler));
        dialog.setCanceledOnTouchOutside(false);
        if (!((Activity)context).isFinishing()) {
            dialog.show();
        }
    }
}
