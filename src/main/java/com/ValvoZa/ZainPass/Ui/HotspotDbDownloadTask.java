/*
 * Downloads the hotspot database zip into the activity's databasePath and can resume a partial
 * file. It sends an HTTP Range request that starts at the current .zip size and writes the reply
 * after the bytes already on disk. Before writing, it compares the server's X-Md5-Sum header with
 * the sum saved in UserPref. If the remote file changed while a partial zip exists, it posts
 * FILE_MODIFIED and cancels itself rather than appending mismatched data. On success onPostExecute
 * starts HotspotDbExtractTask. A failure or a user cancel puts the activity into the RESUME state
 * and persists that state.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.AsyncTask;

import com.ValvoZa.ZainPass.Hotspot.HotspotEventType;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.UserPref;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

final class HotspotDbDownloadTask extends AsyncTask<String, Integer, Boolean> {

    private static final String TAG = "OM.HotspotDownloadActivity";
    private static final int TIMEOUT_VALUE = 20000;
    private static final String X_MD5_SUM = "X-Md5-Sum";
    private static final String HOTSPOT_DB_ZIP_FILENAME = "hotspots.db.zip";

    final HotspotDownloadActivity activity;
    // remember the percent to sync with the number of posting msg
    private int lastProgress = -1;
    // set when the task cancels itself because the remote file has changed
    private boolean cancelledForUpdate = false;

    private HotspotDbDownloadTask(HotspotDownloadActivity activity) {
        this.activity = activity;
    }

    HotspotDbDownloadTask(HotspotDownloadActivity activity, byte b) {
        this(activity);
    }

    /**
     * Only the ordinal of the state is persisted, so the order of the DownloadState constants is
     * part of what UserPref stores.
     */
    private void setResumeState() {
        // when cancel download task, set state to resume and update the views
        activity.downloadState = DownloadState.RESUME;
        UserPref.getInstance(activity.appContext)
                .setLastOfflineDLStatus(activity.downloadState.ordinal());
        activity.updateViews();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        // there are two feature in this method:
        // 1. download a file -> need the length of the file
        // 2. continue downloading the size since last download -> need the scan of the file which
        // is already be downloaded
        String downloadFilePath = activity.databasePath + HOTSPOT_DB_ZIP_FILENAME;
        DebugLog.debug(TAG, "downloadFilePath: " + downloadFilePath);
        // Index 0 is the size of the partial .zip already on disk and index 1 is the database
        // size; only index 0 is used to resume.
        long[] fileSizes = activity.getDbFileSizes();
        DebugLog.info(TAG, ".zip file size = "
                + fileSizes[0] + ", database size = " + fileSizes[1]);

        boolean res = false;
        HttpURLConnection urlConnection = null;
        try {
            // Fix, try to chang the keepAlive value of the HttpURLConnection
            System.setProperty("http.keepAlive", "false");
            urlConnection = (HttpURLConnection) (new URL(urls[0])).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(TIMEOUT_VALUE);
            urlConnection.setReadTimeout(TIMEOUT_VALUE);
            // An open-ended range such as "bytes=2000000-" asks for everything after the 2,000,000
            // bytes already saved. A server that honours it replies 206 with only the rest of the
            // file.
            urlConnection.setRequestProperty("Range", "bytes=" + fileSizes[0] + "-");
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.connect();

            InputStream inputStream = null;
            int response = urlConnection.getResponseCode();
            DebugLog.info(TAG, "response = " + response);
            // Returning false here still runs the finally block, and onPostExecute then takes the
            // failure path.
            if (response == -1) {
                DebugLog.error(TAG, "HttpURLConnection.getResponseCode() = -1! " +
                        "System.setProperty() doesn't work.");
                return false;
            } else if (response < 400) {
                String curMd5sum = urlConnection.getHeaderField(X_MD5_SUM);
                DebugLog.info(TAG, "current md5sum = " + curMd5sum);
                // Without a sum there is nothing to compare against, so the download is refused
                // instead of being treated as a change.
                if (curMd5sum == null) {
                    DebugLog.error(TAG, "Md5Sum is null.");
                    return false;
                }
                String lastOfflineDownloadMd5sum = UserPref.getInstance(activity.appContext)
                        .getLastOfflineDlMd5sum();
                DebugLog.info(TAG, "last md5sum = " + lastOfflineDownloadMd5sum);
                // An empty stored sum is seeded with the current one, so the first run never looks
                // like a modified file.
                if (lastOfflineDownloadMd5sum.equals("")) {
                    // first use, initial md5sum by current md5sum
                    UserPref.getInstance
                            (activity.appContext).setLastOfflineDlMd5sum(curMd5sum);
                    lastOfflineDownloadMd5sum = curMd5sum;
                }
                // A changed sum is saved right away. With no partial file, the new file simply
                // downloads from the start. With a partial file, the task cancels itself and sets
                // cancelledForUpdate so that onCancelled does not overwrite the state with RESUME.
                if (!lastOfflineDownloadMd5sum.equals(curMd5sum)) {
                    UserPref.getInstance
                            (activity.appContext).setLastOfflineDlMd5sum(curMd5sum);
                    File downloadFile = new File(downloadFilePath);
                    if (!downloadFile.exists()) {
                        cancelledForUpdate = false;
                        inputStream = urlConnection.getInputStream();
                    } else {
                        activity.statusHandler.sendEmptyMessage(
                                HotspotEventType.FILE_MODIFIED.ordinal());
                        DebugLog.info(TAG, "cancel download task.");
                        cancelledForUpdate = true;
                        cancel(true);
                    }
                } else {
                    cancelledForUpdate = false;
                    inputStream = urlConnection.getInputStream();
                }
                // this is the remaining length of the file (not the total file size, ex: online
                // file size = 10M, but the i have finished 2M, it shows the length 8M)
                int remainingLength = urlConnection.getContentLength();
                DebugLog.debug(TAG, "The remaining lenght of file: " + remainingLength);

                // a 200 reply carries the whole file, so it is written from the start
                long resumeOffset = response == HttpURLConnection.HTTP_OK ? 0 : fileSizes[0];
                // "rw" creates the file if it is missing. setLength then cuts off anything past
                // the offset. For example, after a 200 reply a 2,000,000-byte partial file is
                // truncated to 0 and rewritten. After a 206 reply it is kept and new bytes follow
                // byte 2,000,000.
                RandomAccessFile randomAccessFile = new RandomAccessFile(downloadFilePath,"rw");
                // write the data after the resume offset
                randomAccessFile.setLength(resumeOffset);
                randomAccessFile.seek(resumeOffset);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                // The buffer is 4096 bytes unless less than that remains. For example, 1,000
                // remaining bytes give a 1,000-byte buffer and 8,000,000 give 4096.
                byte[] data = new byte[remainingLength > 4096 ? 4096 : remainingLength];
                int count = 0;
                long total = 0;

                // Progress counts the resumed bytes as already done. With resumeOffset 2,000,000,
                // remainingLength 8,000,000 and 1,000,000 bytes read, progress is 3,000,000 * 100
                // / 10,000,000 = 30.
                while ((count = bufferedInputStream.read(data)) > 0) {
                    total += count;
                    int progress = (int) ((resumeOffset + total) * 100 /
                            (remainingLength + resumeOffset));
                    activity.finishPercentage = progress;
                    publishProgress(progress);
                    randomAccessFile.write(data, 0, count);

                    // stop reading once the task has been cancelled
                    if (isCancelled()) {
                        break;
                    }
                }
                randomAccessFile.close();
                bufferedInputStream.close();
                // res is set to true even when the loop stopped because of a cancel. For a
                // cancelled task AsyncTask calls onCancelled instead of onPostExecute, so
                // extraction does not start.
                res = true;
            }
        } catch (IndexOutOfBoundsException e) {
            // Every catch only logs, leaving res false, so any exception leads to the RESUME and
            // certificate path in onPostExecute.
            DebugLog.error(TAG, String.format("IndexOutOfBoundsException %s", e.getMessage()));
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            DebugLog.error(TAG, String.format("FileNotFoundException %s", e.getMessage()));
            e.printStackTrace();
        } catch (ProtocolException e) {
            DebugLog.error(TAG, String.format("ProtocolException %s", e.getMessage()));
            e.printStackTrace();
        } catch (NullPointerException e) {
            DebugLog.error(TAG, String.format("NullPointerException %s", e.getMessage()));
            e.printStackTrace();
        } catch (IllegalStateException e) {
            DebugLog.error(TAG, String.format("IllegalStateException %s", e.getMessage()));
            e.printStackTrace();
        } catch (IOException e) {
            DebugLog.error(TAG, String.format("IOException %s", e.getMessage()));
            e.printStackTrace();
        } catch (Exception e) {
            DebugLog.error(TAG, String.format("Exception %s", e.getMessage()));
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return res;
    }

    @Override
    protected void onCancelled() {
        DebugLog.debug(TAG, "onCancelled");
        // A cancel the task made itself after detecting a change is skipped here, so the
        // FILE_MODIFIED message handles that case. Any other cancel moves the activity to RESUME.
        if (!cancelledForUpdate) {
            setResumeState();
        }
    }

    /**
     * AsyncTask calls this version with the background result after a cancel. It applies the same
     * cancelledForUpdate guard as the no-argument version and does not call super.
     */
    protected void onCancelled(Boolean result) {
        DebugLog.debug(TAG, "onCancelled(Boolean result)");
        if (!cancelledForUpdate) {
            setResumeState();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DebugLog.info(TAG, "HotspotDBDownloadTask result =" + result);
        // The null check guards the unboxing. Only a true result moves on to extraction, which
        // continues on a new task.
        if (result != null && result) {
            new HotspotDbExtractTask(activity, (byte) 0).execute();
        } else {
            // failed, set resume state
            DebugLog.error(TAG, "HotspotDBDownloadTask failed!");
            if (activity.downloadTask != null) {
                activity.downloadTask.cancel(true);
            }
            activity.downloadState = DownloadState.RESUME;
            UserPref.getInstance(activity.appContext)
                    .setLastOfflineDLStatus(activity.downloadState.ordinal());
            activity.updateViews();
            activity.launchCertificateActivity();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // PAUSE is shown while the transfer runs but is not written to UserPref, unlike RESUME and
        // DONE.
        activity.downloadState = DownloadState.PAUSE;
        activity.updateViews();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Many 4096-byte chunks can round to the same percentage, so the text is redrawn only when
        // the value changes.
        if (values[0] != lastProgress) {
            DebugLog.debug(TAG, HotspotDownloadActivity.formatPercentage(values[0]));
            activity.percentageText.setText(HotspotDownloadActivity.formatPercentage(values[0]));
            lastProgress = values[0];
        }
    }
}
