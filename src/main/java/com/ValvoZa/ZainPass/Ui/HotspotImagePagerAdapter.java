/*
 * Pager adapter that shows the detail activity's downloaded place photos, one center-cropped
 * ImageView per entry. It keeps no list of its own: the count and each bitmap are read live from
 * the activity's photoReferences, so new photos appear only when the pager is refreshed.
 */
package com.ValvoZa.ZainPass.Ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

final class HotspotImagePagerAdapter extends PagerAdapter
{
  final HotspotDetailActivity activity;

  private HotspotImagePagerAdapter(HotspotDetailActivity activity)
  {
    super();
    this.activity = activity;
  }

  HotspotImagePagerAdapter(HotspotDetailActivity activity, byte unused)
  {
    this(activity);
  }

  @Override
  public final void destroyItem(ViewGroup container, int position, Object object)
  {
    ((ViewPager)container).removeView((ImageView)object);
  }

  @Override
  public final int getCount()
  {
    return this.activity.photoReferences.size();
  }

  @Override
  @SuppressLint({"NewApi"})
  public final Object instantiateItem(ViewGroup container, int position)
  {
    ImageView imageView = new ImageView(this.activity.appContext);
    // Each element is cast to Bitmap, so photoReferences must hold only bitmaps, and position must
    // be below getCount.
    imageView.setImageBitmap((Bitmap)this.activity.photoReferences.get(position));
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    ((ViewPager)container).addView(imageView, 0);
    // The ImageView itself is the page key returned to the pager, which is why isViewFromObject
    // and destroyItem compare and cast it directly.
    return imageView;
  }

  @Override
  public final boolean isViewFromObject(View view, Object object)
  {
    return view == ((ImageView)object);
  }
}
