package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.Util.ResourceConfig;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the profile's optional Custom/RTNConfig.XML, which overrides the built-in RTN
 * endpoints: the DNS host name suffix and response timeout, the ECDH key exchange URL and the
 * CDB upload URL. Values left out stay empty (the timeout keeps the built-in value), so
 * ConfigManager falls back to the endpoint settings.
 * <pre>
 * &lt;RTNConfig&gt;
 *   &lt;DNS&gt;&lt;HostNameSuffix/&gt;&lt;ResponseTimeout/&gt;&lt;/DNS&gt;
 *   &lt;KeyExchangeURL/&gt; &lt;CDBUploadURL/&gt;
 * &lt;/RTNConfig&gt;
 * </pre>
 */
public final class RtnConfig extends XmlParserBase
{
    private static final String[] suffixPath = {"RTNConfig", "DNS", "HostNameSuffix"};
    private static final String[] timeoutPath = {"RTNConfig", "DNS", "ResponseTimeout"};
    private static final String[] keyExchangePath = {"RTNConfig", "KeyExchangeURL"};
    private static final String[] cdbUploadPath = {"RTNConfig", "CDBUploadURL"};

    private String hostNameSuffix;
    private String keyExchangeUrl;
    private String cdbUploadUrl;
    /** -1 until the file sets it. */
    private int dnsResponseTimeout = -1;

    public final String getHostNameSuffix()
    {
        return hostNameSuffix;
    }

    public final String getRtnEcdhKeyExchangeUrl()
    {
        return keyExchangeUrl;
    }

    public final String getCdbUploadUrl()
    {
        return cdbUploadUrl;
    }

    /** DNS response timeout in milliseconds: the file's value, else the built-in one. */
    public final int getDNSResponseTimeout()
    {
        return dnsResponseTimeout >= 0 ? dnsResponseTimeout : ResourceConfig.getRtnDnsResponseTimeout();
    }

    @Override
    final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        if (xml.getEventType() == XmlPullParser.END_TAG)
        {
            if (isCurrentPath(suffixPath))
                hostNameSuffix = getText();
            else if (isCurrentPath(keyExchangePath))
                keyExchangeUrl = getText();
            else if (isCurrentPath(cdbUploadPath))
                cdbUploadUrl = getText();
            else if (isCurrentPath(timeoutPath))
            {
                try
                {
                    dnsResponseTimeout = Integer.parseInt(getText());
                }
                catch (NumberFormatException e)
                {
                    throw new XmlPullParserException("invalid ResponseTimeout " + getText());
                }
            }
        }
        return true;
    }
}
