/*
 * Uploads the SQM client record when the network goes online. It shares state with
 * SqmClientHelper: inFlight counts an outstanding upload, record and recordXml hold what is sent,
 * and sqmHandler receives the success message that later writes the record to disk. The record is
 * rebuilt and filtered on each ONLINE event. It is sent only if its text differs from the disk
 * copy and the client ID is not 00000.
 */
package com.ValvoZa.ZainPass.sqm;

import android.content.Context;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Wlan.ConnectionState;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.sqmfilter.SqmFilterManager;
import com.ValvoZa.ZainPass.http.HttpInterface;

final class OnlineStateListener extends EventListener {
    final SqmClientHelper client;
    final Context context;

    OnlineStateListener(SqmClientHelper client, Class<NetworkStateEvent> eventClass, Context context) {
        super(eventClass);
        this.client = client;
        this.context = context;
    }

    public void onEvent(NetworkStateEvent event) {
        if(event != null) {
            if(event.getState() == ConnectionState.ONLINE) {
                // inFlight equal to processingFlag (1) means an upload is still pending, so this
                // event sends nothing new.
                if(this.client.inFlight.get() == this.client.processingFlag) {
                    DebugLog.info("OM.SQMClientHelper", "already processing a record");
                }
                else {
                    // The listener's context replaces the helper's, so later disk and preference
                    // calls use it.
                    client.context = context;
                    client.prepareClientRecord(this.context);
                    this.client.record.setRecType("client");
                    // Check if this record type is not filtered out
                    if (SqmFilterManager.getInstance().isRecordingDisabled(client.record)) {
                        DebugLog.info("OM.SQMClientHelper", "SQMFilters has turned off recording of " + client.record.getRecType());
                    }
                    else if (ApplicationPrefs.getInstance(client.context).getClientID().equals("00000")) {
                        // nothing is sent for client ID 00000
                    }
                    else {
                        SqmFilterManager.getInstance().applyFilter(client.record);
                        client.recordXml = client.buildRecord(this.context);
                        // The first build carries the old timestamp, so the comparison with the
                        // disk copy is made before the timestamp is reset.
                        String serializedRecord = SqmDataCollector.getInstance(client.context).ReadFromDisk(client.record);
                        // check to see if it is changed
                        if (!client.recordXml.equals(serializedRecord)) {
                            // update timestamp
                            UserPref.getInstance(client.context).resetClientIDTimestamp();
                            // rebuild the XML with the new timestamp
                            client.recordXml = client.buildRecord(this.context);
                            if (client.httpClient == null) {
                                client.httpClient = new HttpInterface(this.client, "iPassSQM");
                            }
                            String uploadAddress = ConfigManager.getInstance(client.context).getSqmClientUrl();
                            // Only null is rejected here; the counter is raised before sending so
                            // the callback sees inFlight equal to 1 and accepts the response.
                            if (uploadAddress != null) {
                                this.client.inFlight.getAndIncrement();
                                client.httpClient.setContentType("text/xml");
                                client.httpClient.sendHttpRequest(uploadAddress, 1, client.recordXml);
                            }
                            else {
                                DebugLog.error("OM.SQMClientHelper", "SQM client URL is null");
                            }
                            DebugLog.info("OM.SQMClientHelper", client.recordXml);
                        }
                    }
                }
                // A new handler is made on every ONLINE event, after any send, bound to the looper
                // of the thread delivering this event, and it replaces the one the callback posts
                // to.
                SqmClientHelper.sqmHandler = new SqmClientHandler(this.client);
            }
        }
    }

    @Override
    public final void onEvent(Event event) {
        onEvent((NetworkStateEvent) event);
    }
}
