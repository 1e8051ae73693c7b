/*
 * Routes touches on the usage views through the shared gesture detector so that flings are handled
 * first. Otherwise it snaps the scroll position to the nearest page when the finger lifts or the
 * gesture is cancelled.
 */
package com.ValvoZa.ZainPass.Ui.View;

import android.view.MotionEvent;
import android.view.View;

final class UsageViewsTouchListener implements View.OnTouchListener {

    final UsageViews usageViews;
    
    UsageViewsTouchListener(UsageViews usageViews) {
        this.usageViews = usageViews;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (usageViews.currentViewListener == null) {
            return false;
        }
        if (usageViews.gestureDetector.onTouchEvent(event)) {
            return true;
        }
        // Only snap on ACTION_UP (1) or ACTION_CANCEL (3)
        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
            return false;
        }
        int scrollX = usageViews.getScrollX();
        int viewWidth = v.getMeasuredWidth();
        // Adding half a width before integer division rounds to the nearest page: scrollX 700 with
        // width 480 gives (700 + 240) / 480 = 1, so the view snaps to x 480.
        usageViews.currentView = (scrollX + viewWidth / 2) / viewWidth;
        usageViews.currentViewListener.setCurrentView(usageViews.currentView);
        int currentView = usageViews.currentView * viewWidth;
        usageViews.smoothScrollTo(currentView, 0);
        return true;
    }

}
