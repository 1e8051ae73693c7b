package com.ValvoZa.ZainPass.config;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the per-SSID policies of the profile's CMPolicy.XML into policyMap, keyed by SSID.
 * <pre>
 * &lt;CMPolicy Id=".." Version=".."&gt;
 *   &lt;NetworkList&gt;&lt;Network ssid=".." SortToTop="true" DoNotShow="false"/&gt;&lt;/NetworkList&gt;
 * &lt;/CMPolicy&gt;
 * </pre>
 */
public final class CmPolicyStore extends XmlParserBase
{
    private static final String[] networkPath = {"CMPolicy", "NetworkList", "Network"};

    final Map<String, CmPolicy> policyMap = new HashMap<String, CmPolicy>();

    /** Forgets every policy, as for a profile without CMPolicy.XML. */
    public final void reset()
    {
        policyMap.clear();
    }

    @Override
    final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        if (xml.getEventType() == XmlPullParser.START_TAG && isCurrentPath(networkPath))
        {
            String ssid = xml.getAttributeValue(null, "ssid");
            if (ssid != null)
            {
                policyMap.put(ssid, new CmPolicy(ssid,
                        "true".equalsIgnoreCase(xml.getAttributeValue(null, "SortToTop")),
                        "true".equalsIgnoreCase(xml.getAttributeValue(null, "DoNotShow"))));
            }
        }
        return true;
    }
}
