/*
 * Sends one hotspot HTTP request and routes its outcome. The HttpInterface calls back into
 * httpInterfaceCallback, which parses a 200 response through the subclass hooks and posts the
 * result to the caller's uiHandler; on failure it either reports HTTP_FAILED or raises a
 * network-error dialog. UI-side work goes through resultHandler, a HotspotResultHandler that reads
 * and writes this object's fields. Visibility flags let an error that arrives while the activity
 * is paused be shown once on resume.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StoragePaths;
import com.ValvoZa.ZainPass.http.HttpCallback;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.http.HttpRequest2;

import java.io.InputStream;

/**
 * Base class of the handlers for on-line hotspot search. It sends the HTTP request,
 * shows a progress dialog while searching, parses the response and forwards the
 * result to the UI handler. Derived classes override the URL, the parsing and the
 * message type.
 */
public class HotspotSearchHandler implements HttpCallback
{
    protected HotspotDBWrapper dataSource = null;
    protected HttpInterface httpClient = null;
    /**
     * activityPaused clears this flag. While it is false, a network error is recorded in
     * networkErrorPending instead of being shown.
     */
    protected boolean activityVisible = true;
    protected boolean networkErrorPending = false;
    protected boolean noRecordPending = false;
    /**
     * Status code of the latest response. activityResumed reads it again when it replays the
     * network-error dialog.
     */
    protected int lastStatusCode;
    protected String latitude = null;
    protected String longitude = null;
    protected String extraParam = null;
    protected String pendingMessage = null;
    protected String pendingTitle = null;
    protected Handler uiHandler = null;
    /**
     * Bound to the constructing thread's Looper, so dialog work runs there whichever thread
     * delivers the HTTP callback.
     */
    protected Handler resultHandler;
    protected ProgressDialog progressDialog;
    /**
     * When true, a 200 response is neither parsed nor forwarded to the UI.
     */
    protected boolean cancelled = false;
    protected Context context;

    public HotspotSearchHandler(Context context, Handler uiHandler) {
        // The no-argument Handler constructor needs a Looper on the current thread, so this object
        // has to be built on a Looper thread such as the UI thread.
        this.resultHandler = new HotspotResultHandler(this);
        this.context = context;
        this.dataSource = new HotspotDBWrapper();
        // Passes this object as the callback, so completed requests arrive in
        // httpInterfaceCallback.
        this.httpClient = new HttpInterface(this, StoragePaths.appName);
        // Client-side logging stays off here; HotspotUrls logs each built URL itself with its key
        // values masked.
        this.httpClient.setLogUrl(false);
        this.httpClient.setLogResponseData(false);
        this.uiHandler = uiHandler;
    }

    public void activityPaused() {
        this.activityVisible = false;

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            DebugLog.d("OM.HotspotSearchHandler", "Dismissing the Search Progress Bar");
            this.progressDialog.dismiss();
        }
    }

    public void activityResumed() {
        this.activityVisible = true;
        // Each pending flag is cleared after its dialog is shown, so a deferred error appears only
        // once.
        if(this.networkErrorPending) {
            HotspotUtils.showNetworkErrorDialog(this.context, this.uiHandler, this.lastStatusCode);
            this.networkErrorPending = false;
        }

        if(this.noRecordPending) {
            String errorTitle = this.context.getResources().getString(R.string.no_record);
            HotspotUtils.displayNoRecordDialog(this.context, this.uiHandler, "", errorTitle);
            this.noRecordPending = false;
        }
    }

    @Override
    public void httpInterfaceCallback(HttpRequest2 request) {
        // ProgressKeyListener sets httpClient to null when the user presses Back, so a response
        // arriving after that is dropped here.
        if (this.httpClient != null) {
            int statusCode = this.httpClient.getStatusCode();
            this.lastStatusCode = statusCode;
            Message sendMsg = Message.obtain();
            String responseData;
            DebugLog.d("OM.HotspotSearchHandler", "httpInterfaceCallback, status code is: " + statusCode);
            switch (statusCode) {
                case 200:
                    if (this.httpClient != null && !this.cancelled) {
                        responseData = this.httpClient.getResponseData();
                        if (responseData != null) {
                            // The dismiss message is queued first. parseResponse then runs on this
                            // callback's thread, before getMessageObject is read, so a subclass
                            // can return what it has just parsed.
                            this.resultHandler.sendEmptyMessage(HotspotEventType.HTTP_CALLBACK.ordinal());
                            this.parseResponse(responseData);
                            sendMsg.what = this.getMessageType();
                            sendMsg.obj = this.getMessageObject();
                            DebugLog.d("OM.HotspotSearchHandler", "send httpInterfaceCallback message to activity, messageType is: " + sendMsg.what);
                            this.uiHandler.sendMessage(sendMsg);

                        } else {
                            DebugLog.e("OM.HotspotSearchHandler", "HTTP_OK but response is null!");
                        }
                    }
                    break;
                default:
                    this.resultHandler.sendEmptyMessage(HotspotEventType.HTTP_CALLBACK.ordinal());
                    // A negative code means the client hit an exception rather than receiving an
                    // HTTP status.
                    if( statusCode < 0 ) {
                        DebugLog.e("OM.HotspotSearchHandler", "socket exception: " + this.httpClient.getExceptionMessage());
                    } else {
                        DebugLog.e("OM.HotspotSearchHandler",
                                String.format("unexpected statusCode = %d", statusCode));
                    }

                    // A subclass with a non-null result object gets HTTP_FAILED with the status in
                    // arg1 and handles the error itself. With the default null object, the error
                    // goes down the network-error dialog path below.
                    if( this.getMessageObject()!=null) {
                        sendMsg.what = HotspotEventType.HTTP_FAILED.ordinal();
                        sendMsg.arg1 = statusCode;
                        DebugLog.d("OM.HotspotSearchHandler", "send httpInterfaceCallback message to activity, messageType is: " + sendMsg.what);
                        this.uiHandler.sendMessage(sendMsg);

                    } else {
                        // 1000 marks a missing network connection
                        if (!HotspotUtils.checkInternetConnection(this.context)) {
                            statusCode = 1000;
                        }

                        // Example: a 503 arriving while the activity is paused sets
                        // networkErrorPending, and activityResumed later shows the dialog with
                        // lastStatusCode 503.
                        if (this.activityVisible) {
                            sendMsg.what = HotspotEventType.NETWORK_ERROR_TYPE.ordinal();
                            sendMsg.arg1 = statusCode;
                            this.resultHandler.sendMessage(sendMsg);
                            this.networkErrorPending = false;
                        } else {
                            this.networkErrorPending = true;
                        }
                    }
            }
        }
    }

    /**
     * The request is sent first; the progress dialog is then shown with the subclass's
     * getShowMessageString text.
     */
    public void search() {
        this.searchWithoutProgressDialog();
        this.showSearchingProgressDialog(this.getShowMessageString());
    }

    public void searchWithoutProgressDialog() {
        String url = HotspotUrls.encodeUrl(this.getUrlString());
        this.httpClient.sendHttpRequest(url, 0, null);
    }

    /**
     * Get the message type sent to the UI handler after a successful search
     */
    protected int getMessageType() {
        return -1;
    }

    /**
     * Get the result object to send to UI
     */
    protected Object getMessageObject() {
        return null;
    }

    protected String getShowMessageString() {
        return "";
    }

    protected String getUrlString() {
        return "";
    }

    protected void parseResponse(String response)
    {
    }

    protected void parseResponse(InputStream inputStream) {

    }

    protected void showSearchingProgressDialog(String message) {
        DebugLog.d("OM.HotspotSearchHandler", "show HotspotSearchingProgressDialog");

        // context is cast to Activity, so this handler must be built with an Activity context.
        // When the activity is finishing, no dialog is shown and progressDialog keeps its earlier
        // value.
        if (!((Activity) context).isFinishing() == true)
        {
            // The dialog is indeterminate and not cancelable, so Back does not cancel it on its
            // own; ProgressKeyListener handles that key instead.
            this.progressDialog = ProgressDialog.show(this.context, null, message, true, false);
            this.progressDialog.setOnKeyListener(new ProgressKeyListener(this));
        }
    }
}
