/*
 * Archive helpers that build zip archives from file trees, gzip strings in memory, and extract zip
 * archives from app-private directories or raw resources. zip walks each given path through
 * addFileToZip, which recurses into directories. extractZipFile and extractZipResource locate or
 * write the archive, then call unzip, which writes each entry under a target folder through
 * copyInputStream. Failures are logged and turned into a false result or swallowed; only
 * copyInputStream lets IOException escape.
 */
package com.ValvoZa.ZainPass.Util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtil
{
    /**
     * Append all files/directories/subdirectories in path to zip archive
     * @return true
     *         if file was successfully added
     */
    public static boolean addFileToZip(File file, ZipOutputStream zip, String[] extension)
    {
        try
        {
            byte[] buffer = new byte[4096];

            // The extension list excludes rather than selects: a file whose lowercased name ends
            // with any listed suffix is skipped. Suffixes should therefore be given in lowercase,
            // and a null list skips nothing.
            if (file.isFile())
            {
                // match extension
                boolean match = false;
                final String f_name = file.getName().toLowerCase();
                if (extension != null)
                {
                    for (String ext : extension)
                    {
                        if (f_name.endsWith(ext))
                        {
                            match = true;
                            break;
                        }
                    }
                }
                if (match == false)
                {

                    FileInputStream in = new FileInputStream(file.getAbsolutePath());

                    String entry_name = file.getAbsolutePath();
                    // Dropping the first character strips the leading "/" of the absolute path.
                    // For example, /sdcard/OM/a.txt is stored as sdcard/OM/a.txt, so the archive
                    // keeps the full directory layout.
                    entry_name = entry_name.substring(1, entry_name.length());

                    zip.putNextEntry(new ZipEntry(entry_name));

                    int len;
                    while ((len = in.read(buffer)) > 0)
                    {
                        zip.write(buffer, 0, len);
                    }

                    in.close();
                    zip.closeEntry();

                    return true;
                }
            }
            else if (file.isDirectory())
            {
                // A directory gets no entry of its own. Each child recurses, and a child's failure
                // is logged there without stopping its siblings or changing this result.
                for (String f : file.list())
                {
                    addFileToZip(new File(file.getAbsoluteFile() + "/" + f), zip, extension);
                }
            }

            // Skipped files and directories also return true; false comes from an exception.
            return true;
        }
        catch (Exception e)
        {
            DebugLog.error("OM.ZipUtil", "addFileToZip failed " + e.getMessage());
            return false;
        }
    }

    public static boolean zip(String[] dirToZip, final String output,
                              String[] extension)
    {
        try
        {
            // Failures inside addFileToZip never reach this catch. It covers opening the output,
            // iterating the inputs and closing the archive.
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(output));

            for (String f : dirToZip)
                addFileToZip(new File(f), zip, extension);

            zip.close();
        }
        catch (Exception e)
        {
            DebugLog.error("OM.ZipUtil", "Error creating zip: " + e.getMessage());
            return false;
        }
        return true;
    }

    // GZIP compression for data
    public static byte[] compress(String txt)
    {
        // Null or empty text yields a zero-length array, not a gzip stream with an empty body.
        if ((txt == null) || (txt.length() == 0))
        {
            return new byte[0];
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            GZIPOutputStream gos = new GZIPOutputStream(os);
            gos.write(txt.getBytes("UTF-8"));
            // Closing the gzip stream writes its trailer, and reading the buffer before that would
            // return an incomplete stream. If writing throws, whatever bytes reached the buffer
            // are still returned.
            gos.close();
        }
        catch (Exception ex)
        {
            DebugLog.error("OM.ZipUtil", ex.getMessage());
        }

        return os.toByteArray();
    }

    public final static void copyInputStream(InputStream ist, OutputStream o) throws
            IOException
    {
        byte[] buffer = new byte[1024];
        int len = 0;
        // read returns -1 at end of stream, so the loop ends there. Both streams are closed on
        // normal completion, so callers hand over ownership of them.
        while ((len = ist.read(buffer)) >= 0)
        {
            o.write(buffer, 0, len);
        }
        ist.close();
        o.close();
    }

    public static boolean extractZipFile(Context ctx, String sourcePath,
                                         String sourceFile, String destPath)
    {
        try
        {
            // Context.getDir names an app-private directory and creates it if missing. sourcePath
            // and destPath are therefore directory names in the app's data area, not file paths.
            final File sourceDir = ctx.getDir(sourcePath, Context.MODE_PRIVATE);
            final File source = new File(sourceDir, sourceFile);
            if (!source.exists())
            {
                DebugLog.error("OM.ZipUtil", String.format("%s not found", sourceFile));
                return false;
            }

            final File destDir = ctx.getDir(destPath, Context.MODE_PRIVATE);
            if (!destDir.exists())
            {
                if (!destDir.mkdirs())
                {
                    DebugLog.error("OM.ZipUtil", String.format("mkdirs failed for %s", destPath));
                    return false;
                }
            }

            // The result follows unzip: true when every entry was processed without an exception.
            if (ZipUtil.unzip(source.toString(), destDir.toString()))
            {
                DebugLog.info("OM.ZipUtil", "extractZipFile succeeded");
                return true;
            }
            else
            {
                DebugLog.error("OM.ZipUtil",
                               String.format("failed to unzip %s to %s", sourceFile, destPath));
                return false;
            }
        }
        catch (Exception e)
        {
            DebugLog.error("OM.ZipUtil", String.format("extractZipFile failed: %s", e.getMessage()));
            return false;
        }
    }

    /**
     * extract zip file from resource
     */
    public static void extractZipResource(int resourceid, String folder,
                                          String zip_file_name)
    {

        Context ctx = App.getContext();

        int len = 0;
        byte[] buffer = new byte[4096];

        File d_dir = ctx.getDir(folder, Context.MODE_PRIVATE);
        d_dir.mkdirs();

        InputStream is = null;
        FileOutputStream fos = null;
        try
        {

            is = ctx.getResources().openRawResource(resourceid);
            if (is != null)
            {
                // The output file is created only on the first non-empty read. An empty resource
                // therefore writes no file, and the unzip step below is skipped.
                while ((len = is.read(buffer)) > 0)
                {
                    // touch file if missing in dir
                    if (fos == null)
                    {
                        File file = new File(d_dir, zip_file_name);
                        fos = new FileOutputStream(file);
                    }

                    // and copy from stream to file
                    fos.write(buffer, 0, len);
                }

                if (fos != null)
                {
                    fos.close();
                }
            }
        }
        catch (Exception ex)
        {
            // Copy errors are printed, not rethrown, and the method still goes on to the unzip
            // step.
            ex.printStackTrace();
        }

        final File destfile = new File(ctx.getDir(folder, Context.MODE_PRIVATE), zip_file_name);
        if (destfile.exists())
        {

            // The archive is unzipped into the same directory it was copied to. The copy is
            // deleted afterwards, whether or not unzip succeeded.
            ZipUtil.unzip(destfile.toString(), d_dir.toString());

            destfile.delete();
        }
    }

    public static boolean unzip(String zipfile, String toFolder)
    {
        boolean ret_val = true;
        ZipFile zf = null;
        try
        {
            zf = new ZipFile(zipfile);
            // The trailing separator keeps the prefix check exact. With a target of /data/out, an
            // entry that resolves to /data/out2/x does not match /data/out/.
            final String folderPath = new File(toFolder).getCanonicalPath() + File.separator;
            Enumeration e = zf.entries();
            while (e.hasMoreElements())
            {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String name = entry.getName();

                // skip entries whose path would leave the target folder
                if (!new File(toFolder + "/" + name).getCanonicalPath().startsWith(folderPath))
                {
                    // An entry such as ../x resolves outside the target's canonical path and is
                    // passed over without a log.
                    continue;
                }

                File tf = new File(name);
                // Empty directory exist
                if (name.endsWith("/"))
                {
                    // Names ending in "/" are directory entries; they only create the directory.
                    new File(toFolder + "/" + tf).mkdirs();
                    continue;
                }

                File parent = tf.getParentFile();
                if (parent != null)
                {
                    // The parent directories of a file entry are created before the file is opened
                    // for writing.
                    new File(toFolder + "/" + parent).mkdirs();
                }

                InputStream in = zf.getInputStream(entry);
                BufferedOutputStream o =
                        new BufferedOutputStream(new FileOutputStream(toFolder + "/" + entry.getName
                                ()));
                // copyInputStream closes both the entry stream and the output file.
                copyInputStream(in, o);
            }
        }
        catch (Exception ex)
        {
            // The first exception stops extraction. Entries already written stay in place, and
            // false is returned.
            DebugLog.error("OM.ZipUtil", String.format("unzip failed %s", ex.getMessage()));
            ret_val = false;
        }
        finally
        {
            if (zf != null)
            {
                try
                {
                    // The archive is closed in every case. A close failure is only logged and does
                    // not change the result.
                    zf.close();
                }
                catch (IOException IEx)
                {
                    DebugLog.error("OM.ZipUtil", "Exception at close :", IEx.getMessage());
                }
            }
        }
        return ret_val;
    }
}
