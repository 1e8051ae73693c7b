/*
 * Singleton hub for connection quality records. Its constructor registers one listener for network
 * state events and one for connection test StatsEvents, and both listeners fill and upload the
 * shared record held here. The listeners create httpClient on first upload with this object as its
 * callback, so each upload's response comes back to httpInterfaceCallback, which only logs the
 * outcome.
 */
package com.ValvoZa.ZainPass.sqm;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;
import com.ValvoZa.ZainPass.EventMgr.StatsEvent;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.http.HttpCallback;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.http.HttpRequest2;

public final class ConnectionQualityHelper implements HttpCallback {
    /**
     * Created lazily by getInstance; the public constructor can still make further instances, each
     * attaching its own listener pair.
     */
    private static ConnectionQualityHelper instance;
    static String logTag = "OM.SQMConnectionQualityHelper";
    ConnectionQualityRecord record;
    HttpInterface httpClient;
    private EventListener onlineListener;
    private EventListener qualityTestListener;

    /**
     * Stays empty until a test listener formats a record, which keeps the online listener from
     * sending anything before the first test.
     */
    String lastRecordXml = "";

    public ConnectionQualityHelper() {
        record = new ConnectionQualityRecord();
        onlineListener = new ConnectionQualityStateListener(this, NetworkStateEvent.class);
        qualityTestListener = new ConnectionTestListener(this, StatsEvent.class);

        EventManager.getInstance().attachListener(onlineListener);
        EventManager.getInstance().attachListener(qualityTestListener);
    }

    final void putAttribute(String attributeKey, String attributeValue) {
        record.setAttribute(attributeKey, attributeValue);
    }

    public static ConnectionQualityHelper getInstance() {
        if (instance == null) {
            instance = new ConnectionQualityHelper();
        }
        return instance;
    }

    @Override
    public final void httpInterfaceCallback(HttpRequest2 httpRequest) {
        // Reads the status from the shared client rather than from the request argument; no retry
        // and no disk write follow a failure.
        int statusCode = httpClient.getStatusCode();
        switch (statusCode) {
        case 200:
            DebugLog.info(logTag, "connection quality record upload successful");
            break;
            
        case 400:
            DebugLog.error(logTag, "Bad request");
            break;
            
        case 500:
            DebugLog.error(logTag, "internal error");
            break;
            
        default:
            DebugLog.error(logTag, "status code: ", Integer.toString(statusCode), " Failed to upload quality record");
            break;
        }
        return;
    }
}
