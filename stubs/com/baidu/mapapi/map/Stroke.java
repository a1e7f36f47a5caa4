// Stand-in for the map SDK's Stroke: an outline width and colour.
package com.baidu.mapapi.map;

public class Stroke {
    final int width;
    final int color;

    public Stroke(int width, int color) {
        this.width = width;
        this.color = color;
    }
}
