/*
 * Builds and uploads the SQM client record, which describes this install, device, product and
 * profiles. Constructing a helper registers an OnlineStateListener, replacing any listener from an
 * earlier instance; that listener calls prepareClientRecord, buildRecord and the HTTP send.
 * inFlight together with processingFlag allows one upload at a time. The listener raises inFlight
 * before sending. SqmClientHandler lowers it after a 200 response and the disk write, and this
 * class lowers it after a second failed attempt.
 */
package com.ValvoZa.ZainPass.sqm;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.DirectoryXml;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.http.HttpCallback;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.http.HttpRequest2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class SqmClientHelper implements HttpCallback {
    private static boolean initialized = false;

    private final String logTag = "OM.SQMClientHelper";
    
    /**
     * Recreated by OnlineStateListener on each ONLINE event; httpInterfaceCallback posts its
     * success message here.
     */
    public static Handler sqmHandler;
    /**
     * messageKey and messageAction form the bundle entry SqmClientHandler checks before writing to
     * disk.
     */
    static String messageKey = "writeRec";
    static String messageAction = "write";
    /**
     * Static so a new helper can detach the previous helper's listener and only one helper reacts
     * to network events.
     */
    private static EventListener listener = null;

    String recordXml;
    SqmRecord record = new SqmRecord();
    HttpInterface httpClient;
    Context context;
    private String buildInfo = "";
    private String profileUpdate = "";
    private int counter = 0;
    /**
     * Compared with inFlight: a value equal to 1 means one upload is outstanding.
     */
    int processingFlag = 1;
    AtomicInteger inFlight = new AtomicInteger();
    private final int pendingLimit = 1;
    
    public SqmClientHelper(Context context) {
        this.context = context;

        // Detaching first keeps earlier helpers from also sending on ONLINE events.
        if (listener != null) {
            EventManager.getInstance().detachListener(listener);
        }

        listener = new OnlineStateListener(this, NetworkStateEvent.class, context);

        EventManager.getInstance().attachListener(listener);
    }
    
    /**
     * Sets the timestamp from UserPref each time, so calling this again after
     * resetClientIDTimestamp yields text with the new timestamp.
     */
    final String buildRecord(Context context) {
        // add timestamp
        record.setAttribute("timestamp", UserPref.getInstance(this.context).getClientIDTimestamp());
        // build the record and return it
        return record.getFormattedRecord(context);
    }

    /**
     * Returns the first line of the raw build resource, or an empty string when no context is
     * given. An empty resource gives null from readLine. A read failure is logged, and data keeps
     * whatever value it had at that point.
     */
    private static String readBuildInfo(Context context) {
        String data = "";
        InputStream inputStream = null;
        if (context != null) {
            inputStream = context.getResources().openRawResource(R.raw.build);
        }

        if(inputStream != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                data = reader.readLine(); 
                // close the reader
                reader.close();
                // close the input stream
                inputStream.close();
            }
            catch (Exception e) {
                DebugLog.error("OM.SQMClientHelper", e.getMessage());
                e.printStackTrace();
            }
        }
        else {
            DebugLog.error("OM.SQMClientHelper", " build.txt file not found");
        }

        return data;
    }
    
    private String buildNetworkDirectories() {
        StringBuffer networkDirectoriesBuffer = new StringBuffer(500);
        
        ConfigManager manager = ConfigManager.getInstance(context);
        ArrayList<DirectoryXml> networkDirectories = (ArrayList<DirectoryXml>) manager.getDirectoryXmlList();
        // Each directory becomes one networkDirectory element with its id and version; an empty
        // list yields an empty string, which getFormattedRecord then omits.
        for (DirectoryXml networkDirectory : networkDirectories) {
            String networkDirectoryXml = String.format("<networkDirectory><id>%s</id><version>%s</version></networkDirectory>",
                    networkDirectory.getId(), networkDirectory.getVersion());
            networkDirectoriesBuffer.append(networkDirectoryXml);
        }
        
        return networkDirectoriesBuffer.toString();
    }
    
    @Override
    public final void httpInterfaceCallback(HttpRequest2 httpRequest2) {
        // Synchronized so one callback at a time reads the status and decides between posting,
        // retrying and lowering the counter.
        synchronized (this) {
            // Responses are acted on only while exactly one upload is outstanding; otherwise they
            // are ignored.
            if (this.inFlight.get() == this.processingFlag) {
                if (this.httpClient.getStatusCode() == 200) {
                    Message message = new Message();

                    Bundle data = new Bundle();
                    data.putString(SqmClientHelper.messageKey, SqmClientHelper.messageAction);

                    message.setData(data);
                    // The disk write and the decrement happen later on sqmHandler's thread, not
                    // here.
                    SqmClientHelper.sqmHandler.sendMessage(message);

                }
                else {
                    DebugLog.error(
                        "OM.SQMClientHelper",
                        String.format("Failed to upload SQM client record: HTTP status=%d", this.httpClient.getStatusCode()));
                    if (this.httpClient.getResponseData() != null)
                    {
                        DebugLog.error("OM.SQMClientHelper", this.httpClient.getResponseData());
                    }
                    // One retry is allowed: a request with retry count 0 is counted up to 1 and
                    // resent, keeping inFlight at 1. A second failure lowers inFlight to 0 so a
                    // later ONLINE event can try again.
                    if (httpRequest2.getRetryCount() <= 0) {
                        DebugLog.info("OM.SQMClientHelper", "Retrying...");
                        httpRequest2.incrementRetryCount();
                        this.httpClient.sendHttpRequest(httpRequest2);
                    }
                    else {
                        this.inFlight.getAndDecrement();
                    }
                }
            }
        }
    }

    /**
     * Fills the record's attributes from preferences, configuration, locale, Build and the build
     * resource. The product, profile, network directory and host device values are stored as
     * ready-made XML fragments that getFormattedRecord inserts raw.
     */
    public final void prepareClientRecord(Context context) {
        String clientID = ApplicationPrefs.getInstance(context).getClientID();
        record.setAttribute("clientId", clientID);
        
        String company = ConfigManager.getInstance(this.context).getCompanyID();
        record.setAttribute("companyId", company);

        record.setAttribute("installid", ApplicationPrefs.getInstance(this.context).getGuid());

        Locale myLocale = Locale.getDefault();
        String locale = myLocale.toString();
        record.setAttribute("locale", locale);
        record.setAttribute("os", "Android");
        record.setAttribute("osVersion", Build.VERSION.RELEASE);
        
        String openMobileVersion = App.getProductVersion(context);
        
        buildInfo = readBuildInfo(context);
        
        String OMLastUpdated = ApplicationPrefs.getInstance(context).getLastProfileUpdate();

        DebugLog.info("OM.SQMClientHelper", "Last updated profile " + OMLastUpdated);

        // Without a recorded profile update, profileUpdate takes the build resource line.
        if(OMLastUpdated.equals("")) {
            profileUpdate = buildInfo;
        }
        else {
            profileUpdate = OMLastUpdated;
        }

        // Product and component lastUpdated always use the build line, unlike the profile's.
        String productXml = String.format("<id>%s</id><version>%s</version><lastUpdated>%s</lastUpdated>", "Open Mobile Android", openMobileVersion, buildInfo);
        String componentXml = String.format("<components><component><id>OpenMobile.apk</id><version>%s</version><lastUpdated>%s</lastUpdated></component></components>", openMobileVersion, buildInfo);
        record.setAttribute("product", productXml);
        record.setAttribute("productcomponents", componentXml);
        String profileXml = "<profile><id>" + ConfigManager.getInstance(this.context).getProfileID() + "</id><version>" + 
                            ConfigManager.getInstance(this.context).getProfileVersion() + "</version><lastUpdated>" + profileUpdate + "</lastUpdated></profile>";
        record.setAttribute("profiles", profileXml);
        
        record.setAttribute("networkDirectories", buildNetworkDirectories());
        
        // Only manufacturer and model pass through XmlEscape here before being wrapped in
        // elements.
        String hostDeviceXml = String.format("<manufacturer>%s</manufacturer><model>%s</model>", 
                                        StringUtils.XmlEscape(Build.MANUFACTURER), 
                                        StringUtils.XmlEscape(Build.MODEL));
                                            
        record.setAttribute("hostDevice", hostDeviceXml);
    }
}
