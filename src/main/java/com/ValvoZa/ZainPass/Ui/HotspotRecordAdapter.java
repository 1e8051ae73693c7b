/*
 * Feeds the hotspot list rows straight from the shared static HotspotCache.hotspots list, so
 * callers change the cache and then call update to redraw. Each row view is inflated once, and its
 * child views are cached in a HotspotRowHolder set as the view's tag, so recycled rows skip the
 * findViewById lookups. The row layout depends on the activity's isOnline flag. Offline rows wrap
 * name and address over several lines, show an extra city/state/country line and cannot be tapped.
 * Online rows are single-line marquees.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ValvoZa.ZainPass.Hotspot.HotspotCache;
import com.ValvoZa.ZainPass.Hotspot.HotspotRecord;
import com.ValvoZa.ZainPass.Hotspot.HotspotUtils;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.StringUtils;

final class HotspotRecordAdapter extends BaseAdapter {
    final HotspotListActivity activity;
    private LayoutInflater inflater;

    public HotspotRecordAdapter(final HotspotListActivity activity,
            final Context context) {
        this.activity = activity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        // At most 100 rows are reported even if the cache holds more; for example, 250 cached
        // records give 100 rows, and a null cache gives none.
        int number = 0;
        if (HotspotCache.hotspots != null) {
            number = HotspotCache.hotspots.size() <= 100 ? HotspotCache.hotspots
                    .size() : 100;
        }

        return number;
    }

    @Override
    public final Object getItem(int position) {
        // return hotspot site id
        if ((HotspotCache.hotspots == null)
                || HotspotCache.hotspots.size() == 0) {

            return null;
        }

        return HotspotCache.hotspots.get(position).getmID();
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports ID 0; the click listener works from the position, not from this ID.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        HotspotRowHolder holder = null;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder built; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hotspot_row, null);
            holder = new HotspotRowHolder(this);
            holder.icon = (ImageView) convertView.findViewById(R.id.siteIcon);
            holder.ssid = (TextView) convertView.findViewById(R.id.ssid);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.siteName = (TextView) convertView
                    .findViewById(R.id.siteName);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.addressTwo = (TextView) convertView.findViewById(R.id.address_two);
            convertView.setTag(holder);
        } else {
            holder = (HotspotRowHolder) convertView.getTag();
        }

        // Set all data in list view
        if ((HotspotCache.hotspots != null)
                && HotspotCache.hotspots.size() != 0) {
            HotspotRecord record;
            record = HotspotCache.hotspots.get(position);

            String ssidText = String.format(activity.getResources().getString(
                    R.string.network_ssid), record.getmSsid());

            holder.ssid.setText(ssidText);

            // set distance text
            if (record.getmDistance() != -1) {
                holder.distance.setText(HotspotUtils
                        .getDistanceString(record.getmDistance(),
                                activity.isKmUnit));
            } else {
                holder.distance.setText("");
            }

            holder.siteName.setText(record.getmSiteName());
            holder.address.setText(record.getmSiteAddress());
            // Both branches set ellipsize, line count and addressTwo visibility explicitly,
            // because a recycled row may still carry the other mode's settings.
            if (!activity.isOnline) {
                holder.siteName.setEllipsize(null);
                holder.siteName.setMaxLines(2);
                holder.address.setEllipsize(null);
                holder.address.setMaxLines(3);
                String addressTwoText;
                // State is included only when non-empty: city Austin, state TX and country US give
                // "Austin, TX, US", and with no state "Austin, US".
                if (!StringUtils.isNullOrEmpty(record.getmState()))
                    addressTwoText = record.getmCity() + ", " + record.getmState() + ", "
                            + record.getmCountry();
                else
                    addressTwoText = record.getmCity() + ", " + record.getmCountry();
                holder.addressTwo.setVisibility(View.VISIBLE);
                holder.addressTwo.setText(addressTwoText);
            } else {
                holder.siteName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.siteName.setMaxLines(1);
                holder.address.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.address.setMaxLines(1);
                holder.addressTwo.setVisibility(View.GONE);
            }
            holder.icon.setBackgroundResource(record.getmImageResource());
        }

        return convertView;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Returning false while offline makes the list ignore taps, so no detail screen opens from
        // offline rows.
        if (!activity.isOnline)
            return false;

        return true;
    }

    /**
     * Callers run this after changing HotspotCache.hotspots, so the list rereads the count and
     * rebuilds its rows.
     */
    public final void update() {
        notifyDataSetChanged();
    }
}
