package com.ValvoZa.ZainPass.config;

/**
 * One Engine.XML Directories/Directory entry: the network directory id, the base name of its
 * directory file (and of the zip it arrives in), and the per-directory login and auto-connect
 * settings.
 */
public final class DirectoryRecord
{
    private final String directoryId;
    private final String dirFileName;
    private String authFormat;
    private DirAutoConnectMode dirAutoConnect = DirAutoConnectMode.DIR_NO_AUTOCONNECT;
    private boolean forcedAutoConnect;
    private boolean usidEnabled;

    DirectoryRecord(String directoryId, String dirFileName)
    {
        this.directoryId = directoryId;
        this.dirFileName = dirFileName;
    }

    public final String getDirectoryId()
    {
        return directoryId;
    }

    public final String getDirFileName()
    {
        return dirFileName;
    }

    /** The directory's own NAI format; null or empty means the Accounts.XML format applies. */
    public final String getAuthFormat()
    {
        return authFormat;
    }

    final void setAuthFormat(String authFormat)
    {
        this.authFormat = authFormat;
    }

    public final DirAutoConnectMode getDirAutoConnect()
    {
        return dirAutoConnect;
    }

    final void setDirAutoConnect(DirAutoConnectMode mode)
    {
        dirAutoConnect = mode;
    }

    /** True when the directory's networks are joined automatically whatever the user setting. */
    public final boolean getForcedAutoConnect()
    {
        return forcedAutoConnect;
    }

    final void setForcedAutoConnect(boolean forced)
    {
        forcedAutoConnect = forced;
    }

    /** True when logins to this directory's networks ask for the USID as user name. */
    public final boolean isUsidEnabled()
    {
        return usidEnabled;
    }

    final void setUsidEnabled(boolean enabled)
    {
        usidEnabled = enabled;
    }

    @Override
    public final String toString()
    {
        return directoryId + ":" + dirFileName;
    }
}
