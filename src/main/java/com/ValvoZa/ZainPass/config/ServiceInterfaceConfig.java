package com.ValvoZa.ZainPass.config;

import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the profile's ServiceInterface.XML: the server addresses the profile brings with it,
 * for SQM uploads and for profile updates.
 * <pre>
 * &lt;ServiceInterface&gt;
 *   &lt;SQM&gt;&lt;ClientURL/&gt;&lt;ConnectionURL/&gt;&lt;ConnectionQualityURL/&gt;&lt;/SQM&gt;
 *   &lt;Update&gt;&lt;URL/&gt;&lt;/Update&gt;
 * &lt;/ServiceInterface&gt;
 * </pre>
 */
public final class ServiceInterfaceConfig extends XmlParserBase
{
    private static final String[] sqmClientPath = {"ServiceInterface", "SQM", "ClientURL"};
    private static final String[] sqmConnectionPath = {"ServiceInterface", "SQM", "ConnectionURL"};
    private static final String[] sqmQualityPath = {"ServiceInterface", "SQM", "ConnectionQualityURL"};
    private static final String[] updatePath = {"ServiceInterface", "Update", "URL"};

    private String sqmClientUrl;
    private String sqmConnectionUrl;
    private String sqmConnectionQualityUrl;
    private String updateUrl;

    public final String getSqmClientUrl()
    {
        return sqmClientUrl;
    }

    public final String getSqmConnectionUrl()
    {
        return sqmConnectionUrl;
    }

    public final String getSqmConnectionQualityUrl()
    {
        return sqmConnectionQualityUrl;
    }

    /**
     * The update check URL for this client: the profile's update URL (else the built-in one)
     * with the client (dialer) id, the profile id and version (as "id.Vversion") and the test
     * flag as query parameters.
     */
    public final String getUpdateUrl(String clientId, String profileId, String version, boolean test)
    {
        String updateUrl = this.updateUrl;
        if (updateUrl == null || updateUrl.length() == 0)
            updateUrl = ServerSettings.getInstance(null).getUpdateURL();
        String separator = updateUrl.indexOf('?') >= 0 ? "&" : "?";
        return updateUrl + separator + "id=" + URLEncoder.encode(clientId)
                + "&profileid=" + URLEncoder.encode(profileId + ".V" + version)
                + "&test=" + (test ? "true" : "false");
    }

    @Override
    final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        if (xml.getEventType() == XmlPullParser.END_TAG)
        {
            if (isCurrentPath(sqmClientPath))
                sqmClientUrl = getText();
            else if (isCurrentPath(sqmConnectionPath))
                sqmConnectionUrl = getText();
            else if (isCurrentPath(sqmQualityPath))
                sqmConnectionQualityUrl = getText();
            else if (isCurrentPath(updatePath))
                updateUrl = getText();
        }
        return true;
    }
}
