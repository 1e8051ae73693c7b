/*
 * Turns a list of recent connection records into list rows, each showing a cached icon, the
 * network SSID and a timestamp. Every getView call inflates a new row, looks the icon up in the
 * shared IconCache and fills the two text fields from the record; rows report themselves as
 * disabled.
 */
package com.ValvoZa.ZainPass.Ui.View;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.config.RecentConnection;
import com.ValvoZa.ZainPass.config.IconCache;

import java.util.ArrayList;

public final class ConnectionListAdapter implements ListAdapter {

    /**
     * Supplies the layout inflater for rows and, through its application context, the context
     * passed to the icon cache.
     */
    Activity activity;
    ArrayList connections;
    
    public ConnectionListAdapter(ArrayList list, Activity act) {
        connections = list;
        activity = act;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final int getCount() {
        // The count is read from the list on each call, so records added or removed later appear
        // the next time the list view asks.
        return connections.size();
    }

    @Override
    public final Object getItem(int position) {
        return connections.get(position);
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
        RecentConnection record = (RecentConnection) connections.get(position);
        LayoutInflater li = activity.getLayoutInflater();
        View layout = li.inflate(R.layout.usage_connection_item, null);
        ImageView iconView = (ImageView) layout.findViewById(R.id.connection_icon);
        IconCache cache = IconCache.getInstance();
        // The cache is reached through its getInstance singleton and given the application context
        // together with the record's getDirId value; the returned bitmap is set on the row as is.
        Bitmap icon = cache.getBitmap(activity.getApplicationContext(), record.getDirId());
        iconView.setImageBitmap(icon);
        TextView textView = (TextView) layout.findViewById(R.id.connection_ssid);
        textView.setText(record.getSsid());
        // Defaults to an empty string, so the timestamp field shows nothing unless the check below
        // copies the record's timestamp.
        String date = "";
        if (connections.size() > 0 || position != 0) {
            date = record.getTimeStamp();
        }
        textView = (TextView) layout.findViewById(R.id.connection_timestamp);
        textView.setText(date);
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
