/*
 * Abstract base for connection records that keeps attributes, a record type and subtype, and a
 * phase marker, and builds the shared XML fields that subclasses wrap in their own elements.
 * appendFile returns true, so each record written through the collector is added to the end of the
 * subclass's file. The phase marker starts at SQM_START_BEGIN and is read and changed only through
 * its getter and setter.
 */
package com.ValvoZa.ZainPass.sqm;

public abstract class ConnectionRecord2 extends AttributeMap implements LogRecord {
    private String recType;
    private String subRecType;
    private SqmPhase nextCall = SqmPhase.SQM_START_BEGIN;

    protected void addAttribute(StringBuffer xmlBuffer, String attribute) {
        String value = getAttribute(attribute);
        if (value != null && value.length() > 0) {
            xmlBuffer.append(String.format("<%s>%s</%s>\n", attribute, value, attribute));
        }
    }

    /**
     * Like addAttribute but skips XML escaping, so the stored value is inserted exactly as held.
     */
    protected void addRawAttribute(StringBuffer xmlBuffer, String attribute) {
        String value = getRawAttribute(attribute);
        if (value != null && value.length() > 0) {
            xmlBuffer.append(String.format("<%s>%s</%s>\n", attribute, value, attribute));
        }
    }

    @Override // com.ValvoZa.ZainPass.sqm.LogRecord
    public boolean appendFile() {
        return true;
    }

    @Override // com.ValvoZa.ZainPass.sqm.LogRecord
    public boolean containsAttribute(String attributeName) {
        return containsKey(attributeName);
    }

    /**
     * Emits the shared fields in a fixed order and skips empty ones; connectionDiagnostics is the
     * only field added unescaped. The result has no enclosing element, so callers must wrap it.
     */
    public String formatCommonConnectionFields() {
        StringBuffer sqmxml = new StringBuffer(1000);
        addAttribute(sqmxml, "startTime");
        addAttribute(sqmxml, "endTime");
        addAttribute(sqmxml, "sessionId");
        addAttribute(sqmxml, "userId");
        addAttribute(sqmxml, "profileId");
        addAttribute(sqmxml, "connectionStatus");
        addAttribute(sqmxml, "connectionStatusCode");
        addAttribute(sqmxml, "disconnectReasonCode");
        addAttribute(sqmxml, "connectReason");
        addAttribute(sqmxml, "clientIPAddress");
        addAttribute(sqmxml, "uploadedBytes");
        addAttribute(sqmxml, "downloadedBytes");
        addAttribute(sqmxml, "rtnStatus");
        addRawAttribute(sqmxml, "connectionDiagnostics");
        return sqmxml.toString();
    }

    @Override // com.ValvoZa.ZainPass.sqm.LogRecord
    public String getAtrributeValue(String atrName) {
        // Returns null, not an empty string, for a missing key.
        return (String) get(atrName);
    }

    public SqmPhase getNextCall() {
        return this.nextCall;
    }

    @Override // com.ValvoZa.ZainPass.sqm.LogRecord
    public String getRecType() {
        return this.recType;
    }

    @Override // com.ValvoZa.ZainPass.sqm.LogRecord
    public String getSubRecType() {
        return this.subRecType;
    }

    public void setNextCall(SqmPhase value) {
        this.nextCall = value;
    }

    public void setRecType(String value) {
        this.recType = value;
    }

    public void setSubRecType(String value) {
        this.subRecType = value;
    }
}
