// Stand-in for Baidu's BDLocation: a fix read from "latitude,longitude,city name,city code"
// (system property coral.location), taken as bd09ll. The address is the city name.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(String spec) {
        String[] parts = spec.split(",");
        latitude = Double.parseDouble(parts[0].trim());
        longitude = Double.parseDouble(parts[1].trim());
        city = parts[2].trim();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return city;
    }
}
