// Stand-in for the map SDK's TextOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
    private String text;
    private LatLng position;
    private int bgColor, fontColor, fontSize;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions bgColor(int color) {
        bgColor = color;
        return this;
    }

    public TextOptions fontColor(int color) {
        fontColor = color;
        return this;
    }

    public TextOptions fontSize(int size) {
        fontSize = size;
        return this;
    }

    /**
     * This accepts null or empty text and a null position, while the SDK throws for these.
     */
    @Override
    Overlay create() {
        Text t = new Text();
        t.text = text;
        t.position = position;
        t.bgColor = bgColor;
        t.fontColor = fontColor;
        t.fontSize = fontSize;
        return t;
    }
}
