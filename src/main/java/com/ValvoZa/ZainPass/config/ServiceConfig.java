package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.Util.StringUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the profile's Custom/AccurisParams.xml, the settings of the SIM/SMS registration
 * service. A document without a Host is rejected (readXML throws), which marks the Accuris
 * extension invalid.
 * <pre>
 * &lt;AccurisParams&gt;
 *   &lt;Host/&gt; &lt;Realm/&gt; &lt;ServiceName/&gt; &lt;ProductURL/&gt; &lt;SMSCode/&gt; &lt;UserAgent/&gt;
 * &lt;/AccurisParams&gt;
 * </pre>
 */
public final class ServiceConfig extends XmlParserBase
{
    private static final String rootTag = "AccurisParams";

    private String host;
    private String realm;
    private String serviceName;
    private String productUrl;
    private String smsCode;
    private String userAgent;

    public final String getHost()
    {
        return host;
    }

    public final String getRealm()
    {
        return realm;
    }

    public final String getServiceName()
    {
        return serviceName;
    }

    public final String getProductUrl()
    {
        return productUrl;
    }

    public final String getSmsCode()
    {
        return smsCode;
    }

    public final String getUserAgent()
    {
        return userAgent;
    }

    @Override
    final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        if (xml.getEventType() != XmlPullParser.END_TAG)
            return true;

        String name = xml.getName();
        if (isCurrentPath(new String[] {rootTag}))
        {
            if (StringUtils.isNullOrEmpty(host))
                throw new XmlPullParserException("AccurisParams without Host");
        }
        else if (isCurrentPath(new String[] {rootTag, name}))
        {
            if (name.equals("Host"))
                host = getText();
            else if (name.equals("Realm"))
                realm = getText();
            else if (name.equals("ServiceName"))
                serviceName = getText();
            else if (name.equals("ProductURL"))
                productUrl = getText();
            else if (name.equals("SMSCode"))
                smsCode = getText();
            else if (name.equals("UserAgent"))
                userAgent = getText();
        }
        return true;
    }
}
