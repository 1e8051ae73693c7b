/*
 * Sends an activation confirmation in two forms built from the same stored attributes.
 * sendActivationConfirmRecord builds an XML document from escaped attributes and hands it, as
 * text/xml, to an HttpInterface for the configured confirm URL. It then calls
 * sendActivationJsonData, which builds a JSON record from raw attributes and device build data and
 * posts it on a separate thread through ActivationPostTask. The HttpInterface is created with this
 * record as its HttpCallback, and httpInterfaceCallback only logs the result.
 */
package com.ValvoZa.ZainPass.sqm;

import android.os.Build;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ExceptionThread;
import com.ValvoZa.ZainPass.Util.StoragePaths;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.http.HttpCallback;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.http.HttpRequest2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public final class ActivationRecord
        extends AttributeMap
        implements HttpCallback
{
    /**
     * One sender per record, created with this object as callback and StoragePaths.appName;
     * httpInterfaceCallback reads its status code.
     */
    private HttpInterface sender = new HttpInterface(this, StoragePaths.appName);

    public ActivationRecord()
    {
    }

    @Override
    public final String getAttribute(String name)
    {
        // Returns the raw value passed through StringUtils.XmlEscape; the XML record uses this
        // getter, while the JSON record uses getRawAttribute.
        return StringUtils.XmlEscape(getRawAttribute(name));
    }

    @Override
    public final void httpInterfaceCallback(HttpRequest2 request)
    {
        // The request argument is ignored and only the sender's status code is checked, so any
        // code other than 200, including other 2xx codes, is logged as a failure.
        if (this.sender.getStatusCode() == 200)
            DebugLog.info("OM.ActivationRecord", "Successfully sent the activation confirm record");
        else
            DebugLog.error("OM.ActivationRecord", "Failed to send activation confirm record");
    }

    public final void sendActivationConfirmRecord(ActivationMethod method)
    {
        // Synchronized so that concurrent confirmations do not interleave the content type change
        // and the request on the shared sender.
        synchronized (this)
        {
            DebugLog.info("OM.ActivationRecord", "sendHttpRequest with ActivationConfirmRecord");
            // activationConfirmation gets nine children in order: bundleRequest (bundleClass,
            // name, platform, version), comments, companyId, guid, pin, principal (email, then nai
            // inside user), profileId, profileVersion and status. The outer format("%s") leaves
            // the text unchanged.
            String str1 = String.format("%s", new Object[] {String.format("<activationConfirmation>%s%s%s%s%s%s%s%s%s</activationConfirmation>", new Object[] {String.format("<bundleRequest>%s%s%s%s</bundleRequest>", new Object[] {String.format("<bundleClass>%s</bundleClass>", new Object[] {getAttribute("bundleClass")}), String.format("<name>%s</name>", new Object[] {getAttribute("name")}), String.format("<platform>%s</platform>", new Object[] {getAttribute("platform")}), String.format("<version>%s</version>", new Object[] {getAttribute("version")})}), String.format("<comments>%s</comments>", new Object[] {getAttribute("comments")}), String.format("<companyId>%s</companyId>", new Object[] {getAttribute("companyId")}), String.format("<guid>%s</guid>", new Object[] {getAttribute("guid")}), String.format("<pin>%s</pin>", new Object[] {getAttribute("pin")}), String.format("<principal>%s<user>%s</user></principal>", new Object[] {String.format("<email>%s</email>", new Object[] {getAttribute("email")}), String.format("<nai>%s</nai>", new Object[] {getAttribute("nai")})}), String.format("<profileId>%s</profileId>", new Object[] {getAttribute("profileId")}), String.format("<profileVersion>%s</profileVersion>", new Object[] {getAttribute("profileVersion")}), String.format("<status>%s</status>", new Object[] {getAttribute("status")})})});
            this.sender.setContentType("text/xml");
            String activationConfirmURL = ConfigManager.getInstance(App.getContext()).getActivationConfirmURL();
            // Nothing here checks this request's outcome, so the JSON record below is sent
            // regardless of it.
            this.sender.sendHttpRequest(activationConfirmURL, 1, str1);
            sendActivationJsonData(method);
        }
    }

    public final void sendActivationJsonData(ActivationMethod method)
    {
        JSONObject json = new JSONObject();
        JSONObject location = new JSONObject();
        boolean defaultBundle = com.ValvoZa.ZainPass.config.ApplicationPrefs.getInstance(App.getContext()).isDefaultBundle();
        try
        {
            String installerType;
            if(!defaultBundle) {
                installerType = "Bundled";
            }
            else {
                installerType = "UnBundled";
            }

            // If getRawAttribute returns null, org.json's put removes the key, so that field is
            // just absent from the JSON.
            location.put("lng", getRawAttribute("lng"));
            location.put("lat",getRawAttribute("lat"));
            json.put("Platform", getRawAttribute("platform"));
            json.put("Manufacturer",Build.MANUFACTURER);
            json.put("deviceModel", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("installID", getRawAttribute("guid"));
            json.put("installerType", installerType);
            json.put("bundleClass", getRawAttribute("bundleClass"));
            json.put("Name", getRawAttribute("name"));
            json.put("profileID", getRawAttribute("profileId"));
            json.put("Version", getRawAttribute("version"));
            json.put("profileVersion", getRawAttribute( "profileVersion"));
            json.put("companyID", getRawAttribute( "companyId"));
            json.put("activationMethod", method);
            json.put("Location", location);
            // Month first with a 24-hour clock, in UTC whatever the device's time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            json.put("Timestamp",dateFormat.format(new Date()));
            json.put("Status", getRawAttribute("status"));
            json.put("location", location);
            // A separate ExceptionThread keeps the blocking post in ActivationPostTask off the
            // caller's thread, so this method returns before the post completes.
            new ExceptionThread(new ActivationPostTask(this,json)).start();
        }
        catch (Exception e)
        {
            // An error while building the JSON is logged, and no JSON is sent.
            DebugLog.info("OM.ActivationRecord", "Exception: " + e.getMessage());
        }
    }
}
