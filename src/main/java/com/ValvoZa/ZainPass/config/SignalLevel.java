package com.ValvoZa.ZainPass.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One signal range of the signal threshold file: inclusive min/max bounds (as written in the
 * XML), the notification to show for a signal in that range, and the connection errors the
 * notification applies to.
 */
public final class SignalLevel
{
    private String min;
    private String max;
    private String notificationId;
    private String messageId;
    /** Errors listed under IncludeErrors; filled by SignalLevelConfig. */
    final List<String> errorList = new ArrayList<String>();

    public final String getMin()
    {
        return min;
    }

    public final void setMin(String min)
    {
        this.min = min;
    }

    public final String getMax()
    {
        return max;
    }

    public final void setMax(String max)
    {
        this.max = max;
    }

    public final void setNotificationId(String notificationId)
    {
        this.notificationId = notificationId;
    }

    public final String getMessageId()
    {
        return messageId;
    }

    public final void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    /**
     * True when the given connection error is one of the errors this level's notification
     * covers (case-insensitive).
     */
    public final boolean errorIncludeList(String error)
    {
        for (String e : errorList)
        {
            if (e.equalsIgnoreCase(error))
                return true;
        }
        return false;
    }
}
