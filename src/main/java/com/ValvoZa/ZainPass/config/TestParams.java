package com.ValvoZa.ZainPass.config;

/**
 * Parameters of the manual speed test: the resource downloaded from the best server and its
 * time limit, and the size of the upload and its time limit (times in milliseconds).
 */
public final class TestParams
{
    private String downloadResource = "";
    private long downloadTimeout = 15000;
    private int uploadSize = 512 * 1024;
    private long uploadTimeout = 15000;

    public final String getDownloadResource()
    {
        return downloadResource;
    }

    public final long getDownloadTimeout()
    {
        return downloadTimeout;
    }

    public final int getUploadSize()
    {
        return uploadSize;
    }

    public final long getUploadTimeout()
    {
        return uploadTimeout;
    }

    final void set(String downloadResource, long downloadTimeout, int uploadSize, long uploadTimeout)
    {
        this.downloadResource = downloadResource;
        this.downloadTimeout = downloadTimeout;
        this.uploadSize = uploadSize;
        this.uploadTimeout = uploadTimeout;
    }
}
