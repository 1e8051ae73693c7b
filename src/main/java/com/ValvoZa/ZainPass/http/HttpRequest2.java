/*
 * Holds one outgoing HTTP request: its type, target URL, method code, optional POST body and
 * caller-chosen id, plus its creation time and a retry counter. Every field except the retry count
 * is set once in the constructor and afterwards only read through getters.
 */
package com.ValvoZa.ZainPass.http;

public final class HttpRequest2
{
    private String requestUrl = null;
    private int requestMethod = 3;
    private int requestId = 0;
    private String postData = null;
    private int requestType;
    /**
     * Milliseconds since the epoch, captured when the request is constructed and returned by
     * getTS.
     */
    private long timestamp;
    private int retryCount;

    public HttpRequest2(int requestType, String requestUrl, int requestMethod, String postData, int requestId)
    {
        this.requestType = requestType;
        this.requestUrl = requestUrl;
        this.requestMethod = requestMethod;
        this.postData = postData;
        this.requestId = requestId;
        this.timestamp = System.currentTimeMillis();
        this.retryCount = 0;
    }

    public final String getPostData()
    {
        return this.postData;
    }

    public final int getRequestId()
    {
        return this.requestId;
    }

    public final int getRequestMethod()
    {
        return this.requestMethod;
    }

    public final int getRequestType()
    {
        return this.requestType;
    }

    public final String getRequestUrl()
    {
        return this.requestUrl;
    }

    public final int getRetryCount()
    {
        return this.retryCount;
    }

    public final long getTS()
    {
        return this.timestamp;
    }

    /**
     * Adds one per call with no upper bound, so any retry limit has to be checked by the caller
     * against getRetryCount.
     */
    public final void incrementRetryCount()
    {
        this.retryCount = (1 + this.retryCount);
    }
}
