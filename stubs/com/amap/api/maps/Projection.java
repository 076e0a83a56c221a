// Stand-in for AMap's map SDK: turns coordinates into view pixels and back (Web Mercator around
// the camera target, which sits at the centre of the map view).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    static final double TILE = 256.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static float clampZoom(float zoom) {
        return Math.max(3f, Math.min(20f, zoom));
    }

    static double mercatorX(double lon) {
        return (lon + 180.0) / 360.0;
    }

    static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double longitudeOf(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private double scale() {
        return TILE * Math.pow(2, camera.zoom);
    }

    /**
     * Ignores the camera's tilt and bearing, which the real projection takes into account.
     */
    public Point toScreenLocation(LatLng p) {
        double s = scale();
        double x = (mercatorX(p.longitude) - mercatorX(camera.target.longitude)) * s + width / 2.0;
        double y = (mercatorY(p.latitude) - mercatorY(camera.target.latitude)) * s + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point p) {
        double s = scale();
        double x = mercatorX(camera.target.longitude) + (p.x - width / 2.0) / s;
        double y = mercatorY(camera.target.latitude) + (p.y - height / 2.0) / s;
        return new LatLng(latitudeOf(y), longitudeOf(x));
    }
}
