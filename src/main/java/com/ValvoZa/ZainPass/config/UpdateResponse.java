/*
 * Parses an update response that lists downloadable resources into ResourceEntry objects, each
 * holding a name, a compressed flag and a URL. The constructor gets the XML either by an HTTP GET
 * or from the given response text, then hands it to the base parser, which calls processXml for
 * each event. A Resource start tag stores its name and flag in fields that the following URL end
 * tag reads, so each entry takes the attributes of the nearest enclosing Resource. isValid reports
 * whether parsing finished without an exception.
 */
package com.ValvoZa.ZainPass.config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.http.HttpUtil;

/**
 * Parse the Update Response xml configuration document.
 */
public final class UpdateResponse extends XmlParserBase
{
    private static final String[] resourcePath = {"UpdateResponse", "Job", "Resource"};
    private static final String[] urlPath = {"UpdateResponse", "Job", "Resource", "URL"};

    private ArrayList resourceList;
    private String resourceName;
    private boolean compressed;
    private boolean parsed;

    /**
     * A non-empty url takes precedence: the document is fetched and httpResponse is ignored. With
     * a null or empty url, httpResponse is parsed as given.
     */
    public UpdateResponse(String url, String httpResponse)
    {
        resourceList = new ArrayList();

        InputStream resourceStream = null;
        try
        {
            String xml = httpResponse;

            if (!StringUtils.isNullOrEmpty(url) )
               xml = HttpUtil.HttpGet(url);

            if (xml != null)
            {
                // The text is re-encoded as UTF-8 bytes to give the parser a stream.
                resourceStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
                super.readXML(resourceStream);
                // Set only after readXML returns without throwing. A null document or any
                // exception leaves it false, and the resource list then stays empty or only partly
                // filled.
                parsed = true;
            }
        }
        catch (Exception e)
        {
            DebugLog.error("OM.UpdateResponseXml", e.getMessage());
        }
        finally
        {
            // resourceStream is null when no document was obtained, so there is nothing to close.
            if (resourceStream != null)
            {
                try
                {
                    resourceStream.close();
                }
                catch (IOException e)
                {
                    DebugLog.error("OM.UpdateResponseXml", "IOException: ", e.getMessage());
                }
            }
        }
    }

    public final ArrayList getResourceList()
    {
        return resourceList;
    }

    /**
     * Scans for a resource named exactly "Directory", case-sensitive; hasPolicy does the same for
     * "Policy".
     */
    public final boolean hasDirectory()
    {
        for (Iterator i = resourceList.iterator(); i.hasNext(); )
        {
            ResourceEntry re = (ResourceEntry)i.next();
            if (re.getName().equals("Directory") )
                return true;
        }

        return false;
    }

    public final boolean hasPolicy()
    {
        for (Iterator i = resourceList.iterator(); i.hasNext(); )
        {
            ResourceEntry re = (ResourceEntry)i.next();
            if (re.getName().equals("Policy") )
                return true;
        }

        return false;
    }

    @Override
    public final boolean isValid()
    {
        return parsed;
    }

    @Override
    protected final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        switch (xml.getEventType())
        {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(resourcePath))
                {
                    resourceName = xml.getAttributeValue(null, "Name");
                    String compressedValue = xml.getAttributeValue(null, "Compressed");
                    // A Resource without a Compressed attribute is treated as uncompressed.
                    compressed = "true".equalsIgnoreCase(compressedValue);
                }

                break;

            case XmlPullParser.END_TAG:
                // Each URL element yields one entry, so a Resource with two URL children gives two
                // entries with the same name and flag.
                if (isCurrentPath(urlPath))
                    resourceList.add(new ResourceEntry(resourceName, compressed, getText()) );

                break;

            default:
                break;
        }

        return true;
    }
}
