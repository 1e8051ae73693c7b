/*
 * Pulls activation results out of an XML document: for each end tag the pull parser reports,
 * processXml checks the current element path against eight fixed paths under
 * ActivationData/Result, split between the Profile and Principal branches, and stores that
 * element's text in the matching field. Callers read the values through the getters once parsing
 * has run. A field whose element never appears keeps its default of null.
 */
package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.Util.StringUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ActivationResponseParser extends XmlParserBase {
    private String customerId;
    /**
     * Each path lists element names from the root down. A value is captured only when the end tag
     * of the last name is reached at exactly that nesting.
     */
    private final String[] customerIdPath = new String[]{"ActivationData", "Result", "Profile", "CustomerID"};
    private String domain;
    private final String[] domainPath = new String[]{"ActivationData", "Result", "Principal", "Domain"};
    private String jobData;
    private final String[] jobDataPath = new String[]{"ActivationData", "Result", "Profile", "JobData"};
    private String password;
    private final String[] passwordPath = new String[]{"ActivationData", "Result", "Principal", "Password"};
    private String pin;
    private final String[] pinPath = new String[]{"ActivationData", "Result", "Profile", "Pin"};
    private String prefix;
    private final String[] prefixPath = new String[]{"ActivationData", "Result", "Principal", "Prefix"};
    private String profileId;
    private final String[] profileIdPath = new String[]{"ActivationData", "Result", "Profile", "ProfileID"};
    private String username;
    private final String[] usernamePath = new String[]{"ActivationData", "Result", "Principal", "Username"};

    public final String getDomain() {
        return this.domain;
    }

    public final String getJobData() {
        return this.jobData;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getPin() {
        return this.pin;
    }

    public final String getPrefix() {
        return this.prefix;
    }

    public final String getProfileId() {
        return this.profileId;
    }

    public final String getUsername() {
        return this.username;
    }

    @Override
    final boolean processXml(XmlPullParser xpp) throws XmlPullParserException {
        switch (xpp.getEventType()) {
            case XmlPullParser.END_TAG:
                if (isCurrentPath(this.profileIdPath)) {
                    this.profileId = getText();
                    break;
                } else if (isCurrentPath(this.customerIdPath)) {
                    this.customerId = getText();
                    break;
                } else if (isCurrentPath(this.pinPath)) {
                    this.pin = getText();
                    break;
                } else if (isCurrentPath(this.jobDataPath)) {
                    this.jobData = getText();
                    break;
                } else if (isCurrentPath(this.usernamePath)) {
                    this.username = getText();
                    break;
                } else if (isCurrentPath(this.passwordPath)) {
                    String pass = getText();
                    // A single space stands for an empty password
                    if (pass == null || pass.length() != 1 || !pass.contains(" ")) {
                        this.password = StringUtils.null2Empty(pass);
                        break;
                    } else {
                        this.password = "";
                        break;
                    }
                } else if (isCurrentPath(this.domainPath)) {
                    this.domain = getText();
                    break;
                } else if (isCurrentPath(this.prefixPath)) {
                    this.prefix = getText();
                    break;
                }
            default:
                break;
        }
        return true;
    }
}
