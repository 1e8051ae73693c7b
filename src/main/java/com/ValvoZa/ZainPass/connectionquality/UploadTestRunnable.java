package com.ValvoZa.ZainPass.connectionquality;

import com.ValvoZa.ZainPass.config.TestParams;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The Class UploadTestRunnable starts the upload test once the download test has completed.
 */
final class UploadTestRunnable implements Runnable {
    /** The manager. */
    final QualityTestManager manager;

    /**
     * Instantiates a new upload test runnable.
     *
     * @param manager the manager
     */
    UploadTestRunnable(QualityTestManager manager) {
        this.manager = manager;
    }

    /**
     * Run.
     */
    @Override
    public final void run() {
        TestParams test = (TestParams)manager.profile.getManualTestParams();
        int fileSize = test.getUploadSize();
        long duration = test.getUploadTimeout();

        ArrayList uploadServers = manager.params.getUploadServerList();
        URL uploadServer = null;

        // Prefer the last upload server on the same host as the best latency server
        for (Iterator iterator = uploadServers.iterator(); iterator.hasNext();) {
            URL url = (URL)iterator.next();

            // The loop does not break, so the last matching host wins. bestServer must be
            // non-null, which holds because this runnable is only posted after a download that
            // needed it.
            if (url.getHost().equals(manager.bestServer.getHost())) {
                uploadServer = url;
            }
        }

        if (uploadServer == null) {
            // If no host matches, the first server is used. An empty list throws
            // IndexOutOfBoundsException.
            uploadServer = (URL)uploadServers.get(0);
        }

        // The timeout is converted from milliseconds to whole seconds. Fractions are dropped.
        int uploadDuration = (int)(duration / 1000);
        manager.doUploadTest(uploadServer, fileSize, uploadDuration);
    }
}
