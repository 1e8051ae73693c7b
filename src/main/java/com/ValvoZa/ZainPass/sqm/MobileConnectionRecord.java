/*
 * Mobile-network connection record, appended with each write to sqm_connection.xml in the private
 * SQM directory.
 */
package com.ValvoZa.ZainPass.sqm;

import android.content.Context;

import com.ValvoZa.ZainPass.config.UserPref;

import java.io.File;

public final class MobileConnectionRecord extends ConnectionRecord2 {
    @Override // com.ValvoZa.ZainPass.sqm.LogRecord
    public final String getFileName(Context cntext) {
        return new File(cntext.getDir("SQM", Context.MODE_PRIVATE), "sqm_connection.xml").toString();
    }

    @Override // com.ValvoZa.ZainPass.sqm.LogRecord
    public final String getFormattedRecord(Context cntext) {
        String connectionFields = formatCommonConnectionFields();
        StringBuffer sqmxml = new StringBuffer(1000);
        addAttribute(sqmxml, "cellId");
        addAttribute(sqmxml, "deviceId");
        addAttribute(sqmxml, "imei");
        addAttribute(sqmxml, "imsi");
        addAttribute(sqmxml, "networkId");
        addAttribute(sqmxml, "networkName");
        addAttribute(sqmxml, "networkType");
        addAttribute(sqmxml, "roamingIndicator");
        addAttribute(sqmxml, "signalStrength");
        String connectionMobile = String.format(" <mobile>\n%s%s</mobile>\n", connectionFields, sqmxml.toString());
        // Produces a connection element that holds clientId, companyId, stage and index, followed
        // by a mobile element containing the common fields and then the mobile-specific ones.
        // companyId is read from the lowercase key companyid. The stage and index elements are
        // emitted even when their values are empty.
        return String.format("<connection>%s%s%s%s</connection>\n\n", String.format(" <clientId timestamp=\"%s\">%s</clientId>\n", UserPref.getInstance(cntext).getClientIDTimestamp(), getAttribute("clientId")), String.format(" <companyId>%s</companyId>\n", getAttribute("companyid")), String.format(" <stage>%s</stage><index>%s</index>\n", getAttribute("stage"), getAttribute("index")), connectionMobile);
    }
}
