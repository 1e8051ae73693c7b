/*
 * Asks the server whether the offline hotspot database has changed, using the MD5 sum it returns
 * in the X-Md5-Sum header instead of downloading anything. doInBackground sends a GET, compares
 * that header with the sum saved in UserPref and saves the new value when they differ. It returns
 * whether the file changed and sets responseFailed. onPostExecute reads both to choose one of
 * three outcomes on the UI thread. onPreExecute and onPostExecute show and hide the activity's
 * checkUpdateProgress bar around the request.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.AsyncTask;
import android.view.View;

import com.ValvoZa.ZainPass.Hotspot.HotspotEventType;
import com.ValvoZa.ZainPass.Hotspot.HotspotUtils;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.UserPref;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

final class HotspotDbCheckUpdateTask extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "OM.HotspotDownloadActivity";
    private static final int TIMEOUT_VALUE = 20000;
    private static final String X_MD5_SUM = "X-Md5-Sum";

    final HotspotDownloadActivity activity;
    /**
     * Starts true and is cleared only after a reply below 400 has been handled, so a -1 code, any
     * code of 400 or more, or any exception leaves it true; onPostExecute uses it to tell a failed
     * request from a successful one that found no change.
     */
    private boolean responseFailed = true;

    private HotspotDbCheckUpdateTask(HotspotDownloadActivity activity) {
        this.activity = activity;
    }

    HotspotDbCheckUpdateTask(HotspotDownloadActivity activity, byte b) {
        this(activity);
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        boolean isModified = false;
        HttpURLConnection urlConnection = null;
        // http.keepAlive is a JVM-wide system property, so setting it here also affects every
        // later HttpURLConnection in the process, including the one HotspotDbDownloadTask opens.
        try {
            // Fix, try to chang the keepAlive value of the HttpURLConnection
            System.setProperty("http.keepAlive", "false");
            urlConnection = (HttpURLConnection) (new URL(urls[0]))
                    .openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(TIMEOUT_VALUE);
            urlConnection.setReadTimeout(TIMEOUT_VALUE);
            // Asking for the identity encoding keeps the server from compressing the reply, so the
            // body and its length are the raw bytes.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.connect();

            int response = urlConnection.getResponseCode();
            DebugLog.info(TAG,"response = " + response);

            if (response == -1) {
                DebugLog.error(TAG,"HttpURLConnection.getResponseCode() = -1! " +
                        "System.setProperty() doesn't work.");
            } else if (response < 400) {
                String curMd5sum = urlConnection.getHeaderField(X_MD5_SUM);
                DebugLog.info(TAG,"current md5sum = " + curMd5sum);
                String lastOfflineDownloadMd5sum = UserPref.getInstance(activity.appContext)
                        .getLastOfflineDlMd5sum();
                DebugLog.info(TAG,"last md5sum = " + lastOfflineDownloadMd5sum);

                // Saving the new sum here means a later HotspotDbDownloadTask finds the saved and
                // current sums equal and takes its plain download path. If the sums match, nothing
                // is saved and isModified stays false.
                if (!lastOfflineDownloadMd5sum.equals(curMd5sum)) {
                    UserPref.getInstance(activity.appContext).setLastOfflineDlMd5sum
                            (curMd5sum);
                    isModified = true;
                }
                // Reached whether or not the sum changed, so an unchanged file ends as result
                // false with responseFailed false.
                responseFailed = false;
            }
        } catch (IndexOutOfBoundsException e) {
            DebugLog.error(TAG,String.format("IndexOutOfBoundsException %s",
                    e.getMessage()));
            e.printStackTrace();
            isModified = false;
        } catch (FileNotFoundException e) {
            DebugLog.error(TAG,String.format("FileNotFoundException %s",
                    e.getMessage()));
            e.printStackTrace();
            isModified = false;
        } catch (ProtocolException e) {
            DebugLog.error(TAG,String.format("ProtocolException %s",
                    e.getMessage()));
            e.printStackTrace();
            isModified = false;
        } catch (NullPointerException e) {
            DebugLog.error(TAG,String.format("NullPointerException %s",
                    e.getMessage()));
            e.printStackTrace();
            isModified = false;
        } catch (IllegalStateException e) {
            DebugLog.error(TAG,String.format("IllegalStateException %s",
                    e.getMessage()));
            e.printStackTrace();
            isModified = false;
        } catch (IOException e) {
            DebugLog.error(TAG, String.format("IOException %s", e.getMessage()));
            e.printStackTrace();
            isModified = false;
        } catch (Exception e) {
            DebugLog.error(TAG,String.format("Exception %s", e.getMessage()));
            e.printStackTrace();
            isModified = false;
        } finally {
            // The connection is disconnected on every path, including the exception paths, because
            // the finally block runs either way.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return isModified;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DebugLog.info(TAG, "HotspotDBCheckUpdateTask result =" + result);
        activity.checkUpdateProgress.setVisibility(View.GONE);
        // True sends FILE_MODIFIED to the activity's handler. A failed request opens the
        // certificate activity. A good reply with an unchanged sum shows the "no updates
        // available" dialog.
        if (result) {
            activity.statusHandler.sendEmptyMessage(HotspotEventType.FILE_MODIFIED.ordinal());
        } else if (responseFailed) {
            DebugLog.error(TAG, "HotspotDBCheckUpdateTask failed because of the responseCode");
            activity.launchCertificateActivity();
        } else {
            DebugLog.info(TAG, "HotspotDBCheckUpdateTask failed because of no update available");

            HotspotUtils.displayNoRecordDialog(activity.uiContext, activity.statusHandler, ""
                    , activity.getResources().getString(R.string.no_updates_available));
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The bar is set to a fixed 50 before it is shown, and nothing in this task moves it
        // afterwards.
        activity.checkUpdateProgress.setProgress(50);
        activity.checkUpdateProgress.setVisibility(View.VISIBLE);
    }
}
