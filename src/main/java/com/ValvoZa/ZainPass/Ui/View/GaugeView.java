package com.ValvoZa.ZainPass.Ui.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Speed-test dial: a 270-degree arc scaled logarithmically from 0 to 100 Mbps, with a needle that
 * moves step by step toward the target rate (in Kbps). Without focus the dial is drawn greyed.
 */
public class GaugeView extends View {

    private static final double MAX_KBPS = 100000.0;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private boolean focus;
    private float angle;
    private float targetAngle;

    public GaugeView(Context context) {
        this(context, null);
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
        invalidate();
    }

    public void setTargetDataRate(double kbps) {
        double fraction = kbps <= 0 ? 0 : Math.log10(1 + kbps) / Math.log10(1 + MAX_KBPS);
        targetAngle = (float) (SWEEP * Math.min(1.0, fraction));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - stroke;
        arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(arc, START_ANGLE, SWEEP, false, paint);
        paint.setColor(focus ? Color.rgb(0x1e, 0x6f, 0xd0) : Color.GRAY);
        canvas.drawArc(arc, START_ANGLE, angle, false, paint);
        double rad = Math.toRadians(START_ANGLE + angle);
        paint.setStrokeWidth(stroke / 2);
        paint.setColor(focus ? Color.DKGRAY : Color.GRAY);
        canvas.drawLine(cx, cy, cx + (float) (Math.cos(rad) * radius * 0.8),
                cy + (float) (Math.sin(rad) * radius * 0.8), paint);
        // Moves a tenth of the way each frame until the needle reaches the target.
        if (Math.abs(targetAngle - angle) > 0.5f) {
            angle += (targetAngle - angle) / 10f;
            postInvalidateDelayed(16);
        } else {
            angle = targetAngle;
        }
    }
}
