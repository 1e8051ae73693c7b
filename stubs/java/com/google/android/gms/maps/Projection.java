// Stand-in for Google Maps' com.google.android.gms.maps.Projection (screen <-> map geometry).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/** The geometry of the map as it stands; here only its visible region. */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
