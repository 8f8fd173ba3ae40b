// Stand-in for Baidu's CoordinateConverter: COMMON (GCJ-02) to BD-09 by the standard formula.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { COMMON }

    private static final double WAVE = Math.PI * 3000.0 / 180.0;
    private LatLng mSource;

    /**
     * The type is ignored, whereas Baidu converts from whichever source type is set.
     */
    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng source) {
        mSource = source;
        return this;
    }

    public LatLng convert() {
        double x = mSource.longitude, y = mSource.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * WAVE);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * WAVE);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
