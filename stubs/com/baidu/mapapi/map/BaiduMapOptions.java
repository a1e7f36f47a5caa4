// Stand-in for the map SDK's BaiduMapOptions: keeps the control settings.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    boolean zoomControls = true, zoomGestures = true;

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
        return this;
    }

    public BaiduMapOptions zoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
        return this;
    }
}
