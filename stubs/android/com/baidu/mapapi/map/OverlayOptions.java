// Stand-in for the Baidu map SDK's OverlayOptions: builds the Overlay that BaiduMap.addOverlay adds.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay build();
}
