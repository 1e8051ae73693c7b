/*
 * Builds connection-quality records for Wi-Fi and mobile sessions, queues them through
 * SqmDataCollector and uploads the queued file. Each session record moves through four steps:
 * start begin, start end, stop begin and stop end. The record's next-call phase tracks which step
 * is due, and each step checks that phase under this object's lock before filling attributes.
 * handleWifiNotification turns numeric Wi-Fi notifications into these steps with status codes,
 * while trace callbacks gather diagnostics that are attached to a start record once an error trace
 * exists. sendConnectionRecords renames the record file to a send file, wraps its text in an XML
 * header and footer and posts it; httpInterfaceCallback deletes that send file after an HTTP 200
 * reply.
 */
package com.ValvoZa.ZainPass.sqm;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;
import android.util.Pair;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.LocationEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.LocationHelper;
import com.ValvoZa.ZainPass.Util.NaiBuilder;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.ConnectionMode;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;
import com.ValvoZa.ZainPass.Wlan.WifiStatus;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.RecentConnection;
import com.ValvoZa.ZainPass.config.RecentConnectionCache;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.storage.RecentConnectionHelper;
import com.ValvoZa.ZainPass.http.HttpCallback;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.http.HttpRequest2;
import com.ValvoZa.ZainPass.usage.NetworkCounters;
import com.ValvoZa.ZainPass.usage.WifiSignalMeter;
import com.ValvoZa.ZainPass.roaming.PolicyManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the HTTP callback for its own upload request and as the trace listener that feeds
 * sqmTrace; one instance holds both the Wi-Fi and the mobile record state.
 */
public final class SQMConnectionHelper implements HttpCallback, TraceListener
{
    /**
     * Gates every WriteSQMRecord call and the upload in sendConnectionRecords. It defaults to
     * false, so nothing is written or sent until setSendSqm(true) is called.
     */
    boolean sendSqm;
    /**
     * Copied into each Wi-Fi start record by createWifiStartRecordEnd. It starts empty and, like
     * source, is package-visible so the listeners that receive this helper can set it.
     */
    String latLong;
    /**
     * Written into Wi-Fi start records next to latLong. It stays "Other" until something replaces
     * it.
     */
    String source;
    Context context;
    /**
     * One reusable record for every Wi-Fi session. Its next-call phase is the Wi-Fi state machine,
     * and it also supplies the record and send file names used by the upload.
     */
    ConnectionRecord wifiRecord;
    /**
     * Reusable mobile-session record with its own phase, independent of the Wi-Fi record's phase.
     */
    private MobileConnectionRecord mdsRecord;
    /**
     * Set only by setNaiString and dereferenced by initStartRecord, so a start-begin call made
     * before setNaiString fails with a NullPointerException.
     */
    private NaiBuilder naiInfo;
    /**
     * Supplies the Wi-Fi signal percentage for start and stop records and the byte totals for stop
     * records. It is reset and updated from outside through resetWifiCounters and
     * updateWifiCounters.
     */
    private WifiSignalMeter wifiCounters;
    /**
     * Registered for signal-strength updates each time setSQMInfo(MdsConnectionInfo) runs.
     */
    private PhoneStateListener phoneStateListener;
    WifiSignalMeter mdsCounters;
    private RecentConnectionHelper recentConnections;
    private LocationHelper locationHelper;
    /**
     * Collects link, IP, auth, am-I-on and error traces for the current attempt. It is cleared
     * when notification 3 starts a new network, and after a Wi-Fi start record is written.
     */
    private DiagnosticTrace sqmTrace;
    private final String tag = "OM.SQMConnectionHelper";
    /**
     * A single request object for all uploads; sendConnectionRecords proceeds only while its state
     * is 1, so at most one upload runs per helper.
     */
    HttpInterface httpRequest;
     /**
      * Static so that a newer helper can detach the listener attached by an older one, which
      * leaves one location listener attached across instances.
      */
     private static EventListener locationListener = null;
     /**
      * Static for the same reason; the constructor detaches the previous instance's network-state
      * listener before attaching its own.
      */
     private static EventListener eventListener = null;

    public SQMConnectionHelper(Context ctx)
    {
        mdsRecord = new MobileConnectionRecord();
        wifiRecord = new ConnectionRecord();
        httpRequest = new HttpInterface(this, "iPassSQM");
         locationHelper =null;
         sqmTrace = new DiagnosticTrace();
        context = ctx;
        wifiCounters = new WifiSignalMeter(WifiSignalMeter.WIFI_TYPE, "sqm");
        mdsCounters = new WifiSignalMeter(WifiSignalMeter.MDS_TYPE, "sqm");
        // The listener receives this helper; it only starts getting updates once
        // setSQMInfo(MdsConnectionInfo) registers it with TelephonyManager.
        phoneStateListener = new SignalStrengthListener(this);
        recentConnections = RecentConnectionHelper.getInstance(ctx);
         latLong = "";
          source = "Other";
         locationHelper = LocationHelper.getInstance(context);
         // Replaces any location listener left by an earlier instance, so events reach only the
         // newest helper.
         registerLocationListeners();
         // Without this detach, each new helper would add another network-state listener and older
         // helpers would keep reacting to events.
         if(eventListener!=null)
            EventManager.getInstance().detachListener(eventListener);
        eventListener = new ConnectionStateListener(this, NetworkStateEvent.class);
        EventManager.getInstance().attachListener(eventListener);
    }

    /**
     * Formats the current time as month/day/year with 24-hour hours, minutes and seconds, always
     * in GMT whatever the device zone is. A new formatter is built on every call, so no formatter
     * state is shared between threads.
     */
    private static String formatGmtNow()
    {
        Date date = new Date();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        simpledateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
        date.toGMTString();
        return simpledateformat.format(date);
    }

    /**
     * Plain concatenation with no checks; for example "12.5" and "-3.25" give "12.5,-3.25", and a
     * null argument appears as the text "null".
     */
    static String joinLatLong(String latitude, String longitude)
    {
        return latitude + "," + longitude;
    }

    /**
     * Shared first step of every start record. clear() drops stop-stage values such as byte counts
     * and disconnectReasonCode left from the last session before the identity attributes are set
     * again.
     */
    private void initStartRecord(ConnectionInfo recordfields, ConnectionRecord2 connectionrecord2)
    {
        connectionrecord2.clear();
        connectionrecord2.setAttribute("stage", "start");
        connectionrecord2.setAttribute("startTime", formatGmtNow());
        connectionrecord2.setAttribute("clientId", recordfields.clientId);
        connectionrecord2.setAttribute("timestamp", UserPref.getInstance(context).getClientIDTimestamp());
        connectionrecord2.setAttribute("companyid", ConfigManager.getInstance(context).getCompanyID());
        connectionrecord2.setAttribute("userId", recordfields.userId);
        connectionrecord2.setAttribute("profileId", ConfigManager.getInstance(context).getProfileID());
        // Passing true to getUSID makes this read happen once per start record. The same id goes
        // into the record and into naiInfo, so the login string built right after in
        // createWifiStartRecordBegin carries the matching session id.
        String sessionId = UserPref.getInstance(context).getUSID(true);
        connectionrecord2.setAttribute("sessionId", sessionId);
        naiInfo.setUniqueSID(sessionId);
        connectionrecord2.setNextCall(SqmPhase.SQM_START_END);
    }

    /**
     * True only for flag values 2, 4 and 5; for example, 3 gives false. It decides both whether a
     * Wi-Fi start record gets a loginString and which success code notification 20 uses.
     */
    private static boolean needsLoginString(int networkFlags)
    {
        return networkFlags==2 || networkFlags==4 || networkFlags==5;
    }

    // Moves the pending record file aside and uploads it as one XML document
    static void sendConnectionRecords(SQMConnectionHelper helper)
    {
        // When sending is off, the record and send files are left untouched for a later call.
        if(!helper.sendSqm)
            return;
        // Any state other than 1 is treated as an upload still in flight. In that case no second
        // request starts and the send file is not touched.
        if(helper.httpRequest.getRequestState() != 1)
        {
            DebugLog.warning("OM.SQMConnectionHelper", "sendConnectionRecords ignored due to pending request");
            return;
        }
        File file = new File(helper.wifiRecord.getFileName(helper.context));
        File sendFile = new File(helper.wifiRecord.getSendFileName(helper.context));
        // Takes the same monitor as the record-building methods, so the check-and-rename does not
        // interleave with their synchronized sections.
        synchronized(helper)
        {
            try
            {
                // A send file that still exists from an upload that did not get a 200 reply is
                // sent again as it is. The current record file is renamed only when no send file
                // exists, and if neither file exists there is nothing to send.
                if(!sendFile.exists())
                {
                    if(!file.exists())
                        return;
                    file.renameTo(sendFile);
                }
            }
            catch(SecurityException exception)
            {
                DebugLog.error("OM.SQMConnectionHelper", String.format("sendSQMRecords: rename failed %s", exception.getMessage()));
                return;
            }
        }
        // File.length() is 0 for a missing or empty file. Such a file, or one over 800000 bytes,
        // goes to the else branch and is deleted unsent; for example, a 900000-byte file is
        // dropped.
        long length = sendFile.length();
        if(length <= 800000L && length != 0L)
        {
            // The capacity is the byte length plus 100 chars of room for the header and footer. It
            // is only a sizing hint, because the file is read as chars.
            StringBuffer buffer = new StringBuffer((int) sendFile.length() + 100);
            buffer.append(helper.wifiRecord.getXMLHeader());
            FileReader reader = null;
            try
            {
                reader = new FileReader(sendFile);
                char[] chunk = new char[1024];
                while(true)
                {
                    // Reads chunks of up to 1024 chars until read reports end of stream (-1); a
                    // non-positive count stops the loop.
                    int read = reader.read(chunk);
                    if(read <= 0)
                        break;
                    buffer.append(chunk, 0, read);
                }
                buffer.append(helper.wifiRecord.getXMLFooter());
                String sqmConnectionUrl = ConfigManager.getInstance(helper.context).getSqmConnectionUrl();
                helper.httpRequest.setContentType("text/xml");
                DebugLog.debug("OM.SQMConnectionHelper", "Sending Connection records");
                // The upload is asynchronous; httpInterfaceCallback gets the outcome and decides
                // whether the send file is deleted.
                helper.httpRequest.sendHttpRequest(sqmConnectionUrl, 1, buffer.toString());
            }
            catch(Exception exception)
            {
                DebugLog.error("OM.SQMConnectionHelper", String.format("sendSQMRecords: buffer creation failed %s", exception.getMessage()));
            }
            finally
            {
                // The reader is closed on every path once it was opened, including when
                // sendHttpRequest throws.
                if(reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch(IOException exception)
                    {
                        DebugLog.error("OM.SQMConnectionHelper", "IOException: ", exception.getMessage());
                    }
                }
            }
        } else
        {
            sendFile.delete();
            DebugLog.error("OM.SQMConnectionHelper", "SQM file is too large, ignoring sendConnectionRecords() and deleting existing contents");
        }
    }

    /**
     * Encodes with NO_WRAP, so the result has no line breaks, and uses the platform default
     * charset from getBytes(). For example, "ab" becomes "YWI=", and a null input is encoded as
     * the literal text "<null>".
     */
    public static String encodeURL(String pass)
    {
        if(pass==null)
            pass="<null>";
        return Base64.encodeToString(pass.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Each call pushes a new "IP" entry onto the front of the trace list instead of updating an
     * existing one.
     */
    public final void addAcquiringIPTrace(String nic, String dns, String dhcp, String gw)
    {
        DiagnosticTrace trace = sqmTrace;
        JSONObject jsonValue = new JSONObject();
        try
        {
            jsonValue.put("NIC", nic);
            jsonValue.put("DNS", dns);
            jsonValue.put("DHCP", dhcp);
            jsonValue.put("GW", gw);
            trace.traces.addFirst(new Pair<>("IP", jsonValue));
        }
        catch(JSONException jsonexception)
        {
            DebugLog.error(trace.tag, jsonexception.getMessage());
        }
    }

    @Override
    public final void addAmIOnTrace(String url, String userAgent, String response, int statusCode, boolean proxyUsed)
    {
        // The auth state at the moment of the call picks the bucket. Unauthenticated,
        // associated-but-unauthenticated and logging-in go to the pre-auth trace, authenticated
        // goes to post-auth, and any other state drops the trace.
        switch(ConnectionManager.getInstance(App.getContext()).getAuthState())
        {
        case UNAUTHENTICATED:
        case UNAUTHENTICATED_ASSOCIATED:
        case LOGGING_IN:
            addPreAuthAmIOnTrace(url, userAgent, response, statusCode, proxyUsed);
            break;

        case AUTHENTICATED:
            addPostAuthAmIOnTrace(url, userAgent, response, statusCode, proxyUsed);
            break;

        default:
            break;
        }
    }

    @Override
    public final void addAuthDiscoveryAttemptTrace(String url, String response)
    {
        // Uses the "Dis" key, matching the array that addAuthenticationTrace creates on the Auth
        // entry.
        sqmTrace.addAuthTrace("Dis", url, response);
    }

    @Override
    public final void addAuthLoginPollTrace(String url, String response)
    {
        // Uses the "LoginPoll" key, matching the second array created by addAuthenticationTrace.
        sqmTrace.addAuthTrace("LoginPoll", url, response);
    }

    @Override
    public final void addAuthLoginUrlTrace(String loginUrl)
    {
        // The login URL is attached only when an Auth trace already exists. Without an earlier
        // addAuthenticationTrace it is dropped, and JSON errors are ignored without logging.
        JSONObject jsonObject = sqmTrace.findTrace("Auth");
        if(jsonObject!=null)
            try
            {
                JSONObject loginTrace = new JSONObject();
                loginTrace.put("URL", loginUrl);
                jsonObject.put("Login", loginTrace);
            }
            catch(JSONException jsonexception) { }
    }

    public final void addAuthenticationTrace(String protocol, String dir, String ua)
    {
        DiagnosticTrace trace = sqmTrace;
        // Reuses an existing Auth entry rather than adding a second one. Each call still replaces
        // "Dis" and "LoginPoll" with empty arrays, which discards entries recorded before it.
        JSONObject auth = trace.findTrace("Auth");
        if(auth==null){
            auth= new JSONObject();
            trace.traces.addFirst(new Pair<>("Auth", auth));
        }
        try{
            auth.put("P", protocol);
            auth.put("Dir", dir);
            auth.put("UA", ua);
            auth.put("Dis", new JSONArray());
            auth.put("LoginPoll", new JSONArray());
        }  catch(JSONException e){
            DebugLog.error(trace.tag, e.getMessage());
        }

    }

    @Override
    public final void addErrorTrace(String code, String detail)
    {
        DiagnosticTrace trace = sqmTrace;
        DebugLog.info("SQMDiag","Adding errror trace" + code +" Det: "+detail);
        // There is at most one Error entry, so a later call overwrites the previous code and
        // details rather than adding to them.
        JSONObject err= trace.findTrace("Error");
        if(err==null){
            err = new JSONObject();
            trace.traces.addFirst(new Pair<>("Error", err));
        }
        try{
            err.put("Code", code);
            err.put("Details", detail);
        } catch(JSONException e){
            DebugLog.error(trace.tag, e.getMessage());
        }
    }

    public final void addPostAuthAmIOnTrace(String url, String userAgent, String response, int statusCode, boolean proxyUsed)
    {
        // false marks the trace as taken after authentication; the pre-auth variant below passes
        // true.
        sqmTrace.addAmIonTrace(false, url, userAgent, response, statusCode, proxyUsed);
    }

    public final void addPreAuthAmIOnTrace(String url, String userAgent, String response, int statusCode, boolean proxyUsed)
    {
        sqmTrace.addAmIonTrace(true, url, userAgent, response, statusCode, proxyUsed);
    }

    /**
     * Mobile start begin acts only in phase START_BEGIN; in any other phase it logs and changes
     * nothing. It expects the info object to have been filled by setSQMInfo(MdsConnectionInfo).
     */
    public final void createMdsStartRecordBegin(MdsConnectionInfo mdsconnectioninfo)
    {
        synchronized (this) {
            if(mdsRecord.getNextCall() != SqmPhase.SQM_START_BEGIN)
            {
                DebugLog.warning("OM.SQMConnectionHelper", String.format("createMdsStartRecordBegin called, but %s expected", mdsRecord.getNextCall().toString()));
            } else
            {
                DebugLog.info("OM.SQMConnectionHelper", "createMdsStartRecordBegin");
                // The log shows dBm, while the record stores the percentage from
                // getMdsSignalPercentage.
                DebugLog.info("OM.SQMConnectionHelper", String.format("Signal level (dBM)= %d", Integer.valueOf(mdsCounters.getSignalStrength())));
                initStartRecord(mdsconnectioninfo, mdsRecord);
                mdsRecord.setAttribute("cellId", mdsconnectioninfo.cellId);
                mdsRecord.setAttribute("country", mdsconnectioninfo.country);
                mdsRecord.setAttribute("deviceId", mdsconnectioninfo.deviceId);
                mdsRecord.setAttribute("imei", mdsconnectioninfo.imei);
                mdsRecord.setAttribute("imsi", mdsconnectioninfo.imsi);
                mdsRecord.setAttribute("networkId", mdsconnectioninfo.networkId);
                mdsRecord.setAttribute("networkName", mdsconnectioninfo.networkName);
                mdsRecord.setAttribute("networkType", mdsconnectioninfo.networkType);
                mdsRecord.setAttribute("roamingIndicator", mdsconnectioninfo.roamingIndicator);
                mdsRecord.setAttribute("signalStrength", Integer.toString(mdsCounters.getMdsSignalPercentage()));
                mdsRecord.setAttribute("connectReason", mdsconnectioninfo.connectReason);
                mdsRecord.setNextCall(SqmPhase.SQM_START_END);
            }
        }
    }

    /**
     * Completes and writes the mobile start record with index 0. Unlike the Wi-Fi path, the phase
     * always moves on to STOP_BEGIN whatever connectionStatus says.
     */
    public final void createMdsStartRecordEnd(MdsConnectionInfo mdsconnectioninfo)
    {
        synchronized (this) {
            if(mdsRecord.getNextCall()!= SqmPhase.SQM_START_END)
            {
                DebugLog.warning("OM.SQMConnectionHelper", String.format("createMdsStartRecordEnd called, but %s expected", mdsRecord.getNextCall().toString()));
            } else
            {
                DebugLog.info("OM.SQMConnectionHelper", "createMdsStartRecordEnd");
                mdsRecord.setAttribute("endTime", formatGmtNow());
                mdsRecord.setAttribute("index", "0");
                mdsRecord.setAttribute("connectionStatus", mdsconnectioninfo.connectionStatus);
                mdsRecord.setAttribute("connectionStatusCode", mdsconnectioninfo.connectionStatusCode);
                // With sending off, the record is still built and the phase still advances; only
                // the write is skipped.
                if(sendSqm)
                {
                    SqmDataCollector sqmdatacollector = SqmDataCollector.getInstance(context);
                    mdsRecord.setRecType("connection");
                    mdsRecord.setSubRecType("mobile");
                    sqmdatacollector.WriteSQMRecord(mdsRecord);
                }
                mdsRecord.setNextCall(SqmPhase.SQM_STOP_BEGIN);
            }
        }
    }

    /**
     * The stop stage reuses the same record, so identity attributes from the start stage stay.
     * Only stage, startTime and the reason code change, and the reason is formatted as a decimal
     * string, for example 5 gives "5".
     */
    public final void createMdsStopRecordBegin(int reasonCode)
    {
        synchronized(this){
            if(mdsRecord.getNextCall()!=SqmPhase.SQM_STOP_BEGIN)
                DebugLog.warning("OM.SQMConnectionHelper", String.format("createMdsStopRecordBegin called, but %s expected", mdsRecord.getNextCall().toString()));
            else
            {
                DebugLog.info("OM.SQMConnectionHelper", "createMdsStopRecordBegin");
                mdsRecord.setAttribute("stage", "stop");
                mdsRecord.setAttribute("startTime", formatGmtNow());
                mdsRecord.setAttribute("disconnectReasonCode", String.format("%d", Integer.valueOf(reasonCode)));
                mdsRecord.setNextCall(SqmPhase.SQM_STOP_END);
            }
        }
    }

    /**
     * Adds byte totals and the signal percentage, writes the record with index 1, and returns the
     * phase to START_BEGIN for the next mobile session.
     */
    public final void createMdsStopRecordEnd()
    {
        synchronized(this){

            if(mdsRecord.getNextCall()!=SqmPhase.SQM_STOP_END)
                DebugLog.warning("OM.SQMConnectionHelper", String.format("createMdsStopRecordEnd called, but %s expected", mdsRecord.getNextCall().toString()));
            else
            {
                DebugLog.info("OM.SQMConnectionHelper", "createMdsStopRecordEnd");
                DebugLog.info("OM.SQMConnectionHelper", String.format("Signal level (dBM)= %d", Integer.valueOf(mdsCounters.getSignalStrength())));
                mdsRecord.setAttribute("signalStrength", Integer.toString(mdsCounters.getMdsSignalPercentage()));
                mdsRecord.setAttribute("uploadedBytes", Long.toString(mdsCounters.getBytesTx()));
                mdsRecord.setAttribute("downloadedBytes", Long.toString(mdsCounters.getBytesRx()));
                mdsRecord.setAttribute("endTime", formatGmtNow());
                mdsRecord.setAttribute("index", "1");
                if(sendSqm)
                {
                    SqmDataCollector sqmdatacollector = SqmDataCollector.getInstance(context);
                    mdsRecord.setRecType("connection");
                    mdsRecord.setSubRecType("mobile");
                    sqmdatacollector.WriteSQMRecord(mdsRecord);
                }
                mdsRecord.setNextCall(SqmPhase.SQM_START_BEGIN);
            }
        }
    }

    /**
     * Recovers from calls made out of order. If the previous session is still open (STOP_BEGIN),
     * it is closed first with reason 5 when the session limit has ended, or reason 1 otherwise. A
     * pending START_END is discarded and the start begins again. Only STOP_END makes it return
     * without starting.
     */
    public final void createWifiStartRecordBegin(WifiConnectionInfo wificonnectioninfo)
    {
        synchronized(this){
            DebugLog.info("OM.SQMConnectionHelper", String.format("Start Record for SSID  %s  ", wificonnectioninfo.ssid));
            // After the injected stop begin and stop end, the phase is back at START_BEGIN, so
            // control falls through to build the new start record.
            if(wifiRecord.getNextCall()==SqmPhase.SQM_STOP_BEGIN)
            {
                DebugLog.warning("OM.SQMConnectionHelper", "injecting createWifiStopRecordBegin/End");
                if(PolicyManager.getInstance().getWIFISessionLimit().isSessionEnded())
                    createWifiStopRecordBegin(5);
                else
                    createWifiStopRecordBegin(1);
                createWifiStopRecordEnd();
            } else
            if(wifiRecord.getNextCall()== SqmPhase.SQM_START_END)
            {
                DebugLog.warning("OM.SQMConnectionHelper", String.format("createWifiStartRecordBegin called, discarding %s", wifiRecord.getNextCall().toString()));
            } else
            if(wifiRecord.getNextCall()!=SqmPhase.SQM_START_BEGIN)
            {
                DebugLog.warning("OM.SQMConnectionHelper", String.format("createWifiStartRecordBegin called, but %s expected", wifiRecord.getNextCall().toString()));
                return;
            }
            DebugLog.info("OM.SQMConnectionHelper", "createWifiStartRecordBegin");
            DebugLog.info("OM.SQMConnectionHelper", String.format("Signal level (dBM)= %d", Integer.valueOf(wifiCounters.getSignalStrength())));
            initStartRecord(wificonnectioninfo, wifiRecord);
            // The login string is added only for flags 2, 4 and 5. It uses naiInfo after
            // initStartRecord has given it this record's session id.
            if(needsLoginString(wificonnectioninfo.networkFlags))
                wifiRecord.setAttribute("loginString", naiInfo.naiString());
            // Blanks these info fields so values from an earlier attempt are not reported.
            // createWifiStartRecordEnd writes them only if something sets them again before it
            // runs.
            wificonnectioninfo.loginUrl = "";
            wificonnectioninfo.locationDescription = "";
            wificonnectioninfo.locationId = "";
            wifiRecord.setAttribute("clientMacAddress", wificonnectioninfo.clientMacAddress);
            wifiRecord.setAttribute("accessPointMacAddress", wificonnectioninfo.accessPointMacAddress);
            wifiRecord.setAttribute("accessProcedure", wificonnectioninfo.accessProcedure);
            wifiRecord.setAttribute("authMethod", wificonnectioninfo.authMethod);
            wifiRecord.setAttribute("securityMode", wificonnectioninfo.securityMode);
            wifiRecord.setAttribute("ssid", wificonnectioninfo.ssid);
            wifiRecord.setAttribute("signalStrength", Integer.toString(wifiCounters.getWiFiSignalPercentage()));
            wifiRecord.setAttribute("directoryId", wificonnectioninfo.directoryId);
            wifiRecord.setAttribute("connectReason", wificonnectioninfo.connectReason);
            // Pushes a "Link" entry with the SSID, signal in dBm, security mode and AP MAC. For
            // notification 3 it becomes the first trace of the attempt, because
            // handleWifiNotification clears the traces just before this call.
            DiagnosticTrace trace = sqmTrace;
            String ssid = wificonnectioninfo.ssid;
            int signal = wifiCounters.getSignalStrength();
            String securityMode = wificonnectioninfo.securityMode;
            String apMac = wificonnectioninfo.accessPointMacAddress;
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("SSID",ssid);
                jsonObject.put("SSID",ssid);
                jsonObject.put("Sig",signal);
                jsonObject.put("Sec",securityMode);
                jsonObject.put("apmac",apMac);
                trace.traces.addFirst(new Pair<>("Link", jsonObject));
            }
            catch(JSONException jsonexception)
            {
                DebugLog.error(trace.tag, jsonexception.getMessage());
            }
            wifiRecord.setNextCall(SqmPhase.SQM_START_END);
        }
    }

    /**
     * Acts only in phase START_END. It completes the Wi-Fi start record with index 0, records
     * successful connections as recent, and writes the record unless it is a failed connection
     * that the client did not start.
     */
    public final void createWifiStartRecordEnd(WifiConnectionInfo wificonnectioninfo)
    {
        synchronized(this){
            if(wifiRecord.getNextCall()!=SqmPhase.SQM_START_END)
                DebugLog.warning("OM.SQMConnectionHelper", String.format("createWifiStartRecordEnd called, but %s expected", wifiRecord.getNextCall().toString()));
            else
            {
                DebugLog.info("OM.SQMConnectionHelper", "createWifiStartRecordEnd");
                wifiRecord.setAttribute("endTime", formatGmtNow());
                wifiRecord.setAttribute("index", "0");
                wifiRecord.setAttribute("connectionStatus", wificonnectioninfo.connectionStatus);
                wifiRecord.setAttribute("connectionStatusCode", wificonnectioninfo.connectionStatusCode);
                // Optional attributes are added only when non-empty, and because initStartRecord
                // cleared the record, absent ones do not appear at all. The login URL is stored
                // Base64-encoded through encodeURL.
                if(!StringUtils.isNullOrEmpty(wificonnectioninfo.loginUrl))
                    wifiRecord.setAttribute("loginUrl", encodeURL(wificonnectioninfo.loginUrl));
                if(!StringUtils.isNullOrEmpty(wificonnectioninfo.locationId))
                    wifiRecord.setAttribute("locationId", wificonnectioninfo.locationId);
                if(!StringUtils.isNullOrEmpty(wificonnectioninfo.locationDescription))
                    wifiRecord.setAttribute("locationDescription", wificonnectioninfo.locationDescription);
                if(!StringUtils.isNullOrEmpty(wificonnectioninfo.rtnStatus))
                    wifiRecord.setAttribute("rtnStatus", wificonnectioninfo.rtnStatus);
                DebugLog.info("OM.SQMConnectionHelper", "_Location fill SQM records SOURCE: " + source + ", LATLONG: " + latLong);
                wifiRecord.setAttribute("latlong", latLong);
                wifiRecord.setAttribute("source", source);
                // Only connectionStatus "1" updates the recent-connection cache and store. Both
                // read the record as it stands now, before the diagnostics attribute is added.
                if(wificonnectioninfo.connectionStatus.equals("1"))
                {
                    RecentConnectionCache.getInstance().setRecentConnInfo(wifiRecord);
                    RecentConnection record = new RecentConnection(wifiRecord, context);
                    recentConnections.recordRecentConnection(record);
                }
                boolean writeRecord = true;
                // A failed connection that the client did not start is not written. The
                // recent-connection step above and the phase change below still run.
                if(!isClientIntiatedConnection() && wifiRecord.getAttribute("connectionStatus").equals("0"))
                {
                    DebugLog.info("OM.SQMConnectionHelper", "not sending failed inherited connection SQM record");
                    writeRecord = false;
                }
                // Diagnostics are attached only when an error trace exists and the serialized text
                // is non-empty.
                if(sqmTrace.hasError())
                {
                    String diagnostics = sqmTrace.toString();
                    if(diagnostics.length() > 0)
                        wifiRecord.setAttribute("connectionDiagnostics", diagnostics);
                }
                if(sendSqm && writeRecord)
                {
                    DebugLog.logDiagInfo("OM.SQMConnectionHelper", "start SQM record: ", wifiRecord.getFormattedRecord(context), "\n");
                    SqmDataCollector sqmdatacollector = SqmDataCollector.getInstance(context);
                    wifiRecord.setRecType("connection");
                    wifiRecord.setSubRecType("wifi");
                    sqmdatacollector.WriteSQMRecord(wifiRecord);
                    // Traces are cleared only when a record was actually written. If sending is
                    // off or the record is skipped, they stay and carry into the next attempt
                    // unless something else clears them.
                    sqmTrace.clearTraces();
                }
                // A successful start expects a stop record next. A failed start goes straight back
                // to START_BEGIN, so no stop record follows it.
                if(wificonnectioninfo.connectionStatus.equals("1"))
                    wifiRecord.setNextCall(SqmPhase.SQM_STOP_BEGIN);
                else
                    wifiRecord.setNextCall(SqmPhase.SQM_START_BEGIN);
            }
        }
    }

    /**
     * Acts only in phase STOP_BEGIN. It marks the record as stop stage with a fresh startTime and
     * the given reason code, then expects stop end.
     */
    public final void createWifiStopRecordBegin(int reasonCode)
    {
        synchronized(this){
            if(wifiRecord.getNextCall()!=SqmPhase.SQM_STOP_BEGIN)
                DebugLog.warning("OM.SQMConnectionHelper", String.format("createWifiStopRecordBegin called, but %s expected", wifiRecord.getNextCall().toString()));
            else
            {
                DebugLog.info("OM.SQMConnectionHelper", "createWifiStopRecordBegin");
                wifiRecord.setAttribute("stage", "stop");
                wifiRecord.setAttribute("startTime", formatGmtNow());
                wifiRecord.setAttribute("disconnectReasonCode", String.format("%d", Integer.valueOf(reasonCode)));
                wifiRecord.setNextCall(SqmPhase.SQM_STOP_END);
            }
        }
    }

    /**
     * Tolerates a missing stop begin. When STOP_BEGIN is still pending it injects one with reason
     * 5 or 1 from the session limit, which moves the phase to STOP_END. Only STOP_END, reached
     * directly or this way, goes on to write the stop record.
     */
    public final void createWifiStopRecordEnd()
    {
        synchronized(this){
            if(wifiRecord.getNextCall()==SqmPhase.SQM_STOP_BEGIN)
            {
                if(PolicyManager.getInstance().getWIFISessionLimit().isSessionEnded())
                    createWifiStopRecordBegin(5);
                else
                    createWifiStopRecordBegin(1);
            } else
            if(wifiRecord.getNextCall()!=SqmPhase.SQM_STOP_END)
            {
                DebugLog.warning("OM.SQMConnectionHelper", String.format("createWifiStopRecordEnd called, but %s expected", wifiRecord.getNextCall().toString()));
                return;
            }
            DebugLog.info("OM.SQMConnectionHelper", "createWifiStopRecordEnd");
            DebugLog.info("OM.SQMConnectionHelper", String.format("Signal level (dBM)= %d", Integer.valueOf(wifiCounters.getSignalStrength())));
            wifiRecord.setAttribute("signalStrength", Integer.toString(wifiCounters.getWiFiSignalPercentage()));
            // Byte totals come from wifiCounters as they stand now, so they cover whatever was
            // counted since the last resetWifiCounters call.
            wifiRecord.setAttribute("uploadedBytes", Long.toString(wifiCounters.getBytesTx()));
            wifiRecord.setAttribute("downloadedBytes", Long.toString(wifiCounters.getBytesRx()));
            wifiRecord.setAttribute("endTime", formatGmtNow());
            wifiRecord.setAttribute("index", "1");
            if(sendSqm)
            {
                DebugLog.logDiagInfo("OM.SQMConnectionHelper", "end SQM record: ", wifiRecord.getFormattedRecord(context), "\n");
                SqmDataCollector sqmdatacollector = SqmDataCollector.getInstance(context);
                wifiRecord.setRecType("connection");
                wifiRecord.setSubRecType("wifi");
                sqmdatacollector.WriteSQMRecord(wifiRecord);
            }
            wifiRecord.setNextCall(SqmPhase.SQM_START_BEGIN);
        }
    }

    /**
     * Turns a Wi-Fi notification code into record steps and fills status fields on the shared info
     * object. It returns true only for codes 20, 21 and 23, which mark a successful connection.
     */
    public final boolean handleWifiNotification(int notification, WifiConnectionInfo wificonninfo, Context ctx, Object data)
    {
        boolean connected = false;
        switch(notification)
        {
        case 3: // '\003'
            // Code 3 requires data to be a WifiNetwork, code 8 a WifiStatus; any other type throws
            // ClassCastException.
            WifiNetwork wifinetwork = (WifiNetwork)data;
            // A network without a defined SSID starts no record and keeps the existing traces.
            if(!wifinetwork.ssidDefined())
                break;
            setSQMInfo(wifinetwork, wifinetwork.flags, wificonninfo);
            wifiRecord.setAttribute("accessPointMacAddress", wifinetwork.bssid);
            // Clearing before start begin makes the Link trace added there the first trace of the
            // new attempt.
            sqmTrace.clearTraces();
            createWifiStartRecordBegin(wificonninfo);
            break;

        case 8: // '\b'
            // When the status is 1, an open session is closed before falling through to the
            // failure handling. Example: from STOP_BEGIN, both stop steps run and the phase
            // returns to START_BEGIN, so the start end below only logs a warning. From START_END,
            // both stop calls log and return, and the start end writes a failed start record.
            if(((WifiStatus)data).getWifiStatus()==1)
            {
                createWifiStopRecordBegin(1);
                createWifiStopRecordEnd();
            }
            // falls through

        case 33: // '!'
            // Each failure path sets status "0" and its own code before setConnectReasonParams,
            // because that method reads the code to choose the reason.
            wificonninfo.connectionStatus = "0";
            wificonninfo.connectionStatusCode = String.valueOf(17105);
            setConnectReasonParams(wificonninfo);
            createWifiStartRecordEnd(wificonninfo);
            break;

        case 16: // '\020'
            wificonninfo.connectionStatus = "0";
            wificonninfo.connectionStatusCode = String.valueOf(-105);
            setConnectReasonParams(wificonninfo);
            createWifiStartRecordEnd(wificonninfo);
            break;

        case 17: // '\021'
            wificonninfo.connectionStatus = "0";
            wificonninfo.connectionStatusCode = String.valueOf(717);
            setConnectReasonParams(wificonninfo);
            createWifiStartRecordEnd(wificonninfo);
            break;

        case 18: // '\022'
            wificonninfo.connectionStatus = "0";
            wificonninfo.connectionStatusCode = String.valueOf(21001);
            setConnectReasonParams(wificonninfo);
            createWifiStartRecordEnd(wificonninfo);
            break;

        case 20: // '\024'
            wificonninfo.connectionStatus = "1";
            // For a client-started connection the code depends on needsLoginString; otherwise it
            // is always 14407. This path does not call setConnectReasonParams, so connectReason
            // keeps whatever value the info object already had.
            if(isClientIntiatedConnection())
            {
                if(needsLoginString(wificonninfo.networkFlags))
                    wificonninfo.connectionStatusCode = String.valueOf(14407);
                else
                    wificonninfo.connectionStatusCode = "0";
            } else
            {
                wificonninfo.connectionStatusCode = String.valueOf(14407);
            }
            createWifiStartRecordEnd(wificonninfo);
            connected = true;
            break;

        case 21: // '\025'
        case 23: // '\027'
            // Codes 21 and 23 share one path: "0" for a client-started connection, otherwise
            // 14407.
            wificonninfo.connectionStatus = "1";
            if(isClientIntiatedConnection())
                wificonninfo.connectionStatusCode = "0";
            else
                wificonninfo.connectionStatusCode = String.valueOf(14407);
            createWifiStartRecordEnd(wificonninfo);
            connected = true;
            break;

        case 22: // '\026'
            // Unlike the other failure codes, 22 and 30 skip setConnectReasonParams, so
            // connectReason is not recomputed.
            wificonninfo.connectionStatus = "0";
            wificonninfo.connectionStatusCode = String.valueOf(-2);
            createWifiStartRecordEnd(wificonninfo);
            break;

        case 24: // '\030'
            // A session-limit end is reported as reason 5 and any other disconnect as reason 1,
            // the same rule used where stop records are injected.
            if(PolicyManager.getInstance().getWIFISessionLimit().isSessionEnded())
                createWifiStopRecordBegin(5);
            else
                createWifiStopRecordBegin(1);
            createWifiStopRecordEnd();
            break;

        case 30: // '\036'
            wificonninfo.connectionStatus = "0";
            wificonninfo.connectionStatusCode = String.valueOf(21002);
            createWifiStartRecordEnd(wificonninfo);
            break;

        default:
            break;
        }
        return connected;
    }

    @Override
    public final void httpInterfaceCallback(HttpRequest2 httprequest2)
    {
        // Only status 200 counts as delivered. Deleting the send file lets the next
        // sendConnectionRecords rename a fresh record file instead of resending this batch.
        if(httpRequest.getStatusCode()==200)
        {
            boolean deleteSuccess;
            try {
                 deleteSuccess = (new File(wifiRecord.getSendFileName(context))).delete();
                if(!deleteSuccess)
                    DebugLog.error("OM.SQMConnectionHelper", String.format("Unable to delete %s", wifiRecord.getSendFileName(context)));
            } catch (SecurityException exception){
                DebugLog.error("OM.SQMConnectionHelper", String.format("SecurityException %s", exception.getMessage()));
            }
            DebugLog.info("OM.SQMConnectionHelper", "Successfully sent SQM connection records");

        } else
        {
            // On any other status the send file stays, so the next send attempt uploads the same
            // batch again; records written in the meantime wait in the record file.
            DebugLog.error("OM.SQMConnectionHelper", String.format("Failed to upload SQM connection record: HTTP status=%d", Integer.valueOf(httpRequest.getStatusCode())));
            if(httpRequest.getResponseData() != null)
                DebugLog.error("OM.SQMConnectionHelper", httpRequest.getResponseData());
        }
    }

    public final boolean isClientIntiatedConnection()
    {
        return ConnectionManager.getInstance(context).isClientInitiatedConnection();
    }

    /**
     * Maps a telephony network-type number to a name by table index. For example, 13 gives "LTE",
     * while -1 or 20 fall outside the table and give "UNKNOWN".
     */
    public final String networkType2String(int networkType)
    {
        String types[] = {
            "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA", 
            "HSPA", "IDEN", "EVDO_B", "LTE"
        };

        return networkType >= 0 && networkType < types.length?types[networkType]: types[0];
    }

    /**
     * Detaches any earlier location listener, including one from another instance because the
     * field is static, before attaching a new one.
     */
    public final void registerLocationListeners()
    {
       unRegisterLocationListener();
        locationListener = new LocationListener(this, LocationEvent.class);
        EventManager.getInstance().attachListener(locationListener);
    }

    public final void registerLocationUpdates()
    {
        locationHelper.registerUpdates();
    }

    public final void resetMdsCounters(String networkName)
    {
        mdsCounters.resetCounters(networkName);
    }

    public final void resetWifiCounters(String networkName)
    {
        wifiCounters.resetCounters(networkName);
    }

    /**
     * A code of 14407 always gives "other". Otherwise the connect mode decides: user, forced and
     * auto map to their own names, and a mode not listed leaves connectReason unchanged.
     */
    public final void setConnectReasonParams(WifiConnectionInfo wificonnectioninfo)
    {
        ConnectionMode connectionmode = ConnectionManager.getInstance(context).getConnectMode();
        if(wificonnectioninfo.connectionStatusCode.equals(String.valueOf(14407)))
        {
            wificonnectioninfo.connectReason = "other";
            DebugLog.info("OM.SQMConnectionHelper", "Connect reason written is: " + wificonnectioninfo.connectReason);
        } else
        {
            if(connectionmode==ConnectionMode.USER_CONN)
                wificonnectioninfo.connectReason = "user";
            else
            if(connectionmode==ConnectionMode.FORCED_CONN)
            {
                wificonnectioninfo.connectReason = "forced";
                DebugLog.info("OM.SQMConnectionHelper", "connection by " + ConnectionMode.FORCED_CONN);
            } else
            if(connectionmode==ConnectionMode.AUTO_CONN)
                wificonnectioninfo.connectReason = "auto";
            else
            if(connectionmode==ConnectionMode.UNINITIALIZED)
            {
                // In the uninitialized mode a non-numeric code is treated as 0 and gets "other".
                // Only 17050 leaves the reason as it was; for example, "-105" gives "other".
                int statusCode = 0;
                try
                {
                    int parsed = Integer.parseInt(wificonnectioninfo.connectionStatusCode);
                    statusCode = parsed;
                }
                catch(NumberFormatException numberformatexception)
                {
                    DebugLog.info("OM.SQMConnectionHelper", "not a number");
                }
                if(statusCode!=17050)
                    wificonnectioninfo.connectReason = "other";
            }
            DebugLog.info("OM.SQMConnectionHelper", "Connect reason written is: " + wificonnectioninfo.connectReason);
        }
    }

    @Override
    public final void setGisReplyMessage(String reply)
    {
        ArrayList arraylist = new ArrayList();
        // Splits the reply at each "]]>" so it can sit inside CDATA sections. For example, "a]]>b"
        // gives "<![CDATA[a]]]>" and then "<![CDATA[]>b]]>", which join back to the original text.
        for(int i = reply.indexOf("]]>"); i >= 0; i = reply.indexOf("]]>"))
        {
            arraylist.add("<![CDATA[" + reply.substring(0, i + 1) + "]]>");
            reply = reply.substring(i + 1);
        }

        // The tail after the last split goes into its own section. An empty reply yields no
        // sections and an empty attribute.
        if(reply.length() > 0)
            arraylist.add("<![CDATA[" + reply + "]]>");
        StringBuilder stringbuilder = new StringBuilder();
        String section;
        for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); stringbuilder.append(section))
            section = (String)iterator.next();

        String cdata = stringbuilder.toString();
        wifiRecord.setAttribute("gisReplyMessage", cdata);
    }

    /**
     * Must be called before any start begin, because initStartRecord and the login string both use
     * this builder.
     */
    public final void setNaiString(NaiBuilder naibuilder)
    {
        naiInfo = naibuilder;
    }

    /**
     * Fills the Wi-Fi info object from preferences and the scanned network. userId becomes
     * name@domain when a domain is set, MAC addresses are lowercased or left null when
     * unavailable, and missing auth method or EAP protocol become empty strings.
     */
    public final void setSQMInfo(WifiNetwork wifinetwork, int networkFlags, WifiConnectionInfo wificonnectioninfo)
    {
        synchronized(this){
            UserPref userpref = UserPref.getInstance(context);
            ApplicationPrefs applicationprefs = ApplicationPrefs.getInstance(context);
            String userName = userpref.getUserName();
            String domain = userpref.getDomain();
            String clientMac = null;
            wificonnectioninfo.userId = userName;
            if(domain.length() > 0)
            {
                ConnectionInfo connectioninfo = wificonnectioninfo;
                connectioninfo.userId = connectioninfo.userId + "@" + domain;
            }
            wificonnectioninfo.clientId = applicationprefs.getClientID();
            wificonnectioninfo.clientIdTimestamp = userpref.getClientIDTimestamp();
            // "wifi" is the system service name that Context.WIFI_SERVICE holds.
            WifiInfo wifiinfo = ((WifiManager)context.getSystemService("wifi")).getConnectionInfo();
            if(wifiinfo!=null && wifiinfo.getMacAddress()!=null)
                clientMac = wifiinfo.getMacAddress().toLowerCase();
            wificonnectioninfo.clientMacAddress = clientMac;
            wificonnectioninfo.directoryId = wifinetwork.getDirID();
            wificonnectioninfo.ssid = wifinetwork.ssid;
            String apMac;
            if(wifinetwork.bssid != null)
                apMac = wifinetwork.bssid.toLowerCase();
            else
                apMac = null;
            wificonnectioninfo.accessPointMacAddress = apMac;
            wificonnectioninfo.securityMode = WifiNetwork.android2ipassWifiEncryption(wifinetwork.security);
            wificonnectioninfo.networkFlags = networkFlags;
            String authMethod = wifinetwork.currentRecord.getAuthMethod();
            if(authMethod!=null && authMethod.length() > 0)
                wificonnectioninfo.accessProcedure = wifinetwork.currentRecord.getAuthMethod();
            else
                wificonnectioninfo.accessProcedure = "";
            String eapProtocol;
            if(wifinetwork.currentRecord.getEapConfig() != null)
                eapProtocol = wifinetwork.currentRecord.getEapConfig().getProtocol();
            else
                eapProtocol = null;
            if(eapProtocol!=null && eapProtocol.length() > 0)
                wificonnectioninfo.authMethod = eapProtocol;
            else
                wificonnectioninfo.authMethod = "";
            // The scan's signal level is stored in wifiCounters, so the next start record reads
            // its dBm and percentage values from this network.
            wifiCounters.setSignalStrength(wifinetwork.signalLevel);
            int signalStrength = wifiCounters.getSignalStrength();
            DebugLog.info("OM.SQMConnectionHelper", "signal strength for ", wifinetwork.ssid + ":" + Integer.toString(signalStrength));
        }
    }

    /**
     * Fills the mobile info object and presets a successful status with code 14407. Each call also
     * registers the signal listener with TelephonyManager again.
     */
    public final void setSQMInfo(MdsConnectionInfo mdsconnectioninfo)
    {
        synchronized (this){
            UserPref userpref = UserPref.getInstance(context);
            ApplicationPrefs applicationprefs = ApplicationPrefs.getInstance(context);
            String userName = userpref.getUserName();
            String domain = userpref.getDomain();
            mdsconnectioninfo.userId = userName;
            if(domain.length() > 0)
                mdsconnectioninfo.userId = mdsconnectioninfo.userId + "@" + domain;
            mdsconnectioninfo.clientId = applicationprefs.getClientID();
            mdsconnectioninfo.clientIdTimestamp = userpref.getClientIDTimestamp();
            TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService("phone");
            telephonymanager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            CellLocation celllocation = telephonymanager.getCellLocation();
            if(celllocation==null)
            {
                DebugLog.info("OM.SQMConnectionHelper", "Failed to get the cell location");
            } else{
                // Exact class comparison means only plain GSM or CDMA locations set cellId; a
                // subclass of either, or any other type, leaves cellId unchanged.
                if (celllocation.getClass().equals(GsmCellLocation.class))
                        mdsconnectioninfo.cellId = Integer.toString(((GsmCellLocation )celllocation).getCid());
                else if(celllocation.getClass().equals(CdmaCellLocation.class))
                        mdsconnectioninfo.cellId = Integer.toString(((CdmaCellLocation )celllocation).getBaseStationId());
            }
            mdsconnectioninfo.connectionStatus = "1";
            mdsconnectioninfo.connectionStatusCode = String.valueOf(14407);
            mdsconnectioninfo.country = telephonymanager.getNetworkCountryIso();
            // The same getDeviceId() value fills both deviceId and imei.
            mdsconnectioninfo.deviceId = telephonymanager.getDeviceId();
            mdsconnectioninfo.imei = telephonymanager.getDeviceId();
            mdsconnectioninfo.imsi = telephonymanager.getSubscriberId();
            mdsconnectioninfo.networkId = telephonymanager.getSimOperator();
            mdsconnectioninfo.networkName = telephonymanager.getSimOperatorName();
            mdsconnectioninfo.networkType = networkType2String(telephonymanager.getNetworkType());
            mdsconnectioninfo.roamingIndicator = Boolean.toString(telephonymanager.isNetworkRoaming());
        }
    }

    public final void setSendSqm(boolean sqm)
    {
        // Takes effect for the next record write or upload; records already written are
        // unaffected.
        sendSqm = sqm;
    }

    public final void unRegisterLocationListener()
    {
        // Leaves the static field set after detaching; registerLocationListeners replaces it with
        // the new listener.
        if(locationListener!=null)
            EventManager.getInstance().detachListener(locationListener);
    }

    public final void updateMdsCounters(NetworkCounters counters)
    {
        // Feeds the counters whose byte totals createMdsStopRecordEnd writes into the stop record.
        mdsCounters.updateCounters(counters);
    }

    public final void updateWifiCounters(NetworkCounters counters)
    {
        // Feeds the counters whose byte totals createWifiStopRecordEnd writes into the stop
        // record.
        wifiCounters.updateCounters(counters);
    }

}
