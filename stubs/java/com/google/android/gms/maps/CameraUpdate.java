// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (a camera move to apply).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move made by CameraUpdateFactory: a new target, a new zoom, or a box to fit. */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The camera after this move; a box is fitted (Web Mercator, 256-pixel tiles) into width x height less padding. */
    CameraPosition apply(CameraPosition from) {
        if (bounds != null) {
            double lonFrac = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double latFrac = (GoogleMap.mercatorY(bounds.northeast.latitude) - GoogleMap.mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            double scale = Math.min((width - 2 * padding) / (256 * lonFrac), (height - 2 * padding) / (256 * latFrac));
            double fit = scale > 0 ? Math.log(scale) / Math.log(2) : GoogleMap.MIN_ZOOM;
            float z = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, fit));
            return new CameraPosition(bounds.getCenter(), z, from.tilt, from.bearing);
        }
        return new CameraPosition(target != null ? target : from.target, Float.isNaN(zoom) ? from.zoom : zoom, from.tilt, from.bearing);
    }
}
