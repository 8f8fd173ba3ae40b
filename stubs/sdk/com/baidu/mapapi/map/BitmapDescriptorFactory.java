// Stand-in for Baidu's BitmapDescriptorFactory.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    /**
     * resId is ignored here, unlike Baidu's factory, which loads that image resource.
     */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }
}
