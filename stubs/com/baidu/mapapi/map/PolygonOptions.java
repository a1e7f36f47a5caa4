// Stand-in for the map SDK's PolygonOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolygonOptions extends OverlayOptions {
    private List<LatLng> points;
    private Stroke stroke;
    private int fillColor;

    public PolygonOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    /**
     * This accepts null or fewer than three points, while the SDK throws for both.
     */
    @Override
    Overlay create() {
        Polygon p = new Polygon();
        p.points = points;
        p.stroke = stroke;
        p.fillColor = fillColor;
        return p;
    }
}
