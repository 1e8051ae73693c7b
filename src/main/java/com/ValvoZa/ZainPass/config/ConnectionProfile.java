package com.ValvoZa.ZainPass.config;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses ConnectionsProfiler.XML, the settings of the connection quality (speed) test: whether
 * the manual test is offered, the test servers, the scoring of each measured parameter and the
 * quality profile.
 * <pre>
 * &lt;ConnectionsProfiler&gt;
 *   &lt;ManualTest Enabled="true"/&gt;
 *   &lt;Servers&gt;&lt;Download URL="http://.."/&gt;&lt;Upload URL="http://.."/&gt;&lt;/Servers&gt;
 *   &lt;Parameters&gt;
 *     &lt;Parameter Type="DOWNLOAD|UPLOAD|LATENCY|PACKETLOSS" Weight="1"&gt;
 *       &lt;Grade MinThreshold="2" Unit="MEGABITSPERSEC|BYTESPERSEC" MinScore="100"/&gt;
 *     &lt;/Parameter&gt;
 *   &lt;/Parameters&gt;
 *   &lt;QualityProfile&gt;
 *     &lt;Range MinScore="80" Value="Excellent"/&gt;
 *     &lt;Application Type="VIDEO" MaxLatency="150" MinDownload="262144" MinUpload="" PacketLoss="2"/&gt;
 *     &lt;TestParams DownloadResource="file.bin" DownloadTimeout="15000" UploadSize="524288" UploadTimeout="15000"/&gt;
 *   &lt;/QualityProfile&gt;
 * &lt;/ConnectionsProfiler&gt;
 * </pre>
 */
public final class ConnectionProfile extends XmlParserBase
{
    private static final String root = "ConnectionsProfiler";
    private static final String[] manualTestPath = {root, "ManualTest"};
    private static final String[] downloadPath = {root, "Servers", "Download"};
    private static final String[] uploadPath = {root, "Servers", "Upload"};
    private static final String[] parameterPath = {root, "Parameters", "Parameter"};
    private static final String[] gradePath = {root, "Parameters", "Parameter", "Grade"};
    private static final String[] rangePath = {root, "QualityProfile", "Range"};
    private static final String[] applicationPath = {root, "QualityProfile", "Application"};
    private static final String[] testParamsPath = {root, "QualityProfile", "TestParams"};

    private boolean manualTestEnabled;
    private final ArrayList<URL> downloadServers = new ArrayList<URL>();
    private final ArrayList<URL> uploadServers = new ArrayList<URL>();
    private final Map<ParameterType, QualityParameter> parameters =
            new EnumMap<ParameterType, QualityParameter>(ParameterType.class);
    private final QualityProfile qualityProfile = new QualityProfile();
    private QualityParameter currentParameter;

    public final boolean isManualTestEnabled()
    {
        return manualTestEnabled;
    }

    public final ArrayList<URL> getDownloadServerList()
    {
        return downloadServers;
    }

    public final ArrayList<URL> getUploadServerList()
    {
        return uploadServers;
    }

    /** The scoring of a parameter; one the file leaves out has weight 0 and no grades. */
    public final QualityParameter getParameter(ParameterType type)
    {
        QualityParameter parameter = parameters.get(type);
        return parameter != null ? parameter : new QualityParameter(0);
    }

    public final QualityProfile getQualityProfile()
    {
        return qualityProfile;
    }

    private static String attribute(XmlPullParser xml, String name)
    {
        return xml.getAttributeValue(null, name);
    }

    private static long number(XmlPullParser xml, String name) throws XmlPullParserException
    {
        String value = attribute(xml, name);
        if (value == null || value.trim().length() == 0)
            return ApplicationRequirement.NOT_SET;
        try
        {
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            throw new XmlPullParserException("invalid " + name + " " + value);
        }
    }

    private static float decimal(XmlPullParser xml, String name) throws XmlPullParserException
    {
        try
        {
            return Float.parseFloat(attribute(xml, name));
        }
        catch (RuntimeException e)
        {
            throw new XmlPullParserException("invalid " + name + " " + attribute(xml, name));
        }
    }

    private static URL url(XmlPullParser xml) throws XmlPullParserException
    {
        try
        {
            return new URL(attribute(xml, "URL"));
        }
        catch (MalformedURLException e)
        {
            throw new XmlPullParserException("invalid server URL " + attribute(xml, "URL"));
        }
    }

    @Override
    final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        if (xml.getEventType() != XmlPullParser.START_TAG)
            return true;

        if (isCurrentPath(manualTestPath))
        {
            manualTestEnabled = "true".equalsIgnoreCase(attribute(xml, "Enabled"));
        }
        else if (isCurrentPath(downloadPath))
        {
            downloadServers.add(url(xml));
        }
        else if (isCurrentPath(uploadPath))
        {
            uploadServers.add(url(xml));
        }
        else if (isCurrentPath(parameterPath))
        {
            currentParameter = new QualityParameter(decimal(xml, "Weight"));
            parameters.put(ParameterType.valueOf(attribute(xml, "Type")), currentParameter);
        }
        else if (isCurrentPath(gradePath))
        {
            String unit = attribute(xml, "Unit");
            currentParameter.getGradeList().add(new ScoreThreshold(decimal(xml, "MinThreshold"),
                    (int)number(xml, "MinScore"), unit == null ? null : RateUnit.valueOf(unit)));
        }
        else if (isCurrentPath(rangePath))
        {
            qualityProfile.getRangeList().add(new QualityRange((int)number(xml, "MinScore"), attribute(xml, "Value")));
        }
        else if (isCurrentPath(applicationPath))
        {
            qualityProfile.getApplicationList().add(new ApplicationRequirement(
                    ApplicationType.valueOf(attribute(xml, "Type")), (int)number(xml, "MaxLatency"),
                    number(xml, "MinDownload"), number(xml, "MinUpload"), (int)number(xml, "PacketLoss")));
        }
        else if (isCurrentPath(testParamsPath))
        {
            qualityProfile.getManualTestParams().set(attribute(xml, "DownloadResource"),
                    number(xml, "DownloadTimeout"), (int)number(xml, "UploadSize"), number(xml, "UploadTimeout"));
        }
        return true;
    }
}
