// Stand-in for Baidu's BaiduMap: the renderer is absent, so status changes and overlays draw nothing.
package com.baidu.mapapi.map;

public class BaiduMap {
    BaiduMap() {
    }

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void addOverlay(OverlayOptions options) {
    }
}
