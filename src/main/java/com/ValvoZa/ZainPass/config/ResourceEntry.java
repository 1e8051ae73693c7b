package com.ValvoZa.ZainPass.config;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.http.HttpUtil;

import java.io.File;

/**
 * One resource of an update job (UpdateResponse/Job/Resource): its name ("Profile", "Directory",
 * "Policy", ...), whether the file is a zip archive, and the URL it is downloaded from. The file
 * keeps the last path segment of the URL as its name.
 */
public final class ResourceEntry
{
    private final String name;
    private final boolean compressed;
    private final String url;

    public ResourceEntry(String name, boolean compressed, String url)
    {
        this.name = name;
        this.compressed = compressed;
        this.url = url;
    }

    public final String getName()
    {
        return name;
    }

    public final boolean isCompressed()
    {
        return compressed;
    }

    public final String getUrl()
    {
        return url;
    }

    /**
     * The local file name: the last segment of the URL path, without query or fragment.
     */
    public final String getFilename()
    {
        String path = url;
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0)
            end = query;
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end)
            end = fragment;
        path = path.substring(0, end);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Downloads the resource into the app-private directory of the given name (Context.getDir),
     * replacing any file of the same name.
     */
    public final boolean downloadToInternalMemory(Context context, String dirName)
    {
        File dir = context.getDir(dirName, Context.MODE_PRIVATE);
        File file = new File(dir, getFilename());
        DebugLog.info("OM.ResourceEntry", "downloading ", name, " to ", file.toString());
        return HttpUtil.HttpGetToFile(url, file.toString());
    }

    @Override
    public final String toString()
    {
        return name + (compressed ? " (zip) " : " ") + url;
    }
}
