package com.ValvoZa.ZainPass.Ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages through the place photos collected so far; the page count grows as downloads add bitmaps.
 */
final class HotspotImagePagerAdapter extends PagerAdapter
{
  final HotspotDetailActivity activity;

  private HotspotImagePagerAdapter(HotspotDetailActivity paramHotspotDetailActivity)
  {
    super();
    this.activity = paramHotspotDetailActivity;
  }

  HotspotImagePagerAdapter(HotspotDetailActivity paramHotspotDetailActivity, byte paramByte)
  {
    this(paramHotspotDetailActivity);
  }

  @Override
  public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    ((ViewPager)paramViewGroup).removeView((ImageView)paramObject);
  }

  @Override
  public final int getCount()
  {
    // Reads the live list, so the pager has to be refreshed after each add before the new count is
    // seen.
    return this.activity.photoReferences.size();
  }

  @Override
  @SuppressLint({"NewApi"})
  public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
  {
    ImageView localImageView = new ImageView(this.activity.appContext);
    localImageView.setImageBitmap((Bitmap)this.activity.photoReferences.get(paramInt));
    localImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    ((ViewPager)paramViewGroup).addView(localImageView, 0);
    return localImageView;
  }

  @Override
  public final boolean isViewFromObject(View paramView, Object paramObject)
  {
    // The page key is the view itself, so identity comparison is enough.
    return paramView == ((ImageView)paramObject);
  }
}
