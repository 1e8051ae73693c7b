/*
 * Array adapter for the offline city list that reuses the platform's one-line row layout but
 * recolours each row's text with a colour read from the owning handler's activity resources.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;

final class CityListAdapter extends ArrayAdapter<String> {
    final HotspotListHandler handler;

    CityListAdapter(final HotspotListHandler theHandler, final Context context, final String[] values) {
        super(context, android.R.layout.simple_list_item_1, values);
        this.handler = theHandler;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The base layout, simple_list_item_1, has a TextView as its root, so the cast below
        // holds; recolouring on every call also covers recycled rows.
        View view = super.getView(position, convertView, parent);

        TextView textView = ((TextView) view);

        textView.setTextColor(handler.activity.getResources().getColor(
                R.color.hsf_dark_txt_color));

        return view;
    }
}
