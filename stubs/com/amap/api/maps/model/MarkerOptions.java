// Stand-in for AMap's map SDK: what a new marker looks like and where it stands.
package com.amap.api.maps.model;

import java.util.ArrayList;

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    /**
     * Anchor, draggable and period are kept but never read by this stub's Marker, so unlike in
     * AMap they have no effect.
     */
    float anchorU = 0.5f, anchorV = 1.0f;
    final ArrayList<BitmapDescriptor> icons = new ArrayList<>();
    boolean draggable;
    int period = 20;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
    public MarkerOptions anchor(float u, float v) { this.anchorU = u; this.anchorV = v; return this; }
    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
    public MarkerOptions period(int period) { this.period = period; return this; }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icons.clear();
        if (icon != null) {
            icons.add(icon);
        }
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> list) {
        icons.clear();
        if (list != null) {
            icons.addAll(list);
        }
        return this;
    }
}
