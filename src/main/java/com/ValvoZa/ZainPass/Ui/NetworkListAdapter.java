package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ValvoZa.ZainPass.Ui.View.ConnectedNetworkView;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;
import com.ValvoZa.ZainPass.config.IconCache;

/**
 * Rows of the network list (NetworksActivity.networks): directory icon, SSID, the entity
 * annotation and the signal bars.
 */
final class NetworkListAdapter extends BaseAdapter {

    private final Context context;
    private final NetworksActivity activity;

    NetworkListAdapter(Context context, NetworksActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Redraws the list after NetworksActivity.networks has changed.
     */
    final void update() {
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return NetworksActivity.networks.size();
    }

    @Override
    public final Object getItem(int position) {
        return NetworksActivity.networks.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ConnectedNetworkView row = convertView instanceof ConnectedNetworkView
                ? (ConnectedNetworkView) convertView : new ConnectedNetworkView(context);
        row.setClickable(false);
        WifiNetwork network = (WifiNetwork) NetworksActivity.networks.get(position);
        row.setNetworkName(network.getDisplayName());
        row.setNetworkIcon(IconCache.getInstance().getBitmap(context.getApplicationContext(), network.getDirID()));
        row.setConnectedSince(network.getAnnotation());
        row.setSignalLevel(activity.wlanController.getSignalLevel(network.signalLevel));
        row.setEnabled(!network.showAsDisabled());
        return row;
    }
}
