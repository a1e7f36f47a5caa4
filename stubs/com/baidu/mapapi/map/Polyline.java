// Stand-in for the map SDK's Polyline overlay: points, width and colour.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
    List<LatLng> points;
    int width;
    int color;

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }
}
