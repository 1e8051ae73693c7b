package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.Util.UrlResponse;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the profile's Engine.XML: the "am I on" probes, the dialer-id URL, the network
 * directories, the Wi-Fi auto-connect service options, the send-logs e-mail settings, the
 * hotspot finder settings, mobile SQM and the policy files.
 * <pre>
 * &lt;Engine&gt;
 *   &lt;AmIOn&gt;&lt;Probe URL=".." Response=".." UserAgent=".."/&gt;&lt;/AmIOn&gt;
 *   &lt;DialerIdURL&gt;..&lt;/DialerIdURL&gt;
 *   &lt;Directories&gt;
 *     &lt;Directory Id=".." FileName=".." AuthFormat=".." AutoConnect="Enabled|Disabled"
 *                ForcedAutoConnect="true" USIDPrompt="true"/&gt;
 *   &lt;/Directories&gt;
 *   &lt;Services&gt;&lt;WiFi&gt;&lt;AutoConnect AdminControlled=".." Show=".." Enabled=".."/&gt;&lt;/WiFi&gt;
 *             &lt;Mobile&gt;&lt;SQM&gt;true&lt;/SQM&gt;&lt;/Mobile&gt;&lt;/Services&gt;
 *   &lt;Email&gt;&lt;SendTo/&gt;&lt;TextResourceID/&gt;&lt;AllowDefaultText/&gt;&lt;/Email&gt;
 *   &lt;HotspotFinder&gt;&lt;URL/&gt;&lt;Hostname/&gt;&lt;WebBasedURL/&gt;&lt;/HotspotFinder&gt;
 *   &lt;Policies&gt;&lt;PolicyFile&gt;..&lt;/PolicyFile&gt;&lt;/Policies&gt;
 * &lt;/Engine&gt;
 * </pre>
 */
public final class GeneralConfig extends XmlParserBase
{
    private static final String[] probePath = {"Engine", "AmIOn", "Probe"};
    private static final String[] dialerIdPath = {"Engine", "DialerIdURL"};
    private static final String[] directoryPath = {"Engine", "Directories", "Directory"};
    private static final String[] wifiAutoConnectPath = {"Engine", "Services", "WiFi", "AutoConnect"};
    private static final String[] mobileSqmPath = {"Engine", "Services", "Mobile", "SQM"};
    private static final String[] emailSendToPath = {"Engine", "Email", "SendTo"};
    private static final String[] emailTextPath = {"Engine", "Email", "TextResourceID"};
    private static final String[] emailDefaultTextPath = {"Engine", "Email", "AllowDefaultText"};
    private static final String[] finderUrlPath = {"Engine", "HotspotFinder", "URL"};
    private static final String[] finderHostPath = {"Engine", "HotspotFinder", "Hostname"};
    private static final String[] finderWebPath = {"Engine", "HotspotFinder", "WebBasedURL"};
    private static final String[] policyFilePath = {"Engine", "Policies", "PolicyFile"};

    private final ArrayList<UrlResponse> amIOnList = new ArrayList<UrlResponse>();
    private final ArrayList<DirectoryRecord> directoryList = new ArrayList<DirectoryRecord>();
    private final List<String> policyFiles = new ArrayList<String>();
    private String dialerIdUrl;
    private String emailSendTo;
    private String emailTextResourceId;
    private boolean allowDefaultEmailText = true;
    private String hotspotFinderUrl;
    private String hotspotHostname;
    private String hotspotWebBasedUrl;
    private boolean mobileSqmEnabled;
    private boolean autoConnectAdminControlled;
    /** Wi-Fi auto-connect: shown in the settings, and off until Engine.XML turns it on. */
    private ServiceOption wifiAutoConnect = new ServiceOption(this, "WiFi", true, false);

    public final ArrayList<UrlResponse> getAmIOnList()
    {
        return amIOnList;
    }

    public final String getDialerIdUrl()
    {
        return dialerIdUrl;
    }

    public final ArrayList<DirectoryRecord> getDirectoryList()
    {
        return directoryList;
    }

    /** The directory with the given id, or null. */
    public final DirectoryRecord getDirInfo(String directoryId)
    {
        for (DirectoryRecord record : directoryList)
        {
            if (directoryId != null && directoryId.equals(record.getDirectoryId()))
                return record;
        }
        return null;
    }

    public final String getEmailSendTo()
    {
        return emailSendTo;
    }

    public final String getEmailTextResourceId()
    {
        return emailTextResourceId;
    }

    public final boolean isAllowDefaultEmailText()
    {
        return allowDefaultEmailText;
    }

    public final String getHotspotFinderUrl()
    {
        return hotspotFinderUrl;
    }

    public final String getHotspotHostname()
    {
        return hotspotHostname;
    }

    public final String getHotspotWebBasedUrl()
    {
        return hotspotWebBasedUrl;
    }

    public final boolean getMobileSQMEnabled()
    {
        return mobileSqmEnabled;
    }

    public final List<String> getPolicyFiles()
    {
        return policyFiles;
    }

    public final boolean hasForceAutoConnectDirectory()
    {
        for (DirectoryRecord record : directoryList)
        {
            if (record.getForcedAutoConnect())
                return true;
        }
        return false;
    }

    public final boolean isAutoConnectAdminCotrolled()
    {
        return autoConnectAdminControlled;
    }

    public final boolean isWifiAutoConnectEnabled()
    {
        return wifiAutoConnect.isEnabled();
    }

    public final boolean showAutoConnectForWiFi()
    {
        return wifiAutoConnect.isDisplayEnabled();
    }

    private static boolean isTrue(String value)
    {
        return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
    }

    @Override
    final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        switch (xml.getEventType())
        {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(probePath))
                {
                    amIOnList.add(new UrlResponse(xml.getAttributeValue(null, "URL"),
                            xml.getAttributeValue(null, "Response"), xml.getAttributeValue(null, "UserAgent")));
                }
                else if (isCurrentPath(directoryPath))
                {
                    DirectoryRecord record = new DirectoryRecord(xml.getAttributeValue(null, "Id"),
                            xml.getAttributeValue(null, "FileName"));
                    record.setAuthFormat(xml.getAttributeValue(null, "AuthFormat"));
                    String mode = xml.getAttributeValue(null, "AutoConnect");
                    if ("Enabled".equalsIgnoreCase(mode))
                        record.setDirAutoConnect(DirAutoConnectMode.DIR_AC_ENABLED);
                    else if ("Disabled".equalsIgnoreCase(mode))
                        record.setDirAutoConnect(DirAutoConnectMode.DIR_AC_DISABLED);
                    record.setForcedAutoConnect(isTrue(xml.getAttributeValue(null, "ForcedAutoConnect")));
                    record.setUsidEnabled(isTrue(xml.getAttributeValue(null, "USIDPrompt")));
                    directoryList.add(record);
                }
                else if (isCurrentPath(wifiAutoConnectPath))
                {
                    autoConnectAdminControlled = isTrue(xml.getAttributeValue(null, "AdminControlled"));
                    String show = xml.getAttributeValue(null, "Show");
                    wifiAutoConnect = new ServiceOption(this, "WiFi", show == null || isTrue(show),
                            isTrue(xml.getAttributeValue(null, "Enabled")));
                }
                break;

            case XmlPullParser.END_TAG:
                if (isCurrentPath(dialerIdPath))
                    dialerIdUrl = getText();
                else if (isCurrentPath(mobileSqmPath))
                    mobileSqmEnabled = getBoolean();
                else if (isCurrentPath(emailSendToPath))
                    emailSendTo = getText();
                else if (isCurrentPath(emailTextPath))
                    emailTextResourceId = getText();
                else if (isCurrentPath(emailDefaultTextPath))
                    allowDefaultEmailText = getBoolean();
                else if (isCurrentPath(finderUrlPath))
                    hotspotFinderUrl = getText();
                else if (isCurrentPath(finderHostPath))
                    hotspotHostname = getText();
                else if (isCurrentPath(finderWebPath))
                    hotspotWebBasedUrl = getText();
                else if (isCurrentPath(policyFilePath))
                    policyFiles.add(getText());
                break;

            default:
                break;
        }
        return true;
    }
}
