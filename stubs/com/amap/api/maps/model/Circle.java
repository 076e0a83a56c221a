// Stand-in for AMap's map SDK: a circle kept by its map.
package com.amap.api.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
}
