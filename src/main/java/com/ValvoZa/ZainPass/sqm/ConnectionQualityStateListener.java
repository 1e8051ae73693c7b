/*
 * Resends the last connection quality record when the network comes online. It acts only after a
 * test listener has left formatted text in helper.lastRecordXml. It then filters and reformats the
 * same helper.record again. It uploads the record only when the activated state is 2 and the text
 * differs from the copy that SqmDataCollector reads from disk.
 */
package com.ValvoZa.ZainPass.sqm;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.Wlan.ConnectionState;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.sqmfilter.SqmFilterManager;
import com.ValvoZa.ZainPass.http.HttpInterface;

final class ConnectionQualityStateListener extends EventListener {
    final ConnectionQualityHelper helper;

    ConnectionQualityStateListener(ConnectionQualityHelper helper, Class<NetworkStateEvent> eventClass) {
        super(eventClass);
        this.helper = helper;
    }

    public void onEvent(NetworkStateEvent event) {
        if (event.getState() == ConnectionState.ONLINE) {
            // Empty text means no test has produced a record yet, so there is nothing to resend.
            if (!StringUtils.isNullOrEmpty(helper.lastRecordXml)) {
                helper.record.setRecType("connectionQuality");
                // When filtering disables this type, nothing is formatted and lastRecordXml keeps
                // its previous text.
                if (SqmFilterManager.getInstance().isRecordingDisabled(helper.record)) {
                    DebugLog.info(ConnectionQualityHelper.logTag, "SQMFilters has turned off recording of  " + helper.record.getRecType());
                }
                else {
                    SqmFilterManager.getInstance().applyFilter(helper.record);
                    // The activated state is read before reformatting, but the record is
                    // reformatted whatever its value.
                    int activateState = ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState();
                    // rebuild the record
                    helper.lastRecordXml = helper.record.getFormattedRecord(App.getContext());
                    // Only state 2 leads to the disk comparison and the upload.
                    if (activateState == 2) {
                        // Load the latest serialized record
                        String serializedRecord = SqmDataCollector.getInstance(App.getContext()).ReadFromDisk(helper.record);
                        // check to see if it is changed
                        if (!helper.lastRecordXml.equals(serializedRecord)) {
                            // Created on first use with the helper as callback, so responses reach
                            // ConnectionQualityHelper.httpInterfaceCallback.
                            if (helper.httpClient == null)
                                helper.httpClient = new HttpInterface(helper, "iPassSQM");
                            String uploadAddress = ConfigManager.getInstance(App.getContext()).getSqmConnectionQualityUrl();
                            // An empty or missing URL skips both the send and the disk write, but
                            // the record text is still logged below.
                            if (!StringUtils.isNullOrEmpty(uploadAddress)) {
                                helper.httpClient.setContentType("text/xml");
                                DebugLog.info(ConnectionQualityHelper.logTag, "Sending connection quality record");
                                helper.httpClient.sendHttpRequest(uploadAddress, 1, helper.lastRecordXml);
                                // Written right after the request is issued, without waiting for
                                // the response, so later ONLINE events compare against this text.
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
    }

    @Override
    public final void onEvent(Event event) {
        onEvent((NetworkStateEvent) event);
    }
}
