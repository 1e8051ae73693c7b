/*
 * Holds the client record's attributes and renders them as a clientList XML document. Values are
 * kept in the inherited AttributeMap under keys set by SqmClientHelper. getFormattedRecord wraps
 * plain values in elements and inserts the XML-fragment values raw. getFileName gives the private
 * file the record is stored under.
 */
package com.ValvoZa.ZainPass.sqm;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.StringUtils;

import java.io.File;

public final class SqmRecord extends AttributeMap implements LogRecord {
    private String recType;
    private String subRecType;

    public SqmRecord() {
    }

    /**
     * Skips missing or empty values; for locale en_US it appends <locale>en_US</locale> followed
     * by a newline.
     */
    protected final void addAttribute(StringBuffer xml, String elementName) {
        String element = getAttribute(elementName);

        if (element != null && element.length() > 0) {
            String wrapper = String.format("<%s>%s</%s>\n", elementName, element, elementName);
            xml.append(wrapper);
        }
    }

    @Override
    public final boolean appendFile() {
        return false;
    }

    @Override
    public final boolean containsAttribute(String attributeKey) {
        return containsKey(attributeKey);
    }

    /**
     * Two records are equal when their toString texts match; any object that is not an SqmRecord
     * is unequal.
     */
    @Override
    public final synchronized boolean equals(Object object) {
        // This compares this record's string with the other record's string.
        return object instanceof SqmRecord && toString().equals(object.toString());
    }

    @Override
    public final String getAtrributeValue(String attributeKey) {
        return (String)get(attributeKey);
    }

    @Override
    public final String getFileName(Context context) {
        // Context.getDir returns the app-private SQM directory, creating it when absent, so every
        // SqmRecord maps to the same sqm_client.xml path.
        File file = new File(context.getDir("SQM", Context.MODE_PRIVATE), "sqm_client.xml");
        return file.toString();
    }

	@Override
	public final String getFormattedRecord(Context context) {
		String installId = "";
		String hostDevice = "";
		String product = "";
		String clientListXml = "";

		String clientXml = "";
		String environment = "";
		// The clientId element is always emitted, with the timestamp attribute set by
		// SqmClientHelper.buildRecord; String.format prints a null value as null.
		String clientId = String.format("<clientId timestamp=\"%s\">%s</clientId>", getAttribute("timestamp"), getAttribute("clientId"));

		String deviceId = "";

		String companyId = "";
		String attribute = getAttribute("companyId");
		// companyId is omitted entirely when empty, unlike installId, which is always wrapped.
		if (!StringUtils.isNullOrEmpty(attribute))
		{
			companyId = String.format("<companyId>%s</companyId>", attribute);
		}

		StringBuffer envBuffer = new StringBuffer(256);
		addAttribute(envBuffer, "locale");
		addAttribute(envBuffer, "os");
		addAttribute(envBuffer, "osVersion");
		environment = String.format("<environment>%s</environment>", envBuffer.toString());
		installId = String.format("<installId>%s</installId>", getAttribute("installid"));
		// Product and components share one product element, separated by a space.
		product = String.format("<products><product>%s %s</product></products>", getRawAttribute("product"), getRawAttribute("productcomponents"));

		String prof = String.format("<profiles>%s</profiles>", getRawAttribute("profiles"));

		String profile = prof;

		// The network directory list gets its wrapper only when non-empty, so a helper with no
		// directories leaves it out.
		String networkDirectories = getRawAttribute("networkDirectories");
		if (!StringUtils.isNullOrEmpty(networkDirectories))
		{
			networkDirectories = String.format("<networkDirectories>%s</networkDirectories>", networkDirectories);
		}
		else {
			networkDirectories = "";
		}
		
		String tmp = getRawAttribute("hostDevice");
		if (!StringUtils.isNullOrEmpty(tmp))
		{
			hostDevice = String.format("<hostDevice>%s</hostDevice>", tmp);
		}

		// Parts are joined by single spaces; omitted parts and deviceId, which stays empty, leave
		// extra spaces.
		clientXml = String.format("%s %s %s %s %s %s %s %s", clientId, deviceId, environment, installId, product, profile, networkDirectories, hostDevice);

		// finally construct a full record
		clientListXml = String.format("<clientList><client>%s</client></clientList>", clientXml);
		return clientListXml;
	}

    @Override
    public final String getRecType() {
        return recType;
    }

    @Override
    public final String getSubRecType() {
        return subRecType;
    }

    public final void setRecType(String recType) {
        this.recType = recType;
    }
}
