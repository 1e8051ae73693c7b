/*
 * Background job for a successful connection that first writes the record for the given parameters
 * and then asks the uploader to send stored records over HTTP.
 */
package com.evtavia.rtn;

/**
 * Stores the RTN record and uploads the stored records.
 */
final class ConnectionSuccessTask implements Runnable {
    final RtnHelper helper;
    final RtnParams response;

    ConnectionSuccessTask(RtnHelper helper, RtnParams response) {
        this.helper = helper;
        this.response = response;
    }

    @Override
    public final void run() {
        helper.rtnRecordStore.writeRTNRecord(response);
        helper.rtnRecordStore.sendRTNDataOverHTTP();

    }
}
