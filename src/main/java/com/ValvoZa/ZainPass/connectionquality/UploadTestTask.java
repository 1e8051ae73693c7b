/*
 * Measures upload throughput by POSTing a generated body of bodySize bytes to one URL as a
 * multipart form with fixed-length streaming. upload writes the boundary and header, then sends
 * the data in 256-byte chunks, each preceded by its length as a 4-byte int. It reports
 * bytes-per-second progress to an UploadListener about once a second and stops at the end of the
 * data, on timeout or on cancellation. A static counter shared by every instance is raised in
 * onPreExecute and lowered as each upload ends. An upload that ends normally or on error while no
 * other is running reports 100 percent.
 */
package com.ValvoZa.ZainPass.connectionquality;

import android.os.SystemClock;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class UploadTestTask extends  QualityTask<URL, Long, TestResult> {
    private static String LOG_TAG = "OM.UploadTestAsyncTask";
    private UploadListener listener;
    /**
     * The number of payload bytes. The chunk sizes, the progress percentages and the declared
     * stream length are all derived from it.
     */
    private int bodySize = 0;
    private final long timeoutSeconds;
    private static final AtomicInteger activeCount = new AtomicInteger();

    /**
     * listener may be null, and then progress and completion are dropped.
     */
    public UploadTestTask(int bodySize, long timeoutSeconds, UploadListener listener) {
        this.listener = listener;
        this.bodySize = bodySize;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Closes the stream and only logs a failure, so cleanup cannot turn a measured result into an
     * error.
     */
    private static void closeStream(DataOutputStream dataOutputStream) {
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            } catch (Exception e) {
                DebugLog.error(LOG_TAG, "Exception:", e.getMessage());
            }
        }
    }

    private static void closeStream(ByteArrayInputStream byteArrayInputStream){
        if(byteArrayInputStream != null){
            try{
                byteArrayInputStream.close();
            }catch(Exception e){
                DebugLog.error(LOG_TAG, "Exception:", e.getMessage());
            }
        }
    }

    private void reportProgress(double bytesPerSecond, int progress) {
        if(listener != null){
            listener.onUploadProgress(bytesPerSecond, progress);
        }
    }

    private TestResult upload(URL url) {
        // Values taken from the clocks give each request its own file name and boundary.
        String fileName = "File" + System.currentTimeMillis() + ".bin";
        String boundary = "---------------------------" + Long.toHexString(SystemClock.elapsedRealtime());
        double bytesPerSecond = 0.0;
        boolean status;
        HttpURLConnection urlconnection = null;
        final int sizeIncrement = 256;
        try {
            // Allocating bodySize bytes can raise OutOfMemoryError, which is caught below and ends
            // the test with status false.
            byte[] oldTestData = new byte[bodySize];
            byte value = 0;
            for (int i = 0; i < bodySize; i++) {
                oldTestData[i] = value++;
                i++;
            }

            ByteArrayInputStream inputStream = new ByteArrayInputStream(oldTestData);
            urlconnection = (HttpURLConnection) url.openConnection();
            urlconnection.setConnectTimeout(5000);
            urlconnection.setReadTimeout(1000);
            urlconnection.setDoInput(true);
            urlconnection.setDoOutput(true);
            urlconnection.setUseCaches(false);

            String contentDisposition = "Content-Disposition: form-data; name=\"media\";filename='" + fileName + "'";
            String lastLine = "--" + boundary + "--";

            // Must equal every byte written below or the fixed-length stream fails: the boundary
            // prefix, the headers, and each 256-byte chunk preceded by a 4-byte writeInt.
            int streamLength = ("--" + boundary).length() + contentDisposition.length() +
                    "".length() * 2 +
                    lastLine.length() +
                    inputStream.available() + 4 * ((inputStream.available() + sizeIncrement - 1) / sizeIncrement);

            // Example for bodySize 1000: chunks of 256, 256, 256 and 232 bytes plus four length
            // ints make 1016 bytes. These are added to the lengths of the boundary, the header and
            // the closing line.
            urlconnection.setFixedLengthStreamingMode(streamLength);
            urlconnection.setRequestMethod("POST");
            urlconnection.setRequestProperty("Connection", "Keep-Alive");
            urlconnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(urlconnection.getOutputStream());
            dos.writeBytes("--" + boundary);

            dos.writeBytes(contentDisposition);

            dos.writeBytes("");
            dos.flush();

            int length = inputStream.available();
            // The buffer is sized by the first step, and no later step is larger. For a zero-byte
            // body, stepSize is 0 and read returns 0, so the loop is skipped and the percentage
            // never divides by a zero length.
            int stepSize = Math.min(length, sizeIncrement);
            byte[] buffer = new byte[stepSize];
            long startNs = System.nanoTime();
            int bytesRead = inputStream.read(buffer, 0, stepSize);

            long deltaTimeNs;
            int percentDone;

            int bytesWritten = 0;

            // set when progress was reported for the previous chunk
            boolean reported = false;
            long lastNs = startNs;

            while (bytesRead > 0) {
                // After a report, the one-second window restarts at this chunk. Otherwise lastNs
                // stays where it was, so the gap keeps growing.
                if(reported) {
                    lastNs = System.nanoTime();
                }

                bytesWritten += stepSize;

                // This 4-byte length prefix on each chunk is what streamLength counts in addition
                // to the data.
                dos.writeInt(stepSize);
                dos.write(buffer, 0, stepSize);
                dos.flush();

                long nowNs = System.nanoTime();
                deltaTimeNs = nowNs - startNs;
                // Example: with length 1000, after three chunks bytesWritten is 768, so
                // percentDone is 76.
                percentDone =  bytesWritten * 100 / length;

                // toSeconds truncates, so with timeoutSeconds 5 this fires after 6 whole seconds.
                // The partial rate is returned as a success without the closing boundary, and this
                // decrement takes the place of the one after the loop.
                if(TimeUnit.NANOSECONDS.toSeconds(deltaTimeNs) > this.timeoutSeconds) {
                    DebugLog.info(LOG_TAG, "upload timeout");
                    bytesPerSecond = RateUtils.calculate(bytesWritten, deltaTimeNs);
                    reportProgress(bytesPerSecond, getDeltaProgress(activeCount.getAndDecrement(), percentDone));
                    closeStream(inputStream);
                    closeStream(dos);
                    TestResult result = new TestResult(bytesPerSecond, true);
                    return result;
                }else if(TimeUnit.NANOSECONDS.toSeconds(nowNs - lastNs) >= 1){
                    reported = true;
                    bytesPerSecond = RateUtils.calculate(bytesWritten, deltaTimeNs);
                    reportProgress(bytesPerSecond, percentDone);
                }else{
                    reported = false;
                }

                // Cancel returns null and zeroes the shared counter instead of lowering it, so
                // this task never reports 100.
                if(isCancelled()){
                    DebugLog.info(LOG_TAG, "cancelled upload");
                    activeCount.set(0);
                    closeStream(inputStream);
                    closeStream(dos);
                    return null;
                }

                // The last step takes whatever remains, for example 232 of 1000. Once nothing
                // remains, the step is 0, read returns 0 and the loop ends.
                stepSize = Math.min(inputStream.available(), sizeIncrement);
                bytesRead = inputStream.read(buffer, 0, stepSize);
            }
            //upload finished successfully if we get here
            bytesPerSecond = RateUtils.calculate(bytesWritten, (System.nanoTime() - startNs));
            // The closing boundary is written only on normal completion.
            dos.writeBytes("");
            dos.writeBytes(lastLine);
            closeStream(inputStream);
            closeStream(dos);
            status = true;

        } catch (IOException e) {
            DebugLog.error(LOG_TAG, "IOException: " + e.getMessage());
            status = false;
        } catch (OutOfMemoryError err) {
            DebugLog.error(LOG_TAG, "OutOfMemoryError: ", err.getMessage());
            status = false;
        } finally {
            if (urlconnection != null) {
                urlconnection.disconnect();
            }
        }
        // the last running upload reports completion
        if (activeCount.getAndDecrement() == 1) {
            reportProgress(bytesPerSecond, 100);
        }
        return new TestResult(bytesPerSecond, status);
    }

    @Override
    protected TestResult doInBackground(URL... params) {
        return upload(params[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activeCount.getAndIncrement();
    }

    @Override
    protected void onPostExecute(TestResult result) {
        super.onPostExecute(result);
        double bytesPerSecond = 0.0;
        boolean status = false;
        if(result != null) {
            bytesPerSecond = result.getBytesPerSecond();
            status = result.getStatus();
            DebugLog.info(LOG_TAG, "upload rate: ", Double.toString(bytesPerSecond), "result: ", Boolean.toString(status));
        }
        // A null result from cancellation still reaches the listener, as rate 0 and status false.
        if(listener != null){
            this.listener.onUploadTestComplete(bytesPerSecond, status);
        }
    }
}
