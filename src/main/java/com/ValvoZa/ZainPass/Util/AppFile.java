/*
 * A File subclass that adds recursive copying and recursive deletion of directory trees. copyDir
 * rebuilds a source tree under this path: it creates directories as it goes and hands each regular
 * file to copyFile, which streams the bytes into the file this object names. delete overrides
 * File.delete so that a directory is emptied depth-first before it is removed.
 */
package com.ValvoZa.ZainPass.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AppFile extends File
{
    private static final String TAG = "AcmeFile";

    public AppFile(String path)
    {
        super(path);
    }

    /**
     * copy directory to dest directory
     */
    public final boolean copyDir(File source) throws IOException
    {
        // Creates this directory and any missing parents first, so the files copied below have a
        // directory to be written into.
        mkdirs();

        File children[] = source.listFiles();
        for (File child : children)
        {
            if (child.isDirectory())
            {
                // A subdirectory recurses through a new AppFile with the same name under this
                // directory.
                AppFile subDir = new AppFile(this.getAbsolutePath() + "/" + child.getName());
                if (subDir.copyDir(child) == false)
                {
                    DebugLog.error(TAG, "Failed to copy sub directory");
                }
            }
            else
            {
                AppFile dest = new AppFile(this.getAbsolutePath() + "/" + child.getName());
                dest.copyFile(child);
            }
        }

        return true;
    }

    /**
     * copy source file to dest
     */
    public final boolean copyFile(File source) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(source);
            // Opening the destination truncates any existing file, so the copy replaces its
            // contents rather than appending to them.
            out = new FileOutputStream(this);

            // Transfer bytes from in to out
            byte[] buf = new byte[4096];
            int len;
            // The loop ends when read returns -1 at end of stream, and copies in 4096-byte chunks.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
        }
        finally
        {
            if (out != null)
                out.close();
            if (in != null)
                in.close();
        }

        return false;
    }

    @Override
    public final boolean delete()
    {
        boolean retval = true;

        // A path that is neither a file nor a directory, such as one that does not exist, counts
        // as already deleted.
        if ((isFile() == false) && (isDirectory() == false))
            return true;

        if (isFile())
        {
            retval = super.delete();
        }
        else if (isDirectory())
        {
            // Children go first because a non-empty directory cannot be removed. Subdirectories
            // are wrapped in AppFile so that this override recurses into them. If any child
            // survives, the final super.delete fails and false is returned.
            for (File f : listFiles())
            {
                if (f.isFile())
                    f.delete();
                else if (f.isDirectory())
                {
                    AppFile dir = new AppFile(f.getAbsolutePath());
                    dir.delete();
                }
            }
            retval = super.delete();
        }
        return retval;
    }
}
