package com.ValvoZa.ZainPass.config;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.storage.BlacklistNetworkHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the network blacklist of a policy file into the blacklist database, one row per
 * Blacklist/Network element, inside one transaction per file.
 * <pre>
 * &lt;CMPolicy Id=".." Version=".."&gt;
 *   &lt;Blacklist&gt;&lt;Network ssid=".." mac="any|xx:xx:.." Action="DoNotShowAsiPass" Filter=".."/&gt;&lt;/Blacklist&gt;
 * &lt;/CMPolicy&gt;
 * </pre>
 */
public final class PolicyXmlReader extends XmlParserBase
{
    private static final String[] networkPath = {"CMPolicy", "Blacklist", "Network"};

    private final BlacklistNetworkHelper database;

    public PolicyXmlReader(BlacklistNetworkHelper database)
    {
        this.database = database;
    }

    /**
     * Paths of the policy files named in Engine.XML that exist in the live profile (live true)
     * or in the profile update being loaded (live false).
     */
    public static ArrayList<String> getBlacklistNetworkFile(Context context, boolean live)
    {
        ConfigManager config = live ? ConfigManager.getInstance(context) : ConfigManager.getUpdateInstance(context);
        File dir = context.getDir(live ? "Profile" : "Profile_update", Context.MODE_PRIVATE);
        ArrayList<String> files = new ArrayList<String>();
        for (Object name : config.getPolicyFilesList())
        {
            File file = new File(dir, (String)name);
            if (file.exists())
                files.add(file.toString());
        }
        return files;
    }

    @Override
    public final void readXML(InputStream stream) throws XmlPullParserException, IOException
    {
        database.beginTransaction();
        try
        {
            super.readXML(stream);
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
    }

    @Override
    final boolean processXml(XmlPullParser xml) throws XmlPullParserException
    {
        if (xml.getEventType() == XmlPullParser.START_TAG && isCurrentPath(networkPath))
        {
            String ssid = xml.getAttributeValue(null, "ssid");
            if (!database.insert(ssid, xml.getAttributeValue(null, "mac"), xml.getAttributeValue(null, "Action"),
                    xml.getAttributeValue(null, "Filter")))
                DebugLog.error("OM.PolicyXmlReader", "failed to store blacklist entry ", ssid);
        }
        return true;
    }
}
