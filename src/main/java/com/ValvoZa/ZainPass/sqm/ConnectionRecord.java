/*
 * Formats one Wi-Fi connection record as an XML connection element and gives two file paths in the
 * app's private SQM directory. getFormattedRecord combines the parent class's common fields with
 * Wi-Fi fields, the client id with its stored timestamp, the company id, stage and index, and an
 * optional geoLocation block. getXMLHeader and getXMLFooter supply the connectionList wrapper for
 * such records.
 */
package com.ValvoZa.ZainPass.sqm;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.LocationHelper;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.UserPref;

import java.io.File;

public final class ConnectionRecord
        extends ConnectionRecord2
{
    public ConnectionRecord()
    {
    }

    @Override
    public final String getFileName(Context context)
    {
        // context.getDir creates the SQM directory if needed; only the path is returned, and the
        // file itself is not created.
        return new File(context.getDir("SQM", Context.MODE_PRIVATE), "sqm_connection.xml").toString();
    }

    @Override
    public final String getFormattedRecord(Context context)
    {
        String commonFields = formatCommonConnectionFields();
        StringBuffer wifiFields = new StringBuffer(1000);
        addAttribute(wifiFields, "loginString");
        addAttribute(wifiFields, "clientMacAddress");
        addAttribute(wifiFields, "accessPointMacAddress");
        addAttribute(wifiFields, "ssid");
        addAttribute(wifiFields, "locationDescription");
        addAttribute(wifiFields, "locationGroupId");
        addAttribute(wifiFields, "locationId");
        addAttribute(wifiFields, "loginUrl");
        addAttribute(wifiFields, "securityMode");
        addAttribute(wifiFields, "accessProcedure");
        addAttribute(wifiFields, "authMethod");
        addAttribute(wifiFields, "directoryId");
        addAttribute(wifiFields, "signalStrength");
        addRawAttribute(wifiFields, "gisReplyMessage");
        // Inside wifi, the common parent-class fields come first, followed by the fields appended
        // above in that order.
        String wifi = String.format(" <wifi>\n%s%s</wifi>\n", commonFields, wifiFields.toString());
        // The clientId element carries the timestamp stored in UserPref as an attribute.
        String clientId = String.format(" <clientId timestamp=\"%s\">%s</clientId>\n", UserPref.getInstance(context).getClientIDTimestamp(), getAttribute("clientId"));
        String companyId = String.format(" <companyId>%s</companyId>\n", getAttribute("companyid"));
        String stageAndIndex = String.format(" <stage>%s</stage><index>%s</index>\n", getAttribute("stage"), getAttribute("index"));
        StringBuffer locationFields = new StringBuffer(1000);
        addAttribute(locationFields, "latlong");
        addAttribute(locationFields, "source");
        String location = locationFields.toString();
        boolean providerEnabled = LocationHelper.getInstance(context).isAnyProviderEnabled();
        String accessProcedure = getAttribute("accessProcedure");
        Object[] parts = new Object[5];
        parts[0] = clientId;
        parts[1] = companyId;
        parts[2] = stageAndIndex;
        parts[3] = wifi;
        // The geo location block is only added for these access procedures.
        String geoLocation;
        // The block needs all three conditions: some location provider enabled, one of the listed
        // access procedures, and a non-empty location buffer. If the buffer stays empty,
        // geoLocation is an empty string even with providers on and procedure GI.
        if ((providerEnabled) && ((accessProcedure.equals("GI")) || (accessProcedure.equals("CG")) || (accessProcedure.equals("GC"))) && (!StringUtils.isNullOrEmpty(location)))
            geoLocation = String.format("<geoLocation>\n%s</geoLocation>\n", location);
        else
            geoLocation = "";
        parts[4] = geoLocation;
        // Element order is clientId, companyId, stage and index, wifi, then geoLocation, and each
        // record ends with a blank line.
        return String.format("<connection>%s%s%s%s%s</connection>\n\n", parts);
    }

    public final String getSendFileName(Context context)
    {
        // Same SQM directory as getFileName, but a different file name.
        return new File(context.getDir("SQM", Context.MODE_PRIVATE), "sending_sqm_connection.xml").toString();
    }

    /**
     * Closing tag that matches getXMLHeader; records from getFormattedRecord go between the two.
     */
    public final String getXMLFooter()
    {
        return "</connectionList>";
    }

    public final String getXMLHeader()
    {
        return "<connectionList>";
    }
}
