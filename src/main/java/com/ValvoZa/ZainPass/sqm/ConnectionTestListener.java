/*
 * Turns connection test broadcasts into connection quality records and uploads them through the
 * shared ConnectionQualityHelper. Each StatsEvent is matched by its action string. A full-test
 * completion, a failed latency, download or upload test, or a cancel each fill the helper's record
 * with identifiers, averaged rates, servers and a status. Either path then runs the record through
 * SqmFilterManager and stores the formatted text in helper.lastRecordXml. When the activated state
 * is 2 and that text differs from what SqmDataCollector reads from disk, it posts the text to the
 * quality URL and writes it to disk. Any other action, or a successful individual test, changes
 * nothing.
 */
package com.ValvoZa.ZainPass.sqm;

import android.content.Context;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.StatsEvent;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.TestMode;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.sqmfilter.SqmFilterManager;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.connectionquality.ConnectionStats;

import java.net.URL;

final class ConnectionTestListener extends EventListener {
    final ConnectionQualityHelper helper;

    ConnectionTestListener(ConnectionQualityHelper helper, Class<StatsEvent> eventClass) {
        super(eventClass);
        this.helper = helper;
    }

    public void onEvent(StatsEvent event) {
        // testErrorDetected routes control to the failure block at the end; testCanceled only
        // changes the status that block writes.
        boolean testErrorDetected = false;
        boolean testCanceled = false;
        String eventType = event.getAction();

        // An individual test completion marks an error only when that test failed; a successful
        // one leaves both flags false and the method does nothing.
        if (eventType.equals("com.ipass.openmobile.LATENCY_TEST_COMPLETED")) {
            testErrorDetected = !event.getStats().isLatencyTestSuccessful();            
        }
        else if (eventType.equals("com.ipass.openmobile.DOWNLOAD_TEST_COMPLETED")) {
            testErrorDetected = !event.getStats().isDownloadTestSuccessful();     
        }
        else if (eventType.equals("com.ipass.openmobile.UPLOAD_TEST_COMPLETED")) {
            testErrorDetected = !event.getStats().isUploadTestSuccessful();     
        }
        else if (eventType.equals("com.ipass.openmobile.CONNECTION_TEST_COMPLETE")) {
            // The full-test completion builds, filters and uploads the record here and leaves
            // testErrorDetected false, so the failure block below does not run for it.
            ConnectionStats rta = event.getStats();

            Context context = App.getContext();

            // Averages are read as doubles except packet loss, which is already an int percentage.
            double dDownloadRate = rta.getAverageDownloadRate();
            double dUploadRate = rta.getAverageUploadRate();
            double dLatency = rta.getAverageRttTime();
            int dPacketLoss = rta.getPacketLossPercentage();

            // Casting truncates toward zero: an average rate of 1534.8 becomes 1534 and a latency
            // of 42.9 becomes 42.
            int downloadRate = (int)dDownloadRate;
            int uploadRate = (int)dUploadRate;
            int latency = (int)dLatency;
            int packetLoss = dPacketLoss;

            String downloadRateStr = Integer.toString(downloadRate);               
            String uploadRateStr = Integer.toString(uploadRate);        
            String latencyStr = Integer.toString(latency);
            String packetLossStr = Integer.toString(packetLoss);
            
            // A missing server URL is recorded as an empty string rather than skipped.
            String downloadServer = "";
            URL server = rta.getBestServer();
            if (server != null) {
                downloadServer = server.toString();
            }
            
            String uploadServer = "";
            server = rta.getUploadServer();
            if (server != null) {
                uploadServer = server.toString();
            }

            // Identifiers come from the preference and configuration singletons at the moment of
            // the event, not from the stats object.
            String clientId = ApplicationPrefs.getInstance(context).getClientID();
            String profileId = ConfigManager.getInstance(context).getProfileID();
            String companyId = ConfigManager.getInstance(context).getCompanyID();
            String sessionId = UserPref.getInstance(context).getUSID(false);
            // Connection mode is fixed to Internet; no other mode is chosen.
            ConnectionMode connectionMode = ConnectionMode.Internet;
            // Status starts as Failed and becomes Success only when the latency, download and
            // upload tests all succeeded, so one failure among the three leaves Failed.
            String testStatus = OperationResult.Failed.toString();
            
            if (testCanceled) {
                testStatus = OperationResult.Cancelled.toString();
            }
            else if (rta.isLatencyTestSuccessful() && rta.isDownloadTestSuccessful() && rta.isUploadTestSuccessful()) {
                testStatus = OperationResult.Success.toString();
            }
            
            // Each value is stored under a fixed key on the helper's shared record, which the
            // online listener later reformats; testMode is always Manual and time is the current
            // UTC time.
            if (helper.record != null)
            {               
                helper.putAttribute("clientId", clientId);                
                helper.putAttribute("companyId", companyId);                
                helper.putAttribute("profileId", profileId);
                helper.putAttribute("sessionId", sessionId);               
                helper.putAttribute("time", StringUtils.getCurrentTimeInUTC());
                helper.putAttribute("downloadRate", downloadRateStr);
                helper.putAttribute("uploadRate", uploadRateStr);
                helper.putAttribute("latency", latencyStr);
                helper.putAttribute("packetLoss", packetLossStr);
                helper.putAttribute("testMode", TestMode.Manual.toString());
                helper.putAttribute("testStatus", testStatus);
                helper.putAttribute("downloadServer", downloadServer);    
                helper.putAttribute("uploadServer", uploadServer);
                helper.putAttribute("connectionMode", connectionMode.toString());
            }

            // test completed, the end of the test.
            helper.record.setRecType("connectionQuality");
            // When filters disable this record type, nothing is formatted or sent and
            // lastRecordXml keeps its previous text.
            if (SqmFilterManager.getInstance().isRecordingDisabled(helper.record)) {
                DebugLog.info(ConnectionQualityHelper.logTag, "SQMFilters has turned off recording of  " + helper.record.getRecType());
            }
            else {
                SqmFilterManager.getInstance().applyFilter(helper.record);
                // The record is reformatted into lastRecordXml after filtering, whatever the
                // activated state, so the online listener can resend it later.
                int activateState = ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState();
                // rebuild the record
                helper.lastRecordXml = helper.record.getFormattedRecord(App.getContext());
                // Only an activated state of 2 reaches the disk comparison and upload.
                if (activateState == 2) {
                    // Load the latest serialized record
                    String serializedRecord = SqmDataCollector.getInstance(App.getContext()).ReadFromDisk(helper.record);
                    // check to see if it is changed
                    if (!helper.lastRecordXml.equals(serializedRecord)) {
                        // Lazily created with the helper as callback, so responses are handled by
                        // ConnectionQualityHelper.httpInterfaceCallback.
                        if (helper.httpClient == null)
                            helper.httpClient = new HttpInterface(helper, "iPassSQM");
                        String uploadAddress = ConfigManager.getInstance(App.getContext()).getSqmConnectionQualityUrl();
                        // With an empty or missing URL nothing is sent or stored, though the text
                        // is still logged.
                        if (!StringUtils.isNullOrEmpty(uploadAddress)) {
                            helper.httpClient.setContentType("text/xml");
                            DebugLog.info(ConnectionQualityHelper.logTag, "Sending connection quality record");
                            helper.httpClient.sendHttpRequest(uploadAddress, 1, helper.lastRecordXml);
                            // The disk copy is replaced as soon as the request is issued, without
                            // waiting for the status in the callback.
                            SqmDataCollector.getInstance(App.getContext()).WriteSQMRecord(helper.record, helper.lastRecordXml);
                        }
                        else {
                            DebugLog.error(ConnectionQualityHelper.logTag, "SQM client URL is null");
                        }
                        DebugLog.info(ConnectionQualityHelper.logTag, helper.lastRecordXml);
                    }
                }
            }   
        }
        else if (eventType.equals("com.ipass.openmobile.CONNECTION_TEST_CANCELED")) {
            testCanceled = true;
            testErrorDetected = true;
        }

        // The failure block runs after a failed latency, download or upload test, or after a
        // cancel. It repeats the build, filter and upload steps of the full-test path, using the
        // stats available at that moment.
        if (testErrorDetected) {
            ConnectionStats rta = event.getStats();

            Context context = App.getContext();

            double dDownloadRate = rta.getAverageDownloadRate();
            double dUploadRate = rta.getAverageUploadRate();
            double dLatency = rta.getAverageRttTime();
            int dPacketLoss = rta.getPacketLossPercentage();

            int downloadRate = (int)dDownloadRate;
            int uploadRate = (int)dUploadRate;
            int latency = (int)dLatency;
            int packetLoss = dPacketLoss;

            String downloadRateStr = Integer.toString(downloadRate);               
            String uploadRateStr = Integer.toString(uploadRate);        
            String latencyStr = Integer.toString(latency);
            String packetLossStr = Integer.toString(packetLoss);
            
            String downloadServer = "";
            URL server = rta.getBestServer();
            if (server != null) {
                downloadServer = server.toString();
            }
            
            String uploadServer = "";
            server = rta.getUploadServer();
            if (server != null) {
                uploadServer = server.toString();
            }

            String clientId = ApplicationPrefs.getInstance(context).getClientID();
            String profileId = ConfigManager.getInstance(context).getProfileID();
            String companyId = ConfigManager.getInstance(context).getCompanyID();
            String sessionId = UserPref.getInstance(context).getUSID(false);
            ConnectionMode connectionMode = ConnectionMode.Internet;
            String testStatus = OperationResult.Failed.toString();
            
            // For a failed individual test at least one success check is false, so the status is
            // Failed; a cancel gives Cancelled.
            if (testCanceled) {
                testStatus = OperationResult.Cancelled.toString();
            }
            else if (rta.isLatencyTestSuccessful() && rta.isDownloadTestSuccessful() && rta.isUploadTestSuccessful()) {
                testStatus = OperationResult.Success.toString();
            }

            // Filled with the same keys and sources as the full-test path above.
            if (helper.record != null)
            {               
                helper.putAttribute("clientId", clientId);                
                helper.putAttribute("companyId", companyId);                
                helper.putAttribute("profileId", profileId);
                helper.putAttribute("sessionId", sessionId);               
                helper.putAttribute("time", StringUtils.getCurrentTimeInUTC());
                helper.putAttribute("downloadRate", downloadRateStr);
                helper.putAttribute("uploadRate", uploadRateStr);
                helper.putAttribute("latency", latencyStr);
                helper.putAttribute("packetLoss", packetLossStr);
                helper.putAttribute("testMode", TestMode.Manual.toString());
                helper.putAttribute("testStatus", testStatus);
                helper.putAttribute("downloadServer", downloadServer);    
                helper.putAttribute("uploadServer", uploadServer);
                helper.putAttribute("connectionMode", connectionMode.toString());
            }

            helper.record.setRecType("connectionQuality");
            // Filtering, formatting, the activated-state check of 2, the disk comparison and the
            // upload follow exactly as in the full-test path.
            if (SqmFilterManager.getInstance().isRecordingDisabled(helper.record)) {
                DebugLog.info(ConnectionQualityHelper.logTag, "SQMFilters has turned off recording of  " + helper.record.getRecType());
            }
            else {
                SqmFilterManager.getInstance().applyFilter(helper.record);
                int activateState = ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState();
                // rebuild the record
                helper.lastRecordXml = helper.record.getFormattedRecord(App.getContext());
                if (activateState == 2) {
                    // Load the latest serialized record
                    String serializedRecord = SqmDataCollector.getInstance(App.getContext()).ReadFromDisk(helper.record);
                    // check to see if it is changed
                    if (!helper.lastRecordXml.equals(serializedRecord)) {
                        if (helper.httpClient == null)
                            helper.httpClient = new HttpInterface(helper, "iPassSQM");
                        String uploadAddress = ConfigManager.getInstance(App.getContext()).getSqmConnectionQualityUrl();
                        if (!StringUtils.isNullOrEmpty(uploadAddress)) {
                            helper.httpClient.setContentType("text/xml");
                            DebugLog.info(ConnectionQualityHelper.logTag, "Sending connection quality record");
                            helper.httpClient.sendHttpRequest(uploadAddress, 1, helper.lastRecordXml);
                            // As above, the disk copy is replaced immediately after the request is
                            // issued.
                            SqmDataCollector.getInstance(App.getContext()).WriteSQMRecord(helper.record, helper.lastRecordXml);
                        }
                        else {
                            DebugLog.error(ConnectionQualityHelper.logTag, "SQM client URL is null");
                        }
                        DebugLog.info(ConnectionQualityHelper.logTag, helper.lastRecordXml);
                    }
                }
            }
        }
    }

    @Override
    public final void onEvent(Event event) {
        // Called by the event manager; the cast relies on the listener being registered only for
        // StatsEvent.
        onEvent((StatsEvent) event);
    }
}
