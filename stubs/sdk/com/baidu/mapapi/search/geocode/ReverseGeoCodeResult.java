// Stand-in for Baidu's ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    String address;

    /**
     * Gives null here, as nothing sets address, whereas Baidu returns the point's address.
     */
    public String getAddress() {
        return address;
    }
}
