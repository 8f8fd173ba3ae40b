// Stand-in for Baidu's OverlayOptions.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
