package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.roaming.SessionLimitController;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads one policy file named in Engine.XML: hands the identity of the file (the Id and Version
 * attributes of its CMPolicy root) to a StoreInfoReceiver under the file name, so the update
 * request can name the policies the device holds, and applies the Wi-Fi session limit the
 * policy sets.
 * <pre>
 * &lt;CMPolicy Id=".." Version=".."&gt;
 *   &lt;CannedPolicy&gt;
 *     &lt;WiFiSessionLimit Enabled="true" Timeout="H:M:S" WarnBefore="H:M:S" Warn="true" NotificationID=".."/&gt;
 *   &lt;/CannedPolicy&gt;
 * &lt;/CMPolicy&gt;
 * </pre>
 */
public final class PolicyXmlParser extends XmlParserBase
{
    private static final String[] rootPath = {"CMPolicy"};
    private static final String[] sessionLimitPath = {"CMPolicy", "CannedPolicy", "WiFiSessionLimit"};

    private final StoreInfoReceiver receiver;
    private final String fileName;

    public PolicyXmlParser(StoreInfoReceiver receiver, String fileName)
    {
        this.receiver = receiver;
        this.fileName = fileName;
    }

    @Override
    final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        if (xml.getEventType() != XmlPullParser.START_TAG)
            return true;

        if (isCurrentPath(rootPath))
        {
            String id = xml.getAttributeValue(null, "Id");
            String version = xml.getAttributeValue(null, "Version");
            if (id != null && version != null)
                receiver.addStoreInfo(fileName, id, ".V", version);
        }
        else if (isCurrentPath(sessionLimitPath))
        {
            SessionLimitController limit = new SessionLimitController();
            limit.setTimeoutEnabled("true".equalsIgnoreCase(xml.getAttributeValue(null, "Enabled")));
            limit.setSessionTimeout(xml.getAttributeValue(null, "Timeout"));
            limit.setWarnbefore(xml.getAttributeValue(null, "WarnBefore"));
            limit.setWarntimeout("true".equalsIgnoreCase(xml.getAttributeValue(null, "Warn")));
            limit.setWarningMessageId(xml.getAttributeValue(null, "NotificationID"));
        }
        return true;
    }
}
