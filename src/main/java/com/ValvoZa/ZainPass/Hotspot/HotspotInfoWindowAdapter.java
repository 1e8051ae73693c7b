package com.ValvoZa.ZainPass.Hotspot;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Map;

/**
 * Info window of a hotspot marker: the hotspot's name, SSID and address inside the map's default
 * window frame. The marker snippet holds the record ID, the key of the given map.
 */
public final class HotspotInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
{
    private final LayoutInflater inflater;
    private final Map hotspotsById;

    public HotspotInfoWindowAdapter(LayoutInflater inflater, Map hotspotsById)
    {
        this.inflater = inflater;
        this.hotspotsById = hotspotsById;
    }

    @Override
    public final View getInfoWindow(Marker marker)
    {
        return null;
    }

    @Override
    public final View getInfoContents(Marker marker)
    {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        addLine(layout, marker.getTitle());
        HotspotRecord record = (HotspotRecord) hotspotsById.get(marker.getSnippet());
        if (record != null)
        {
            addLine(layout, record.getmSsid());
            addLine(layout, record.getmSiteAddress());
        }
        return layout;
    }

    private void addLine(LinearLayout layout, String text)
    {
        if (text != null && text.length() > 0)
        {
            TextView view = new TextView(inflater.getContext());
            view.setText(text);
            layout.addView(view);
        }
    }
}
