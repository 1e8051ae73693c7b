package com.ValvoZa.ZainPass.Ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;

/**
 * The tour: five slides (TourSlide1Fragment to TourSlide5Fragment) paged by swiping.
 */
public class TakeATourActivity extends BaseActivity {

    private static final int SLIDES = 5;

    static int getTotalNoOfSlides() {
        return SLIDES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setId(ViewCompat.generateViewId());
        pager.setAdapter(new TourPagerAdapter(getSupportFragmentManager()));
        setContentView(pager);
    }

    /** Creates the slide fragment for each page. */
    private static final class TourPagerAdapter extends FragmentPagerAdapter {

        TourPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TourSlide1Fragment();
                case 1:
                    return new TourSlide2Fragment();
                case 2:
                    return new TourSlide3Fragment();
                case 3:
                    return new TourSlide4Fragment();
                default:
                    return new TourSlide5Fragment();
            }
        }

        @Override
        public int getCount() {
            return SLIDES;
        }
    }
}
