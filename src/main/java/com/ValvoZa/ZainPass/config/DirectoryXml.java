package com.ValvoZa.ZainPass.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Header of one network directory file (&lt;dirFile&gt;.XML in the profile): the Id and Version
 * attributes of its NetworkDirectory root. The entry points themselves are read by
 * DirectoryParser into the network database.
 */
public final class DirectoryXml extends XmlParserBase
{
    private static final String[] rootPath = {"NetworkDirectory"};

    private final String fileName;
    private String id;
    private String version;

    /**
     * @param dirFile base name of the directory file, as given in Engine.XML
     */
    public DirectoryXml(String dirFile)
    {
        fileName = dirFile + ".XML";
    }

    /** The file name relative to the profile directory. */
    public final String getFileName()
    {
        return fileName;
    }

    public final String getId()
    {
        return id;
    }

    public final String getVersion()
    {
        return version;
    }

    /** True once a NetworkDirectory root with both Id and Version has been read. */
    @Override
    public final boolean isValid()
    {
        return id != null && id.length() > 0 && version != null && version.length() > 0;
    }

    @Override
    final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        if (xml.getEventType() == XmlPullParser.START_TAG && isCurrentPath(rootPath))
        {
            id = xml.getAttributeValue(null, "Id");
            version = xml.getAttributeValue(null, "Version");
            // Only the root is needed; the entry points are left to DirectoryParser.
            return false;
        }
        return true;
    }
}
