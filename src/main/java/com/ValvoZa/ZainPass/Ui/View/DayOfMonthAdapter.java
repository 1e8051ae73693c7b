/*
 * Supplies the 28 day cells for the day-of-month dialog's grid, labelling each cell one higher
 * than its position and giving the dialog's selected cell the highlight colour. It also stores the
 * default cell text colour in a static on the dialog, which the dialog later uses to clear
 * highlights.
 */
package com.ValvoZa.ZainPass.Ui.View;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;

final class DayOfMonthAdapter implements ListAdapter {

    final DayOfMonthDialog dialog;
    
    DayOfMonthAdapter(DayOfMonthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final int getCount() {
        // Fixed at 28 cells, so positions run from 0 to 27 and labels from 1 to 28.
        return 28;
    }

    @Override
    public final Object getItem(int position) {
        // The item is simply the zero-based position, boxed.
        return new Integer(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        LayoutInflater li = dialog.getLayoutInflater();
        TextView tv = (TextView) li.inflate(R.layout.day_of_month_item, null);
        // An inflated cell supplies the colour the dialog restores in resetDayColors, but only
        // while the stored value is still below zero.
        if (DayOfMonthDialog.defaultTextColor < 0) {
            DayOfMonthDialog.defaultTextColor = tv.getCurrentTextColor();
        }
        // The dialog stores the zero-based grid position, so it is compared with the position.
        if (position == dialog.selectedDay) {
            tv.setTextColor(dialog.getContext().getResources().getColor(R.color.dom_text_highlight_color));
        }
        // Position 4 becomes the label "5".
        tv.setText("" + (position + 1));
        return tv;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
    }
    
}
