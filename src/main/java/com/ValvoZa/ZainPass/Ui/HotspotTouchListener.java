package com.ValvoZa.ZainPass.Ui;

import android.view.MotionEvent;
import android.view.View;

final class HotspotTouchListener implements View.OnTouchListener {
    final HotspotDetailActivity activity;

     HotspotTouchListener(HotspotDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Stops parents such as scroll views from taking the swipe away from the photo pager.
     */
    public final boolean onTouch(View view, MotionEvent event) {
        // When the user slides, disallow the parents to intercept the event.
        activity.photoPager.getParent().requestDisallowInterceptTouchEvent(true);
        // Return false for the onTouchListener will still get the onClickListener callback.
        return false;
    }
}
