/*
 * Receives trace entries, one method per event kind, each taking the URL, response, code or detail
 * text involved, plus a setter for the GIS reply message.
 */
package com.ValvoZa.ZainPass.sqm;

public interface TraceListener
{
    void addAmIOnTrace(String url, String userAgent, String response, int statusCode, boolean proxyUsed);

    void addAuthDiscoveryAttemptTrace(String url, String response);

    void addAuthLoginPollTrace(String url, String response);

    void addAuthLoginUrlTrace(String loginUrl);

    void addErrorTrace(String code, String detail);

    void setGisReplyMessage(String gisReplyMessage);
}
