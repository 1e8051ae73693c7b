package com.ValvoZa.ZainPass.Ui.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal meter filled to a fraction (0.0 to 1.0); drawn red when it shows an alert.
 */
public class UsageMeterView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showAlert;
    private double fraction;
    private double shown;

    public UsageMeterView(Context context) {
        this(context, null);
    }

    public UsageMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowAlert(boolean showAlert) {
        this.showAlert = showAlert;
        invalidate();
    }

    /**
     * With animate the fill grows from empty to the new fraction.
     */
    public void setPercentage(double fraction, boolean animate) {
        this.fraction = Double.isNaN(fraction) ? 0 : Math.max(0, Math.min(1, fraction));
        shown = animate ? 0 : this.fraction;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (8 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(showAlert ? Color.RED : Color.rgb(0x1e, 0x6f, 0xd0));
        canvas.drawRect(0, 0, (float) (getWidth() * shown), getHeight(), paint);
        if (shown < fraction) {
            shown = Math.min(fraction, shown + 0.05);
            postInvalidateDelayed(16);
        }
    }
}
