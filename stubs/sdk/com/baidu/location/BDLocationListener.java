// Stand-in for Baidu's location listener (single-method form of the old SDK).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
