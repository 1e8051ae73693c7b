package com.ValvoZa.ZainPass.config;

import android.content.Context;
import android.text.format.DateFormat;

import com.ValvoZa.ZainPass.sqm.ConnectionRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One entry of the recent connections history: the SSID, when the connection started (as shown
 * to the user, in the device's date and time format) and the network directory it belongs to
 * (empty for networks outside the directories).
 */
public final class RecentConnection
{
    private final String ssid;
    private final String timeStamp;
    private final String dirId;

    public RecentConnection(String ssid, String timeStamp, String dirId)
    {
        this.ssid = ssid;
        this.timeStamp = timeStamp;
        this.dirId = dirId;
    }

    /**
     * Takes a successful Wi-Fi connection record: its ssid, directoryId and startTime (GMT,
     * "MM/dd/yyyy HH:mm:ss"; now if missing or unreadable).
     */
    public RecentConnection(ConnectionRecord record, Context context)
    {
        ssid = record.getRawAttribute("ssid");
        dirId = record.getRawAttribute("directoryId");
        Date start = new Date();
        SimpleDateFormat gmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        try
        {
            start = gmt.parse(record.getRawAttribute("startTime"));
        }
        catch (ParseException e)
        {
            // the connection has just been made, so now is close enough
        }
        timeStamp = DateFormat.getDateFormat(context).format(start) + " "
                + DateFormat.getTimeFormat(context).format(start);
    }

    public final String getSsid()
    {
        return ssid;
    }

    public final String getTimeStamp()
    {
        return timeStamp;
    }

    public final String getDirId()
    {
        return dirId;
    }
}
