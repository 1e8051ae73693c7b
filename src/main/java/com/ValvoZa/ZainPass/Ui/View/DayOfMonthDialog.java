/*
 * Shows a grid of day cells and reports the cell the user taps. The constructor wires the grid to
 * a DayOfMonthAdapter and to itself as the click listener. A tap clears every visible cell's
 * colour, highlights the tapped one, stores its position, notifies the listener and closes the
 * dialog. setSelectedDay highlights in the same way from code, without notifying or closing.
 */
package com.ValvoZa.ZainPass.Ui.View;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;

public final class DayOfMonthDialog extends Dialog implements AdapterView.OnItemClickListener {
    
    private Context context;
    private OnDaySelectedListener listener;
    private GridView gridView;
    /**
     * Zero-based grid position of the highlighted day, read by the adapter when it builds cells;
     * it starts at 0, so the first cell is highlighted until another day is chosen.
     */
    int selectedDay;
    
    /**
     * Starts at -1; the adapter overwrites it from an inflated cell while it is below zero.
     */
    static int defaultTextColor
            = -1;

    public DayOfMonthDialog(Context context) {
        super(context);
        this.context = context;
        LayoutInflater li = this.getLayoutInflater();
        gridView = (GridView) li.inflate(R.layout.day_of_month_grid_view, null);
        setContentView(gridView);
        gridView.setAdapter(new DayOfMonthAdapter(this));
        gridView.setOnItemClickListener(this);
        setTitle(R.string.select_dom);
    }
    
    private void resetDayColors() {
        // Only existing child views are recoloured; cells built later get their colour from the
        // adapter.
        for (int i = 0; i < gridView.getChildCount(); ++i) {
            TextView tv = (TextView) gridView.getChildAt(i);
            tv.setTextColor(defaultTextColor);
        }
    }
    
    public final String getItemText(int position) {
        // Reads the child view at that index and returns an empty string when no child exists
        // there.
        TextView textView = (TextView) gridView.getChildAt(position);
        String day = "";
        if (textView != null) {
            day = textView.getText().toString();
        }
        return day;
    }

    @Override
    public final void onItemClick(AdapterView adapter, View v, int position, long id) {
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            resetDayColors();
            tv.setTextColor(context.getResources().getColor(R.color.dom_text_highlight_color));
            // Stored before the listener runs and before dismissing, so cells rebuilt later keep
            // the highlight.
            selectedDay = position;
            if (listener != null) {
                listener.onItemSelected(position);
            }
            this.dismiss();
        }
    }
    
    public final void setOnSelectedListener(OnDaySelectedListener listener) {
        this.listener = listener;
    }
    
    public final void setSelectedDay(int day) {
        // Negative days are ignored; a day with no child view still becomes selectedDay, so the
        // adapter highlights it once the cell is built.
        if (day >= 0) {
            resetDayColors();
            TextView tv = (TextView) gridView.getChildAt(day);
            if (tv != null) {
                tv.setTextColor(context.getResources().getColor(R.color.dom_text_highlight_color));
            }
            selectedDay = day;
        }
    }

}
