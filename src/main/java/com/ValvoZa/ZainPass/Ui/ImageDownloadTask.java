/*
 * Downloads one image off the UI thread and routes the result into the detail activity according
 * to mode. Place photos are added to the photo pager. Street view is shown only if it differs from
 * the placeholder. The placeholder itself is stored and saved to internal memory. The static map
 * is shown or marked unavailable. Modes 1 to 3 cancel and clear their matching timeout timer as
 * soon as a result arrives, while mode 0 does so only after the last expected photo.
 */
package com.ValvoZa.ZainPass.Ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.ValvoZa.ZainPass.Hotspot.HotspotUtils;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class ImageDownloadTask extends AsyncTask<String, Void, Bitmap>
{
  final HotspotDetailActivity activity;
  // 0: place photo, 1: street view, 2: "no street view" placeholder, 3: static map
  private int mode;

  public ImageDownloadTask(HotspotDetailActivity activity, int mode)
  {
    super();
    this.activity = activity;
    this.mode = mode;
  }

  @Override
  protected final Bitmap doInBackground(String... urls)
  {
    // Only the first URL is used. The result may be null, and each mode handles null as a failed
    // download.
    return HotspotUtils.HttpGetImage(urls[0]);
  }

  @Override
  protected final void onPostExecute(Bitmap bitmap)
  {
    // The counter grows for every finished photo attempt, including null results, so the timeout
    // can still be cancelled when some downloads fail. For example, with photoCount 3, two bitmaps
    // and one null still bring the count to 3.
    if (this.mode == 0)
      this.activity.photoLoadedCount++;
    if (this.mode == 0)
    {
      synchronized (this)
      {
        if (bitmap != null)
        {
          this.activity.photoReferences.add(bitmap);
          // The spinner is hidden on the first successful photo; later photos just set the same
          // visibility again.
          this.activity.photoProgress.setVisibility(View.GONE);
          HotspotDetailActivity.refreshPhotoPager(this.activity);
        }
        // This requires photoCount to be set to the number of photo downloads started before any
        // of them finish.
        if ((this.activity.photoLoadedCount == this.activity.photoCount) && (this.activity.photoTimeout != null))
        {
          this.activity.photoTimeout.cancel();
          HotspotDetailActivity.clearPhotoTimeout(this.activity);
          DebugLog.d("OM.HotspotDetailActivity", "cancal photoTimeout.");
        }
      }
    }
    if (this.mode == 1)
    {
      // Only show the street view image when it differs from the "no street view" placeholder
      if ((bitmap != null) && (this.activity.noStreetViewBitmap != null) && (!this.activity.noStreetViewBitmap.sameAs(bitmap)))
      {
        ((ImageView)this.activity.streetViewRef.get()).setImageBitmap(bitmap);
        this.activity.streetViewAvailable = true;
        ((ImageView)this.activity.streetViewRef.get()).setVisibility(View.VISIBLE);
      }
      else
      {
        // This branch covers a null download, a placeholder that has not been stored yet, and an
        // image identical to the placeholder.
        HotspotDetailActivity.showEmptyStreetView(this.activity);
        this.activity.streetViewAvailable = false;
      }
      if (this.activity.streetViewTimeout != null)
      {
        this.activity.streetViewTimeout.cancel();
        HotspotDetailActivity.clearStreetViewTimeout(this.activity);
        DebugLog.d("OM.HotspotDetailActivity", "cancal streetViewTimeout.");
      }
    }
    if (this.mode == 2)
    {
      // The placeholder is stored even when null, and in that case every later street view result
      // falls into the empty-view branch.
      this.activity.noStreetViewBitmap = bitmap;
      if (bitmap != null)
        HotspotUtils.saveImageToInternalMemory(this.activity.appContext, bitmap, "Temp", "noStreetviewImage.png");
      if (this.activity.noStreetViewTimeout != null)
      {
        this.activity.noStreetViewTimeout.cancel();
        HotspotDetailActivity.clearNoStreetViewTimeout(this.activity);
        DebugLog.d("OM.HotspotDetailActivity", "cancal noStreetViewTimeout.");
      }
    }
    if (this.mode == 3)
    {
      if (bitmap != null)
        ((ImageView)this.activity.staticMapImage.get()).setImageBitmap(bitmap);
      else
        HotspotDetailActivity.showStaticMapUnavailable(this.activity);
      // The layout is made visible in both cases, so either the map or the unavailable indication
      // is shown.
      this.activity.staticMapLayout.setVisibility(View.VISIBLE);
      if (this.activity.staticMapTimeout != null)
      {
        this.activity.staticMapTimeout.cancel();
        HotspotDetailActivity.clearStaticMapTimeout(this.activity);
        DebugLog.d("OM.HotspotDetailActivity", "cancal staticMapTimeout.");
      }
    }
  }
}
