// Stand-in for Baidu's MapStatusUpdate (opaque to the app).
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    MapStatusUpdate() {
    }
}
