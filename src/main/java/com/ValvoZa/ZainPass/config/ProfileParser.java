package com.ValvoZa.ZainPass.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the profile's Profile.XML: identity and version of the profile and its flags.
 * <pre>
 * &lt;Profile&gt;
 *   &lt;ProfileID&gt;..&lt;/ProfileID&gt; &lt;AccountID&gt;..&lt;/AccountID&gt; &lt;Version&gt;..&lt;/Version&gt;
 *   &lt;Platform&gt;Android&lt;/Platform&gt; &lt;TestProfile&gt;false&lt;/TestProfile&gt;
 *   &lt;ReplaceProfile&gt;true&lt;/ReplaceProfile&gt;
 * &lt;/Profile&gt;
 * </pre>
 */
public final class ProfileParser extends XmlParserBase
{
    private static final String[] profileIdPath = {"Profile", "ProfileID"};
    private static final String[] accountIdPath = {"Profile", "AccountID"};
    private static final String[] versionPath = {"Profile", "Version"};
    private static final String[] platformPath = {"Profile", "Platform"};
    private static final String[] testPath = {"Profile", "TestProfile"};
    private static final String[] replacePath = {"Profile", "ReplaceProfile"};

    private String profileId = "";
    private String accountId = "";
    private String version = "0";
    private String platform;
    private boolean testProfile;
    private boolean replaceProfileEnabled;

    public final String getProfileId()
    {
        return profileId;
    }

    public final String getAccountId()
    {
        return accountId;
    }

    public final String getVersion()
    {
        return version;
    }

    public final String getPlatform()
    {
        return platform;
    }

    public final boolean isTestProfile()
    {
        return testProfile;
    }

    /** True when the user may replace this profile by activating another one. */
    public final boolean isReplaceProfileEnabled()
    {
        return replaceProfileEnabled;
    }

    @Override
    final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        if (xml.getEventType() == XmlPullParser.END_TAG)
        {
            if (isCurrentPath(profileIdPath))
                profileId = getText();
            else if (isCurrentPath(accountIdPath))
                accountId = getText();
            else if (isCurrentPath(versionPath))
                version = getText();
            else if (isCurrentPath(platformPath))
                platform = getText();
            else if (isCurrentPath(testPath))
                testProfile = getBoolean();
            else if (isCurrentPath(replacePath))
                replaceProfileEnabled = getBoolean();
        }
        return true;
    }
}
