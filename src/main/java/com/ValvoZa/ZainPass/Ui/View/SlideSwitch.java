package com.ValvoZa.ZainPass.Ui.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a track with a knob. A tap, or a slide past the middle, flips it and tells
 * the listener; touch can be turned off while the state it controls is changing.
 */
public class SlideSwitch extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private OnToggleStateListener listener;
    private boolean state;
    private boolean touchEnabled = true;
    private float downX;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnChangeListener(OnToggleStateListener listener) {
        this.listener = listener;
    }

    public void setEnableTouch(boolean enabled) {
        touchEnabled = enabled;
        invalidate();
    }

    public void setState(boolean on) {
        state = on;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (64 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                boolean newState;
                if (Math.abs(event.getX() - downX) < getWidth() / 4f) {
                    newState = !state;
                } else {
                    newState = event.getX() > getWidth() / 2f;
                }
                if (newState != state) {
                    setState(newState);
                    if (listener != null) {
                        listener.stateChanged(newState);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(!touchEnabled ? Color.LTGRAY : state ? Color.rgb(0x2e, 0x9e, 0x3a) : Color.GRAY);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float cx = state ? w - h / 2 : h / 2;
        canvas.drawCircle(cx, h / 2, h / 2 - 3, paint);
    }
}
