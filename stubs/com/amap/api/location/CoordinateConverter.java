// Stand-in for AMap's location SDK: converts a Baidu (BD-09) coordinate to AMap's (GCJ-02)
// with the usual offset formula.
package com.amap.api.location;

import android.content.Context;

public class CoordinateConverter {

    /**
     * Only BAIDU exists here; the real enum also offers GPS and other sources.
     */
    public enum CoordType { BAIDU }

    private CoordType from;
    private DPoint source;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        this.from = type;
        return this;
    }

    public CoordinateConverter coord(DPoint point) {
        this.source = point;
        return this;
    }

    public DPoint convert() {
        if (source == null) {
            return null;
        }
        if (from != CoordType.BAIDU) {
            return new DPoint(source.getLatitude(), source.getLongitude());
        }
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = source.getLongitude() - 0.0065;
        double y = source.getLatitude() - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        return new DPoint(z * Math.sin(theta), z * Math.cos(theta));
    }
}
