/*
 * Feeds a list of per-application usage records into a list view, one row per record showing the
 * name, a whole-number share of the total and a meter bar. Each getView call inflates a new row,
 * and the row count is fixed when the adapter is built.
 */
package com.ValvoZa.ZainPass.Ui.View;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.usage.AppUsageRecord;

import java.util.ArrayList;

public final class AppUsageAdapter implements ListAdapter {
    
    Activity activity;
    ArrayList items;
    /**
     * Snapshot of the list size taken in the constructor, so later changes to the list do not
     * change what getCount reports.
     */
    int itemCount;
    long totalUsage;
    
    public AppUsageAdapter(ArrayList list, Activity act, long total) {
        items = list;
        activity = act;
        totalUsage = total;
        itemCount = list.size();
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final int getCount() {
        return itemCount;
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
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
        LayoutInflater li = activity.getLayoutInflater();
        View layout = li.inflate(R.layout.usage_activity_item, null);
        TextView textView = (TextView) layout.findViewById(R.id.app_name);
        AppUsageRecord record = (AppUsageRecord) items.get(position);
        textView.setText(record.getName());
        textView = (TextView) layout.findViewById(R.id.app_usage_amount);
        int amt = 0;
        // A total of zero or less leaves the share at 0 and avoids dividing by zero. Usage is
        // multiplied by 100 before the long division, so the result truncates: usage 333 of a
        // total of 1000 gives 33, shown as "33%".
        if (totalUsage > 0) {
            amt = (int) ((record.getUsage() * 100L) / totalUsage);
        }
        textView.setText(String.format("%d%%", amt));
        UsageMeterView meterView = (UsageMeterView) layout.findViewById(R.id.app_usage);
        meterView.setShowAlert(false);
        // Meter is relative to the first (largest) entry
        if (items.size() > 0) {
            // Example: a record with usage 50 against a first record of 200 fills the meter to
            // 0.25.
            meterView.setPercentage((double) record.getUsage() / ((AppUsageRecord) items.get(0)).getUsage(), false);
        }
        else {
            meterView.setPercentage(0.0, false);
        }
        return layout;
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
        return false;
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
    }

}
