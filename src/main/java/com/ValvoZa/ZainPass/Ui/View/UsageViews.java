package com.ValvoZa.ZainPass.Ui.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal pager of the usage pages: each page is as wide as the view, and a fling or a
 * released drag settles on one page and reports its index to the listener.
 */
public class UsageViews extends HorizontalScrollView {

    /** Told the index of the page now shown. */
    public interface CurrentViewListener {
        void setCurrentView(int index);
    }

    CurrentViewListener currentViewListener;
    GestureDetector gestureDetector;
    int currentView;
    private final LinearLayout pages;

    public UsageViews(Context context) {
        this(context, null);
    }

    public UsageViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.HORIZONTAL);
        addView(pages, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(context, new UsageViewsGestureListener(this));
        setOnTouchListener(new UsageViewsTouchListener(this));
    }

    public void addPage(View page) {
        pages.addView(page, new LinearLayout.LayoutParams(getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setCurrentViewListener(CurrentViewListener listener) {
        currentViewListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).getLayoutParams().width = w;
        }
        pages.requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(currentView * getWidth(), 0);
            }
        });
    }
}
