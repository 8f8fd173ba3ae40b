package com.bellelin.coral.util;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class LocationUtils {
    /**
     * π * 3000 / 180
     */
    private static final double WAVE_FACTOR = 52.35987755982988;

    /**
     * 转换床百度坐标
     *
     * @param srcLatLng
     * @return
     */
    public static LatLng getBaiduCoordinate(LatLng srcLatLng) {
        // A new converter is built on each call, and input is treated as COMMON coordinates.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(srcLatLng);
        return converter.convert();// 转换坐标
    }

    /**
     * 转换床百度坐标
     *
     * @param lat
     * @param lon
     * @return
     */
    public static LatLng getBaiduCoordinate(double lat, double lon) {
        LatLng srcLatLng = new LatLng(lat, lon);

        return getBaiduCoordinate(srcLatLng);
    }

    /**
     * A malformed or null string throws before any conversion.
     */
    public static LatLng getBaiduCoordinate(String lat, String lon) {
        LatLng srcLatLng = new LatLng(Double.parseDouble(lat),
                Double.parseDouble(lon));

        return getBaiduCoordinate(srcLatLng);
    }

    /**
     * 加密
     *
     * @param gg_lat
     * @param gg_lon
     * @return
     */
    public static LatLng encrypt(double gg_lat, double gg_lon) {
        // Longitude is used as x and latitude as y. The polar radius and angle get small
        // sinusoidal nudges, then fixed offsets are added.
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y
                * WAVE_FACTOR);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * WAVE_FACTOR);
        double bd_lat = z * Math.sin(theta) + 0.006;
        double bd_lon = z * Math.cos(theta) + 0.0065;

        return new LatLng(bd_lat, bd_lon);

    }

    /**
     * 解密
     *
     * @param bd_lat
     * @param bd_lon
     * @return
     */
    public static LatLng decrypt(double bd_lat, double bd_lon) {

        // This approximates the inverse by applying the forward conversion and reflecting the
        // shift. If the conversion moved (30.0, 120.0) to (30.006, 120.0065), the result is
        // (29.994, 119.9935).
        LatLng baiduCoordinate = getBaiduCoordinate(bd_lat, bd_lon);

        return new LatLng(bd_lat * 2 - baiduCoordinate.latitude,
                bd_lon * 2 - baiduCoordinate.longitude);

    }

    /**
     * 解密
     *
     * @param bd_lat
     * @param bd_lon
     * @return
     */
    public static LatLng decrypt(String bd_lat, String bd_lon) {

        return decrypt(Double.parseDouble(bd_lat), Double.parseDouble(bd_lon));
    }

    /**
     * 解密
     *
     * @param bLatLng
     * @return
     */

    public static LatLng decrypt(LatLng bLatLng) {

        return decrypt(bLatLng.latitude, bLatLng.longitude);

    }

    public static boolean isOpen(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // True if either the GPS or the network provider is enabled.
        return gps || network;
    }

    private LocationUtils() {
    }

}
