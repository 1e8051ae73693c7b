package com.ValvoZa.ZainPass.Ui.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin horizontal progress bar (0 to 100) with an indicator drawable riding at the current
 * position.
 */
public class ProgressBarEx extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable indicator;
    private int progress;

    public ProgressBarEx(Context context) {
        this(context, null);
    }

    public ProgressBarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * The drawable keeps the bounds it was given; only its left edge is moved along the bar.
     */
    public void setProgressIndicator(Drawable indicator) {
        this.indicator = indicator;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float filled = getWidth() * progress / 100f;
        paint.setStrokeWidth(Math.max(4f, getHeight() / 6f));
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, cy, getWidth(), cy, paint);
        paint.setColor(Color.rgb(0x1e, 0x6f, 0xd0));
        canvas.drawLine(0, cy, filled, cy, paint);
        if (indicator != null) {
            int w = indicator.getBounds().width();
            int h = indicator.getBounds().height();
            int left = (int) Math.max(0, Math.min(getWidth() - w, filled - w / 2f));
            int top = (int) (cy - h / 2f);
            indicator.setBounds(left, top, left + w, top + h);
            indicator.draw(canvas);
        }
    }
}
