// Stand-in for AMap's map SDK: the map's on-screen controls.
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;
    private int logoBottomMargin;

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
    public void setZoomControlsEnabled(boolean enabled) { this.zoomControlsEnabled = enabled; }
    public void setLogoBottomMargin(int margin) { this.logoBottomMargin = margin; }
}
