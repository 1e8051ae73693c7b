package com.ValvoZa.ZainPass.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses RTNSetting.XML (from the device's OM folder, else the profile's Custom folder): whether
 * RTN reporting is switched off. Without the file RTN stays on.
 * <pre>
 * &lt;RTNSetting&gt;&lt;Disabled&gt;false&lt;/Disabled&gt;&lt;/RTNSetting&gt;
 * </pre>
 */
public final class RtnSettings extends XmlParserBase
{
    private static final String[] disabledPath = {"RTNSetting", "Disabled"};

    private boolean rtnDisabled;

    public final boolean isRTNDisabled()
    {
        return rtnDisabled;
    }

    @Override
    final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        if (xml.getEventType() == XmlPullParser.END_TAG && isCurrentPath(disabledPath))
            rtnDisabled = getBoolean();
        return true;
    }
}
