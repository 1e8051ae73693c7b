package com.ValvoZa.ZainPass.sqm;

/**
 * Callbacks that collect connection trace steps; the reply message ends up in gisReplyMessage.
 */
public interface TraceListener
{
    void addAmIOnTrace(String paramString1, String paramString2, String paramString3, int paramInt, boolean paramBoolean);

    void addAuthDiscoveryAttemptTrace(String paramString1, String paramString2);

    void addAuthLoginPollTrace(String paramString1, String paramString2);

    void addAuthLoginUrlTrace(String paramString);

    void addErrorTrace(String paramString1, String paramString2);

    void setGisReplyMessage(String gisReplyMessage);
}
