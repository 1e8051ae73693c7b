package com.ValvoZa.ZainPass.Util;

import android.support.v4.view.ViewPager;

public interface ViewListener extends ViewPager.OnPageChangeListener 
{
}
