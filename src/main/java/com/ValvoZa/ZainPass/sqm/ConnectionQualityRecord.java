/*
 * Holds one connection-quality test result as attributes and renders it as a complete XML document
 * whose sqmList root holds a single connectionQuality element. The record goes to its own file in
 * the app's private SQM directory. appendFile returns false, so when the collector writes it, each
 * write replaces the file's earlier contents instead of adding to them. The clientId element takes
 * its timestamp from user preferences, fetched through the application context rather than the
 * context passed in.
 */
package com.ValvoZa.ZainPass.sqm;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.config.UserPref;

import java.io.File;

public final class ConnectionQualityRecord extends AttributeMap implements LogRecord {
    private String recType;
    private String subRecType;

    /**
     * Emits the element followed by a newline, using the escaped value; a missing or empty
     * attribute produces no element at all.
     */
    protected final void addAttribute(StringBuffer xmlBuffer, String attribute) {
        String value = getAttribute(attribute);
        if (value != null && value.length() > 0) {
            xmlBuffer.append(String.format("<%s>%s</%s>\n", attribute, value, attribute));
        }
    }

    @Override // com.ValvoZa.ZainPass.sqm.LogRecord
    public final boolean appendFile() {
        return false;
    }

    @Override // com.ValvoZa.ZainPass.sqm.LogRecord
    public final boolean containsAttribute(String key) {
        return containsKey(key);
    }

    /**
     * Fields come out in a fixed order: clientId first, then the listed attributes, each omitted
     * when empty. clientId is emitted even when its value is empty.
     */
    public final String formatConnectionQualityFields() {
        String clientId = String.format("<clientId timestamp=\"%s\">%s</clientId>", UserPref.getInstance(App.getContext()).getClientIDTimestamp(), getAttribute("clientId"));
        StringBuffer sqmxml = new StringBuffer(1024);
        addAttribute(sqmxml, "companyId");
        addAttribute(sqmxml, "profileId");
        addAttribute(sqmxml, "sessionId");
        addAttribute(sqmxml, "time");
        addAttribute(sqmxml, "downloadRate");
        addAttribute(sqmxml, "uploadRate");
        addAttribute(sqmxml, "latency");
        addAttribute(sqmxml, "packetLoss");
        addAttribute(sqmxml, "testStatus");
        addAttribute(sqmxml, "testMode");
        addAttribute(sqmxml, "uploadServer");
        addAttribute(sqmxml, "downloadServer");
        addAttribute(sqmxml, "connectionMode");
        String connectionQuality = "<connectionQuality>" + clientId + sqmxml + "</connectionQuality>";
        return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><sqmList>%s</sqmList>", connectionQuality);
    }

    @Override // com.ValvoZa.ZainPass.sqm.LogRecord
    public final String getAtrributeValue(String atrName) {
        // Unlike getAttribute, this returns the raw stored value, and null for a missing key.
        return (String) get(atrName);
    }

    @Override // com.ValvoZa.ZainPass.sqm.LogRecord
    public final String getFileName(Context context) {
        return new File(context.getDir("SQM", Context.MODE_PRIVATE), "sqm_connection_quality.xml").toString();
    }

    @Override // com.ValvoZa.ZainPass.sqm.LogRecord
    public final String getFormattedRecord(Context context) {
        return formatConnectionQualityFields();
    }

    @Override // com.ValvoZa.ZainPass.sqm.LogRecord
    public final String getRecType() {
        return this.recType;
    }

    @Override // com.ValvoZa.ZainPass.sqm.LogRecord
    public final String getSubRecType() {
        return this.subRecType;
    }

    public final void setRecType(String value) {
        this.recType = value;
    }
}
