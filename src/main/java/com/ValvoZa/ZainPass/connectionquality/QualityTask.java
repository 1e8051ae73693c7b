package com.ValvoZa.ZainPass.connectionquality;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The Class QualityTask is a base Quality Test (Speed Test) Async Task which determines the TCP/IP performance of the network.
 */
abstract class QualityTask<P, Pr, R> extends AsyncTask<P, Pr, R> {
    /** Tag for log output. */
    private static String TAG = "OM.ConnectionQualityAsync";

    /** The Constant workQueue. */
    private static final BlockingQueue workQueue = new LinkedBlockingQueue(10);

    /** The Constant executor. */
    private static final Executor executor = new ThreadPoolExecutor(20, 128, 1, TimeUnit.SECONDS, workQueue);

    /**
     * Execute on executor.
     *
     * @param params the params
     *
     * @return the async task
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    protected AsyncTask executeOnExecutor(Object... params) {
        // On API levels from Honeycomb up, the tasks run on the shared pool so latency, download
        // and upload tasks can run in parallel. Older levels fall back to plain execute. The
        // params must actually be URLs, or the cast throws ClassCastException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return (AsyncTask) this.executeOnExecutor(executor, (P[]) (URL[]) params);

        } else
            return (AsyncTask) this.execute((P[]) (URL[]) params);
    }

    /**
     * getDeltaProgress Computes the delta progress and update the percent progress of each Task.
     *
     * @param numTasks The number of passed in tasks
     * @param currentPercent The current percent progress value
     *
     * @return the delta progress
     */
    protected int getDeltaProgress(int numTasks, int currentPercent) {
        // With one task, or with zero or negative counts, the result is a flat 100.
        int deltaPercent = 100;
        if (numTasks > 1) {
            // This splits the remaining percent evenly across the tasks and adds it to what has
            // already been reached. For example, with 4 tasks at 20 percent the result is
            // (100-20)/4 + 20 = 40. Integer division rounds down.
            deltaPercent = (100 - currentPercent) / (numTasks);
            deltaPercent += currentPercent;
        }

        DebugLog.debug(TAG, "Tasks: "+ numTasks + " total percent: " + deltaPercent);
        return deltaPercent;
    }

    /**
     * On cancelled.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        DebugLog.info(TAG, "task canceled");
    }

    /**
     * On pre execute.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
