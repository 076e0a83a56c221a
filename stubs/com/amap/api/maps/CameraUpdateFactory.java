// Stand-in for AMap's map SDK: makes camera changes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Offers only two updates; the real factory also has zoomIn, zoomTo, changeLatLng,
 * newCameraPosition and more.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, Projection.clampZoom(zoom), current.tilt, current.bearing);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double x1 = Projection.mercatorX(bounds.southwest.longitude);
                double x2 = Projection.mercatorX(bounds.northeast.longitude);
                double y1 = Projection.mercatorY(bounds.northeast.latitude);
                double y2 = Projection.mercatorY(bounds.southwest.latitude);
                LatLng centre = new LatLng(Projection.latitudeOf((y1 + y2) / 2), Projection.longitudeOf((x1 + x2) / 2));
                double w = Math.max(1, width - 2 * padding);
                double h = Math.max(1, height - 2 * padding);
                double spanX = Math.max(x2 - x1, 1e-12);
                double spanY = Math.max(y2 - y1, 1e-12);
                double zoom = Math.log(Math.min(w / (spanX * Projection.TILE), h / (spanY * Projection.TILE))) / Math.log(2);
                return new CameraPosition(centre, Projection.clampZoom((float) zoom), current.tilt, current.bearing);
            }
        };
    }
}
