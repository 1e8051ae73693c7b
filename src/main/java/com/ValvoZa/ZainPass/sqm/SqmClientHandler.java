/*
 * Finishes a successful client upload on the handler's thread. When the message bundle holds
 * messageKey set to messageAction, it writes the helper's record and recordXml to disk. It then
 * lowers inFlight so the next ONLINE event may send again.
 */
package com.ValvoZa.ZainPass.sqm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class SqmClientHandler extends Handler {
    final SqmClientHelper client;

    SqmClientHandler(SqmClientHelper client) {
        super();
        this.client = client;
    }

    @Override
    public final void handleMessage(Message message) {
        Bundle data = message.getData();
        String key = data.getString(SqmClientHelper.messageKey);
        // Messages without that key are ignored and inFlight stays raised.
        if(key != null) {
            // Read out action and do appropriate thing to the file
            if(data.get(SqmClientHelper.messageKey).equals(SqmClientHelper.messageAction)) {
                SqmDataCollector.getInstance(client.context).WriteSQMRecord(client.record, client.recordXml);
                this.client.inFlight.getAndDecrement();
                DebugLog.info("OM.SQMClientHelper", String.format("Successfully wrote SQM client record"));
            }
        }
    }
}
