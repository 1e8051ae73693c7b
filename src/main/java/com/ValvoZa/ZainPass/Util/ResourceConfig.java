/*
 * Static accessors for endpoint URLs, push keys and numeric limits. Some read the ConfigManager
 * for the stored context, and the rest read packaged string and integer resources.
 */
package com.ValvoZa.ZainPass.Util;

import android.content.Context;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.config.ConfigManager;

public final class ResourceConfig
{
    /**
     * This is null until setcontext is called, so every getter needs setcontext to have run first.
     * The context is kept until it is replaced.
     */
    private static Context context;

    public static String getActivationLoggerUrl()
    {
        return ConfigManager.getInstance(context).getActivationLoggerURL();
    }

    public static String getAmIOnUrl()
    {
        return context.getResources().getString(R.string.am_i_on_url);
    }

    public static String getAmIOnResponse()
    {
        return context.getResources().getString(R.string.response_sub_string);
    }

    public static String getRtnKeyExchangeLoadBalanceUrlFormat()
    {
        return context.getResources().getString(R.string.rtn_key_exchange_load_balance_url_format);
    }

    public static int getRtnDnsResponseTimeout()
    {
        return context.getResources().getInteger(R.integer.rtn_dns_config_dnsresponse_timeout);
    }

    public static int getMinSignalLevel()
    {
        return context.getResources().getInteger(R.integer.min_signal_level);
    }

    public static String getGcmRegistrationUrl()
    {
        return ConfigManager.getInstance(context).getGcmRegistrationURL();
    }

    public static String getGcmAckUrl()
    {
        return ConfigManager.getInstance(context).getGcmAcknowledgmentURL();
    }

    public static String getPushApiKey()
    {
        return context.getResources().getString(R.string.push_api_key);
    }

    public static String getPushSenderId()
    {
        return context.getResources().getString(R.string.push_sender_id);
    }

    /**
     * Calling this again with another context redirects every later lookup to that context's
     * resources and configuration.
     */
    public static void setcontext(Context context)
    {
        ResourceConfig.context = context;
    }
}
