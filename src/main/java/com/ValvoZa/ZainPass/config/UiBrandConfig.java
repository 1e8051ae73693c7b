/*
 * Reads rebranding values (title, splash screen image, network alert message and logo image) from
 * UI configuration XML and exposes them through getters. Each field starts at a default set in the
 * constructor. It is replaced only when processXml sees the end tag of the matching
 * UIConfig/ReBrand child element.
 */
package com.ValvoZa.ZainPass.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse the UI Brand xml configuration document.
 */
public final class UiBrandConfig extends XmlParserBase
{
    private static final String[] titlePath = {"UIConfig", "ReBrand", "TitleText"};
    private static final String[] splashScreenPath = {"UIConfig", "ReBrand", "SplashScreenImage"};
    private static final String[] networkAlertPath = {"UIConfig", "ReBrand", "NetworkAlertMsg"};
    private static final String[] logoPath = {"UIConfig", "ReBrand", "LogoImage"};

    private String title;
    private String splashScreen;
    private String networkAlertMessage;
    private String logoImage;

    public UiBrandConfig()
    {
        // These defaults stay in place when the document lacks the element: the title falls back
        // to "Open Mobile", the others to empty strings.
        title = "Open Mobile";
        splashScreen = "";
        networkAlertMessage = "";
        logoImage = "";
    }

    public final String getLogoImage()
    {

        return logoImage;
    }

    /**
     * Returns the text of the NetworkAlertMsg element.
     */
    public final String getNetworkAvailableMessage()
    {

        return networkAlertMessage;
    }

    public final String getSplashScreen()
    {
        return splashScreen;
    }

    public final String getTitle()
    {
        return title;
    }

    @Override
    protected final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        switch (xml.getEventType())
        {
            // Only END_TAG events change state; if an element appears more than once, the last one
            // wins.
            case XmlPullParser.END_TAG:
                if (isCurrentPath(titlePath))
                    title = getText();
                else if (isCurrentPath(splashScreenPath))
                    splashScreen = getText();
                else if (isCurrentPath(networkAlertPath))
                    networkAlertMessage = getText();
                else if (isCurrentPath(logoPath))
                    logoImage = getText();

                break;

            default:
                break;
        }

        return true;
    }
}
