// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (a marker on the map).
package com.google.android.gms.maps.model;

/** A marker added to a GoogleMap, holding what its MarkerOptions set. */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    final BitmapDescriptor icon;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
