// Stand-in for the map SDK's MapView (a renderer): a plain view that holds its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    final BaiduMapOptions options;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        this.options = options;
        setBackgroundColor(0xFFF5F3F0);
    }

    public BaiduMap getMap() {
        return map;
    }
}
