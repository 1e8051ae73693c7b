/*
 * Stages a downloaded profile update in the private Profile_update directory. It first checks
 * whether the current download has a compressed resource named Profile. It then empties and
 * recreates the staging directory, and copies the existing Profile directory in when no such
 * archive is present. Next, each resource is downloaded into staging and the Profile archive is
 * unpacked there. A staging error is reported to the manager as an internal error, a download or
 * extraction problem as failed, and finishing all resources as successful.
 */
package com.ValvoZa.ZainPass.Update;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.AppFile;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ZipUtil;
import com.ValvoZa.ZainPass.config.ResourceEntry;

import java.util.Iterator;

final class ProfileUpdateTask
  implements Runnable
{
  final ProvisionManager manager;
  
  ProfileUpdateTask(ProvisionManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public final void run()
  {
    AppFile updateDir = new AppFile(this.manager.context.getDir("Profile_update", Context.MODE_PRIVATE).toString());
    Iterator resourceIterator = this.manager.currentDownload.getResourceList().iterator();
    boolean hasProfile = false;
    // The scan stops at the first compressed entry named Profile; one match is enough to skip
    // copying the old profile.
    while (resourceIterator.hasNext())
    {
      ResourceEntry resource = (ResourceEntry)resourceIterator.next();
      if ((resource.getName().equals("Profile")) && (resource.isCompressed()))
      {
        hasProfile = true;
        break;
      }
    }
    try
    {
      DebugLog.info("OM.ProvisionManager", "Cleaning Profile_update directory");
      // Deleting before mkdirs clears leftovers from an earlier staging run, so they do not mix
      // with this update.
      updateDir.delete();
      updateDir.mkdirs();
    }
    catch (Exception e)
    {
      DebugLog.error("OM.ProvisionManager", e.getMessage());
      this.manager.onDownloadStatusNotify(DownloadResult.DOWNLOAD_INTERNAL_ERROR);
      return;
    }
    if (hasProfile)
    {
      DebugLog.info("OM.ProvisionManager", "Update contains profile");
    }
    else
    {
      DebugLog.info("OM.ProvisionManager", "Update does not contain profile, copying Profile to Profile_update");
      AppFile profileDir = new AppFile(this.manager.context.getDir("Profile", Context.MODE_PRIVATE).toString());
      try
      {
        // With no Profile archive, the current profile is copied first, so the downloaded
        // resources land on top of the existing profile files.
        updateDir.copyDir(profileDir);
      }
      catch (Exception e)
      {
        this.manager.onDownloadStatusNotify(DownloadResult.DOWNLOAD_INTERNAL_ERROR);
        DebugLog.error("OM.ProvisionManager", e.getMessage());
        return;
      }
    }
    Iterator downloadIterator = this.manager.currentDownload.getResourceList().iterator();
    while (downloadIterator.hasNext())
    {
      ResourceEntry resource = (ResourceEntry)downloadIterator.next();
      // Stops at the first failed download and reports failed; files already written stay in
      // staging.
      if (!resource.downloadToInternalMemory(this.manager.context, "Profile_update"))
      {
        DebugLog.error("OM.ProvisionManager", String.format("download failed %s", resource.getUrl()));
        this.manager.onDownloadStatusNotify(DownloadResult.DOWNLOAD_FAILED);
        return;
      }
      // Only a compressed resource named Profile is unpacked, right after its own download; other
      // resources stay as downloaded files.
      if ((resource.getName().equals("Profile")) && (resource.isCompressed()) && (!ZipUtil.extractZipFile(this.manager.context, "Profile_update", resource.getFilename(), "Profile_update")))
      {
        DebugLog.error("OM.ProvisionManager", "Error while extracting the zip file");
        this.manager.onDownloadStatusNotify(DownloadResult.DOWNLOAD_FAILED);
        return;
      }
    }
    this.manager.onDownloadStatusNotify(DownloadResult.DOWNLOAD_SUCCESSFUL);
  }
}
