package com.ValvoZa.ZainPass.Ui.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Rising signal bars, the first "level" of them filled.
 */
final class SignalBarsView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;
    private int bars = 4;

    SignalBarsView(Context context) {
        super(context);
    }

    final void setLevel(int level, int bars) {
        this.level = level;
        this.bars = bars;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (32 * density), (int) (24 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) bars;
        for (int i = 0; i < bars; i++) {
            paint.setColor(i < level ? Color.rgb(0x2e, 0x9e, 0x3a) : Color.LTGRAY);
            float top = getHeight() * (bars - 1 - i) / (float) bars;
            canvas.drawRect(i * step + 1, top, (i + 1) * step - 1, getHeight(), paint);
        }
    }
}
