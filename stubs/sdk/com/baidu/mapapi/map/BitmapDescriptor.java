// Stand-in for Baidu's BitmapDescriptor (opaque to the app).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
