/*
 * Handler bound to the Looper of the thread that builds it, which carries out UI work for a
 * HotspotSearchHandler. The owner posts event codes here, and this class dismisses the owner's
 * progress dialog, shows the network-error or no-record dialog, or passes a downloaded stream to
 * the owner's parser. Messages with any other what value are ignored.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.os.Handler;
import android.os.Message;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.InputStream;

final class HotspotResultHandler extends Handler {

    final HotspotSearchHandler owner;

    HotspotResultHandler(HotspotSearchHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == HotspotEventType.HTTP_CALLBACK.ordinal()) {
            if (this.owner.progressDialog != null && this.owner.progressDialog.isShowing()) {
                DebugLog.d("OM.HotspotSearchHandler", "Dismissing the Search Progress Bar");
                this.owner.progressDialog.dismiss();
            }

        } else if (message.what == HotspotEventType.NETWORK_ERROR_TYPE.ordinal()) {
            // arg1 carries the status code, which is 1000 when no connection was found. It is kept
            // on the owner so that activityResumed can reuse it.
            this.owner.lastStatusCode = message.arg1;
            HotspotUtils.showNetworkErrorDialog(this.owner.context, this.owner.uiHandler, this.owner.lastStatusCode);
        } else if (message.what == HotspotEventType.NO_RECORD_ERROR_TYPE.ordinal()) {
            String errorTitle = this.owner.context.getResources().getString(R.string.no_record);
            HotspotUtils.displayNoRecordDialog(this.owner.context, this.owner.uiHandler, "", errorTitle);
        } else if (message.what == HotspotEventType.DOWNLOAD_RESULT.ordinal()) {
            if (this.owner.progressDialog != null && this.owner.progressDialog.isShowing()) {
                DebugLog.d("OM.HotspotSearchHandler", "Dismissing the Search Progress Bar");
                this.owner.progressDialog.dismiss();
            }

            // obj must be an InputStream. The base stream parser does nothing, so a subclass has
            // to override it for this message to have any effect.
            this.owner.parseResponse((InputStream) message.obj);
        }
    }
}
