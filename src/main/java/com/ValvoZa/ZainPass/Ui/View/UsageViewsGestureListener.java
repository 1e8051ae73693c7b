/*
 * Turns horizontal flings on a UsageViews into page changes across three pages numbered 0 to 2. It
 * updates the shared currentView field, tells the current view listener, and smooth-scrolls to
 * that page's left edge. Without a listener it leaves the fling unhandled.
 */
package com.ValvoZa.ZainPass.Ui.View;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class UsageViewsGestureListener
      extends GestureDetector.SimpleOnGestureListener {

    final UsageViews usageViews;
    
    UsageViewsGestureListener(UsageViews usageViews) {
        this.usageViews = usageViews;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        
        if (usageViews.currentViewListener == null) {
            return false;
        }
        try {
            int direction = 0;
            // A fling counts only when the finger moved more than 5 pixels and horizontal speed
            // exceeds 300 pixels per second; right-to-left (2) moves to the next page and
            // left-to-right (1) to the previous one.
            if (e1.getX() - e2.getX() > 5.0F && Math.abs(velocityX) > 300F) {
                direction = 2;
            }
            else if (e2.getX() - e1.getX() > 5.0F && Math.abs(velocityX) > 300F) {
                direction = 1;
            }
            if (direction != 0) {
                int viewWidth = usageViews.getMeasuredWidth();
                if (direction == 1) {
                    usageViews.currentView--;
                    if (usageViews.currentView < 0) {
                        usageViews.currentView = 0;
                    }
                } else {
                    usageViews.currentView++;
                    // The clamp keeps the index within 0 to 2, so flinging past the last page
                    // stays on it.
                    if (usageViews.currentView > 2) {
                        usageViews.currentView = 2;
                    }
                }
                usageViews.currentViewListener.setCurrentView(usageViews.currentView);
                // Example: page 2 on a view 480 pixels wide scrolls to x 960.
                int position = usageViews.currentView * viewWidth;
                usageViews.smoothScrollTo(position, 0);
                return true;
            }
        }
        catch (Exception e) {
        }
        // Reached when the fling is too short or too slow, or when the block above threw; the
        // event is then left unhandled.
        return false;
    }

}
