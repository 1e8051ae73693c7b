package com.ValvoZa.ZainPass.Ui.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Usage bar graph. It holds several sample sets, each with rows of values (Wi-Fi, then mobile)
 * drawn as grouped bars; tapping the graph or its title shows the next set.
 */
public class UsageGraphView extends LinearLayout {

    private static final int[] ROW_COLORS = {Color.rgb(0x1e, 0x6f, 0xd0), Color.rgb(0xe0, 0x8a, 0x00)};
    private final TextView titleText;
    private final Bars bars;
    private double[][][] sets = new double[0][][];
    private IndexedTextProvider titles;
    private int current;

    public UsageGraphView(Context context) {
        this(context, null);
    }

    public UsageGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setOnClickListener(new UsageGraphTapListener(this));
        addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bars = new Bars(context);
        bars.setOnClickListener(new UsageGraphClickListener(this));
        addView(bars, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * The sample sets to show, and the titles of each set by index.
     */
    public void setData(double[][][] sets, IndexedTextProvider titles) {
        this.sets = sets != null ? sets : new double[0][][];
        this.titles = titles;
        if (current >= this.sets.length) {
            current = 0;
        }
        refresh();
    }

    final void onGraphClicked(View view) {
        if (sets.length > 0) {
            current = (current + 1) % sets.length;
            refresh();
        }
    }

    private void refresh() {
        titleText.setText(titles != null && sets.length > 0 ? titles.getText(current) : "");
        bars.invalidate();
    }

    /** Draws the grouped bars of the current set, scaled to its largest value. */
    private final class Bars extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bars(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (sets.length == 0 || sets[current] == null || sets[current].length == 0) {
                return;
            }
            double[][] rows = sets[current];
            int count = rows[0].length;
            double max = 0;
            for (double[] row : rows) {
                for (double value : row) {
                    max = Math.max(max, value);
                }
            }
            float group = getWidth() / (float) Math.max(1, count);
            float bar = group * 0.8f / rows.length;
            for (int r = 0; r < rows.length; r++) {
                paint.setColor(ROW_COLORS[r % ROW_COLORS.length]);
                for (int i = 0; i < rows[r].length && i < count; i++) {
                    float height = max > 0 ? (float) (rows[r][i] / max) * getHeight() : 0;
                    float left = i * group + group * 0.1f + r * bar;
                    canvas.drawRect(left, getHeight() - height, left + bar, getHeight(), paint);
                }
            }
        }
    }
}
