/*
 * Shows a received push message in a dialog and reports the message's job id back to a server once
 * the network is online. onCreate stores the job id in UserPref and shows the dialog. onResume
 * registers a subscriber for network-state events. When handleStateChange sees an ONLINE state, it
 * posts a JSON acknowledgement of the stored ids. httpInterfaceCallback clears the stored ids only
 * when the server answers 200.
 */
package com.ValvoZa.ZainPass.Ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;
import com.ValvoZa.ZainPass.GCM.GcmJsonBuilder;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ResourceConfig;
import com.ValvoZa.ZainPass.Util.StoragePaths;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.http.HttpCallback;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.http.HttpRequest2;

public class GcmActivity extends Activity implements HttpCallback
{

    AlertDialog.Builder dialogBuilder;
    AlertDialog alertDialog;
    private EventListener eventListener;
    /**
     * The client is given this activity as its callback, so the result of each request sent here
     * arrives in httpInterfaceCallback.
     */
    private HttpInterface httpClient = new HttpInterface(this, StoragePaths.appName);

    /**
     * Does nothing before the first listener exists; the field is not cleared, so a later call
     * detaches the same listener again.
     */
    private void stopListening()
    {
        if (eventListener != null)
        {
            EventManager.getInstance().detachListener(eventListener);
        }
    }

    /**
     * Only ONLINE does anything, and listening stops after that single attempt whether or not any
     * ids were stored; every other state is ignored.
     */
    final void handleStateChange(final NetworkStateEvent event)
    {
        switch (event.getState())
        {
            case ONLINE:
            {
                Context context = getApplicationContext();

                GcmJsonBuilder jsonBuilder = new GcmJsonBuilder();
                String postUrl = ResourceConfig.getGcmAckUrl();
                UserPref storage = UserPref.getInstance(context);
                String transactionID[] = storage.getGcmTransId();
                // A null array means nothing is stored, so no request goes out but the listener is
                // still detached below.
                if (transactionID != null)
                {
                    String payload = jsonBuilder.getJsonAckParam(transactionID, context);
                    httpClient.setContentType("application/json");
                    httpClient.sendHttpRequest(postUrl, 1, payload);
                }
                stopListening();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void httpInterfaceCallback(HttpRequest2 request)
    {
        // Any other status keeps the stored ids, so they are sent again on a later ONLINE event
        // after the next onResume registers a new listener.
        if (httpClient.getStatusCode() == 200)
        {
            UserPref.getInstance(getApplicationContext())
                    .clearGcmTransIdStore();
            stopListening();
            DebugLog.i("OM.GcmActivity", "Successfully sent GCM Acknowledgment");
        }
        else
        {
            DebugLog.e("OM.GcmActivity", "Failed to send GCM Acknowledgment");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        String msg = bundle.getString("message");
        String jobId = bundle.getString("job");

        // The job id is stored before the dialog appears so that handleStateChange can read it
        // back through getGcmTransId.
        UserPref.getInstance(getApplicationContext())
                .storeGcmTransId(jobId);

        // The title is the nl_ipass_message string formatted with entity_name.
        String notificationTitle = String.format(getResources().getString(R.string.nl_ipass_message), getResources().getString(R.string.entity_name));
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(notificationTitle).setMessage(msg);
        if (!App.isBranded())
        {
            dialogBuilder.setIcon(R.drawable.msg_icon_red);
        }
        else
        {
            dialogBuilder.setIcon(R.drawable.notification_icon);
        }
        dialogBuilder.setPositiveButton(R.string.Ok, new GcmDialogOkListener(this));
        alertDialog = dialogBuilder.create();
        alertDialog.show();
        // With outside touches ignored, the dialog closes only through the OK listener or the key
        // listener.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new GcmDialogKeyListener(this));
    }

    @Override
    public void onResume()
    {
    	super.onResume();
        // Detaching first keeps repeated resumes from leaving an earlier listener attached
        // alongside the new one.
        stopListening();
    	eventListener = new GcmEventSubscriber(this, NetworkStateEvent.class);
        EventManager.getInstance().attachListener(eventListener);
    }
    
    

}
