package com.ValvoZa.ZainPass.config;

import android.content.Context;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.StringUtils;

/**
 * The app's own server endpoints (activation, login, update, authorization, SQM, GCM, RTN,
 * hotspot finder), read from string resources, plus the profile and company ids that
 * ConfigManager takes from Profile.XML and the SQM URLs a profile may override in
 * ServiceInterface.XML.
 */
public final class ServerSettings
{
    private static ServerSettings instance;

    private String profileId = "";
    private String companyId = "";
    private String sqmClientUrl;
    private String sqmConnectionQualityUrl;

    /**
     * Endpoint settings without a profile, e.g. for the activation screens.
     */
    public static synchronized ServerSettings getInstance(Context context)
    {
        if (instance == null)
            instance = new ServerSettings();
        return instance;
    }

    private static String resource(int id)
    {
        return App.getContext().getString(id);
    }

    public final void setProfileId(String profileId)
    {
        this.profileId = profileId;
    }

    public final void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }

    public final void setSQMClientURL(String url)
    {
        sqmClientUrl = url;
    }

    public final void setSQMConnectionQualityURL(String url)
    {
        sqmConnectionQualityUrl = url;
    }

    public final String getProfileID()
    {
        return profileId;
    }

    public final String getCompanyID()
    {
        return companyId;
    }

    /** The profile's SQM client record URL, else the built-in one. */
    public final String getSQMClientURL()
    {
        return StringUtils.isNullOrEmpty(sqmClientUrl) ? resource(R.string.server_sqm_client_url) : sqmClientUrl;
    }

    /** The profile's SQM connection quality URL, else the built-in one. */
    public final String getSQMConnectionQualityURL()
    {
        return StringUtils.isNullOrEmpty(sqmConnectionQualityUrl)
                ? resource(R.string.server_sqm_connection_quality_url) : sqmConnectionQualityUrl;
    }

    public final String getActivationRecordPostURL()
    {
        return resource(R.string.server_activation_record_url);
    }

    public final String getActivationLogURL()
    {
        return resource(R.string.server_activation_log_url);
    }

    public final String getActivationServerURL()
    {
        return resource(R.string.server_activation_url);
    }

    public final String getAuthorizationURL()
    {
        return resource(R.string.server_authorization_url);
    }

    public final String getCdbUploadUrl()
    {
        return resource(R.string.server_cdb_upload_url);
    }

    /** Hotspot finder base; ends with a slash, request paths are appended to it. */
    public final String getDefaultHSFHostname()
    {
        return resource(R.string.server_hsf_hostname);
    }

    public final String getGcmAcknowledgmentPostURL()
    {
        return resource(R.string.server_gcm_ack_url);
    }

    public final String getGcmRegistrationPostURL()
    {
        return resource(R.string.server_gcm_registration_url);
    }

    public final String getLoginURL()
    {
        return resource(R.string.server_login_url);
    }

    public final String getProfileFinderURL()
    {
        return resource(R.string.server_profile_finder_url);
    }

    /** DNS domain the RTN messages are sent under. */
    public final String getRtnDnsHostName()
    {
        return resource(R.string.server_rtn_dns_hostname);
    }

    public final String getRtnKeyExchangeUrl()
    {
        return resource(R.string.server_rtn_key_exchange_url);
    }

    public final String getUpdateURL()
    {
        return resource(R.string.server_update_url);
    }
}
