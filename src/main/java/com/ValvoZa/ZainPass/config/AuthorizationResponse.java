package com.ValvoZa.ZainPass.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The authorization server's answer for the current user and profile: authorized or not, and
 * optionally an action ("switch" to move the client to another profile, given with its PIN).
 * <pre>
 * &lt;AuthorizationResponse&gt;
 *   &lt;Status&gt;Authorized|Rejected&lt;/Status&gt;
 *   &lt;Action&gt;switch&lt;/Action&gt; &lt;ProfileID&gt;..&lt;/ProfileID&gt; &lt;PIN&gt;..&lt;/PIN&gt;
 * &lt;/AuthorizationResponse&gt;
 * </pre>
 */
public final class AuthorizationResponse extends XmlParserBase
{
    private static final String[] statusPath = {"AuthorizationResponse", "Status"};
    private static final String[] actionPath = {"AuthorizationResponse", "Action"};
    private static final String[] profileIdPath = {"AuthorizationResponse", "ProfileID"};
    private static final String[] pinPath = {"AuthorizationResponse", "PIN"};

    private boolean authorized;
    private String action;
    private String profileId;
    private String pin;

    public final boolean isAuthorized()
    {
        return authorized;
    }

    public final String getAction()
    {
        return action;
    }

    public final String getProfileId()
    {
        return profileId;
    }

    public final String getPin()
    {
        return pin;
    }

    @Override
    final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        if (xml.getEventType() == XmlPullParser.END_TAG)
        {
            if (isCurrentPath(statusPath))
                authorized = getText().equalsIgnoreCase("Authorized");
            else if (isCurrentPath(actionPath))
                action = getText();
            else if (isCurrentPath(profileIdPath))
                profileId = getText();
            else if (isCurrentPath(pinPath))
                pin = getText();
        }
        return true;
    }

    /** The PIN itself is not shown. */
    @Override
    public final String toString()
    {
        return "AuthorizationResponse: authorized=" + authorized + " action=" + action + " profileId=" + profileId
                + " pin=" + (pin == null || pin.length() == 0 ? "empty" : "not empty");
    }
}
