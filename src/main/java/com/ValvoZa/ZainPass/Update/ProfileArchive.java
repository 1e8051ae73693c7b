package com.ValvoZa.ZainPass.Update;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The profile bundled with the application: a zip of the profile files (Profile.XML, directories,
 * policies, Custom/...) shipped as the raw resource "profile". It is copied to
 * app_Profile_update/profile.zip and unpacked there, like a downloaded profile.
 */
public final class ProfileArchive
{
  private static final String TAG = "OM.ProfileArchive";
  private static final String RESOURCE_NAME = "profile";
  private static final String ZIP_NAME = "profile.zip";
  private static final String UPDATE_DIR = "Profile_update";
  
  private ProfileArchive() {}
  
  private static int getResourceId(Context context)
  {
    return context.getResources().getIdentifier(RESOURCE_NAME, "raw", context.getPackageName());
  }
  
  /**
   * True when the application carries a bundled profile that is not empty.
   */
  public static boolean isNonEmptyProfilePresent(Context context)
  {
    int resourceId = getResourceId(context);
    if (resourceId == 0) {
      return false;
    }
    InputStream in = null;
    try
    {
      in = context.getResources().openRawResource(resourceId);
      return in.read() != -1;
    }
    catch (Exception e)
    {
      DebugLog.e(TAG, "bundled profile not readable: " + e.getMessage());
      return false;
    }
    finally
    {
      close(in);
    }
  }
  
  /**
   * Copies the bundled profile zip into the Profile_update directory.
   */
  public static boolean createProfileZip(Context context)
  {
    int resourceId = getResourceId(context);
    if (resourceId == 0) {
      return false;
    }
    File dir = context.getDir(UPDATE_DIR, Context.MODE_PRIVATE);
    dir.mkdirs();
    InputStream in = null;
    FileOutputStream out = null;
    try
    {
      in = context.getResources().openRawResource(resourceId);
      out = new FileOutputStream(new File(dir, ZIP_NAME));
      ZipUtil.copyInputStream(in, out);
      return true;
    }
    catch (Exception e)
    {
      DebugLog.e(TAG, "failed to copy bundled profile: " + e.getMessage());
      close(in);
      close(out);
      return false;
    }
  }
  
  /**
   * Unpacks the copied profile zip inside Profile_update and removes the zip.
   */
  public static boolean extractProfileZip(Context context)
  {
    boolean extracted = ZipUtil.extractZipFile(context, UPDATE_DIR, ZIP_NAME, UPDATE_DIR);
    new File(context.getDir(UPDATE_DIR, Context.MODE_PRIVATE), ZIP_NAME).delete();
    DebugLog.i(TAG, "extractProfileZip: " + extracted);
    return extracted;
  }
  
  private static void close(java.io.Closeable c)
  {
    if (c != null) {
      try
      {
        c.close();
      }
      catch (IOException e) {}
    }
  }
}
