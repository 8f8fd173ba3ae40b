// Stand-in for Baidu's PoiInfo: one place of a search result.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Only four fields, whereas Baidu's PoiInfo also has uid, city and more.
 */
public class PoiInfo {
    public String name;
    public String address;
    public String phoneNum;
    public LatLng location;
}
