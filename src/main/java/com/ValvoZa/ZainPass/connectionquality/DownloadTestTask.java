/*
 * Measures download throughput by fetching one URL in the background and reading the body in
 * 4096-byte chunks, reporting bytes-per-second progress to a DownloadListener about once a second.
 * doInBackground hands its URL to download, which stops at the end of the stream, on timeout or on
 * cancellation; onPostExecute then passes the final TestResult to the listener. A static counter
 * shared by every instance counts running downloads: onPreExecute raises it and each ending
 * download lowers it. A download that ends normally or on error while no other is running reports
 * 100 percent.
 */
package com.ValvoZa.ZainPass.connectionquality;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadTestTask extends QualityTask<URL, Long, TestResult> {
    private static String LOG_TAG = "OM.DownloadAsyncTask";
    private DownloadListener listener;
    private final long timeoutSeconds;
    /**
     * Shared by all DownloadTestTask instances. It is raised in onPreExecute and lowered once on a
     * normal end, an error or a timeout, and it is set to 0 on cancel.
     */
    private static final AtomicInteger activeCount = new AtomicInteger();

    /**
     * timeoutSeconds bounds the measuring time. listener may be null, and then no progress or
     * completion is reported.
     */
    public DownloadTestTask(DownloadListener listener, long timeoutSeconds) {
        this.listener = listener;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Closes the stream and only logs a failure, so cleanup cannot throw out of the measurement
     * path.
     */
    private static void closeStream(ByteArrayOutputStream byteArrayOutputStream) {
        if (byteArrayOutputStream != null) {
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
                DebugLog.error(LOG_TAG, "Exception:", e.getMessage());
            }
        }
    }

    private static void closeStream(BufferedInputStream bufferedInputStream){
        if(bufferedInputStream != null){
            try{
                bufferedInputStream.close();
            }catch(Exception e){
                DebugLog.error(LOG_TAG, "Exception:", e.getMessage());
            }
        }
    }

    private void reportProgress(double bytesPerSecond, int progress){
        if(listener != null){
            listener.onDownloadProgress(bytesPerSecond, progress);
        }
    }

    private TestResult download(URL url) {
        DebugLog.info(LOG_TAG, "downloadFile: ", url.toString());
        HttpURLConnection urlConnection = null;
        double bytesPerSecond = 0.0;
        boolean status;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // Connecting may take up to 5 s and each blocking read up to 4 s. A stalled read
            // throws an IOException, which ends the test with status false.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(4000);
            urlConnection.connect();

            final BufferedInputStream in=new BufferedInputStream(urlConnection.getInputStream());

            // May be -1 when the server sends no length or the body is too large for an int;
            // progress then follows the elapsed share of the timeout below.
            final int contentLength = urlConnection.getContentLength();

            ByteArrayOutputStream byteArrayOutputStream;
            final int bufferSize=4096;
            byte[] buffer=new byte[bufferSize];

            long startTimeNs = System.nanoTime();
            long deltaTimeNs;
            // set when progress was reported for the previous chunk
            boolean reported = false;
            long lastNs = startTimeNs;

            long totalBytesRead = 0;
            int bytesRead;
            int percentDone;

            // read returns -1 at the end of the stream, which ends the loop.
            while((bytesRead=in.read(buffer))>0){
                // After a report, the one-second window restarts at this chunk. Otherwise lastNs
                // stays where it was, so the gap keeps growing until the next report.
                if(reported){
                    lastNs = System.nanoTime();
                }

                byteArrayOutputStream = new ByteArrayOutputStream();
                byteArrayOutputStream.write(buffer, 0, bytesRead);

                totalBytesRead += bytesRead;
                long nowNs = System.nanoTime();
                deltaTimeNs = nowNs - startTimeNs;
                // For a 10000-byte body with 2500 bytes read, this gives 25. With no length and
                // timeoutSeconds 9, 5 s elapsed gives 100*5/10 = 50, capped at 100.
                percentDone = contentLength > 0
                        ? (int)(100 * totalBytesRead / (long)contentLength)
                        : (int)Math.min(100, 100 * deltaTimeNs / TimeUnit.SECONDS.toNanos(timeoutSeconds + 1));

                // toSeconds truncates, so with timeoutSeconds 10 this fires only after 11 whole
                // seconds. The partial rate counts as a success, and the decrement here takes the
                // place of the one after the loop.
                if(TimeUnit.NANOSECONDS.toSeconds(deltaTimeNs) > timeoutSeconds) {
                    DebugLog.info(LOG_TAG, "download timeout");
                    bytesPerSecond = RateUtils.calculate(totalBytesRead, deltaTimeNs);
                    reportProgress(bytesPerSecond, getDeltaProgress(activeCount.getAndDecrement(), percentDone));
                    closeStream(in);
                    closeStream(byteArrayOutputStream);
                    TestResult result = new TestResult(bytesPerSecond, true);
                    return result;
                }else if(TimeUnit.NANOSECONDS.toSeconds(nowNs - lastNs) >= 1){
                    reported = true;
                    bytesPerSecond = RateUtils.calculate(totalBytesRead, deltaTimeNs);
                    reportProgress(bytesPerSecond, percentDone);
                }else{
                    reported = false;
                }
                closeStream(byteArrayOutputStream);

                // Checked after each chunk. Cancel returns null without reporting completion and
                // zeroes the shared counter instead of lowering it.
                if(isCancelled()){
                    DebugLog.info(LOG_TAG, "cancelled download");
                    activeCount.set(0);
                    closeStream(in);
                    return null;
                }
            }

            //download finished successfully if we get here
            bytesPerSecond = RateUtils.calculate(totalBytesRead, (System.nanoTime() - startTimeNs));
            closeStream(in);
            status = true;
        } catch (IOException e) {
            DebugLog.error(LOG_TAG, String.format("IOException", e.getMessage()));
            status = false;
        }catch (OutOfMemoryError err) {
            DebugLog.error(LOG_TAG, String.format("OutOfMemoryError", err.getMessage()));
            status = false;
        }finally {
            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }
        // the last running download reports completion
        if (activeCount.getAndDecrement() == 1) {
            reportProgress(bytesPerSecond, 100);
        }
        return new TestResult(bytesPerSecond, status);
    }

    @Override
    protected TestResult doInBackground(URL... params) {
        return download(params[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activeCount.getAndIncrement();
    }

    @Override
    protected void onPostExecute(TestResult result) {
        super.onPostExecute(result);
        // A null result from cancellation reaches the listener as rate 0 and status false.
        if (listener != null) {
            double bytesPerSecond = 0.0;
            boolean status = false;
            if(result != null){
                bytesPerSecond = result.getBytesPerSecond();
                status = result.getStatus();
            }

            DebugLog.info(LOG_TAG, "download rate: ",  Double.toString(bytesPerSecond), "result: ", Boolean.toString(status));
            listener.onDownloadTestComplete(bytesPerSecond, status);
        }
    }
}
