// Stand-in for Baidu's GeoCoder. The app only sets a listener and never asks for a (reverse)
// geocode, so nothing is ever answered.
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    /**
     * The listener is dropped here, whereas Baidu's GeoCoder keeps it to deliver its results.
     */
    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
    }
}
