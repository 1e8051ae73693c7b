/*
 * Holds a URL, the response text received for it and the user agent used. All three are set in the
 * constructor and only read afterwards.
 */
package com.ValvoZa.ZainPass.Util;

public final class UrlResponse
{

    private String url;

    private String response;

    private String userAgent;

    public UrlResponse(String url, String response, String userAgent)
    {
        this.url = url;
        this.response = response;
        this.userAgent = userAgent;
    }

    public final String getUrl()
    {
        return url;
    }

    public final String getResponse()
    {
        return response;
    }

    public final String getUserAgent()
    {
        return userAgent;
    }
}
