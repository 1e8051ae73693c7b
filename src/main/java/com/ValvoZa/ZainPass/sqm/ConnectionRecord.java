package com.ValvoZa.ZainPass.sqm;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.LocationHelper;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.UserPref;

import java.io.File;

/**
 * Connection record written into sqm_connection.xml inside a connectionList wrapper.
 */
public final class ConnectionRecord
        extends ConnectionRecord2
{
    public ConnectionRecord()
    {
    }

    @Override
    public final String getFileName(Context paramContext)
    {
        // Mode 0 makes the SQM directory private to the app.
        return new File(paramContext.getDir("SQM", 0), "sqm_connection.xml").toString();
    }

    @Override
    public final String getFormattedRecord(Context paramContext)
    {
        String str1 = formatCommonConnectionFields();
        StringBuffer localStringBuffer = new StringBuffer(1000);
        addAttribute(localStringBuffer, "loginString");
        addAttribute(localStringBuffer, "clientMacAddress");
        addAttribute(localStringBuffer, "accessPointMacAddress");
        addAttribute(localStringBuffer, "ssid");
        addAttribute(localStringBuffer, "locationDescription");
        addAttribute(localStringBuffer, "locationGroupId");
        addAttribute(localStringBuffer, "locationId");
        addAttribute(localStringBuffer, "loginUrl");
        addAttribute(localStringBuffer, "securityMode");
        addAttribute(localStringBuffer, "accessProcedure");
        addAttribute(localStringBuffer, "authMethod");
        addAttribute(localStringBuffer, "directoryId");
        addAttribute(localStringBuffer, "signalStrength");
        // The reply message is written raw, without XML escaping.
        addRawAttribute(localStringBuffer, "gisReplyMessage");
        String str2 = String.format(" <wifi>\n%s%s</wifi>\n", new Object[] { str1, localStringBuffer.toString() });
        String str3 = String.format(" <clientId timestamp=\"%s\">%s</clientId>\n", new Object[] { UserPref.getInstance(paramContext).getClientIDTimestamp(), getAttribute("clientId") });
        String str4 = String.format(" <companyId>%s</companyId>\n", new Object[] { getAttribute("companyid") });
        // Both values share one line.
        String str5 = String.format(" <stage>%s</stage><index>%s</index>\n", new Object[] { getAttribute("stage"), getAttribute("index") });
        StringBuffer localStringBuffer2 = new StringBuffer(1000);
        addAttribute(localStringBuffer2, "latlong");
        addAttribute(localStringBuffer2, "source");
        String str6 = localStringBuffer2.toString();
        // Location output also requires some location provider to be enabled.
        boolean bool = LocationHelper.getInstance(paramContext).isAnyProviderEnabled();
        // Must be non-null, or equals below throws.
        String str7 = getAttribute("accessProcedure");
        Object[] arrayOfObject = new Object[5];
        arrayOfObject[0] = str3;
        arrayOfObject[1] = str4;
        arrayOfObject[2] = str5;
        arrayOfObject[3] = str2;
        // The geo location block is only added for these access procedures.
        String str8;
        // Needs a provider, access procedure GI, CG or GC, and a non-empty latlong or source.
        if ((bool) && ((str7.equals("GI")) || (str7.equals("CG")) || (str7.equals("GC"))) && (!StringUtils.isNullOrEmpty(str6)))
            str8 = String.format("<geoLocation>\n%s</geoLocation>\n", new Object[] { str6 });
        else
            str8 = "";
        arrayOfObject[4] = str8;
        // Element order: clientId, companyId, stage/index, wifi, then optional geoLocation.
        return String.format("<connection>%s%s%s%s%s</connection>\n\n", arrayOfObject);
    }

    /**
     * Separate name, so new records can keep going to the live file while one is being sent.
     */
    public final String getSendFileName(Context paramContext)
    {
        return new File(paramContext.getDir("SQM", 0), "sending_sqm_connection.xml").toString();
    }

    public final String getXMLFooter()
    {
        return "</connectionList>";
    }

    public final String getXMLHeader()
    {
        return "<connectionList>";
    }
}
