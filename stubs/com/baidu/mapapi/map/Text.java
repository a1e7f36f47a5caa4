// Stand-in for the map SDK's Text overlay: a label at a position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Text extends Overlay {
    String text;
    LatLng position;
    int bgColor;
    int fontColor;
    int fontSize;

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public void setFontColor(int color) {
        fontColor = color;
    }

    public void setFontSize(int size) {
        fontSize = size;
    }
}
