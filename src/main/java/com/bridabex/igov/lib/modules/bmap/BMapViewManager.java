/*
 * Exposes the map view to React Native as BMapView. Props set the center and the overlay list,
 * commands recenter the map or capture it, and two direct events are registered for status changes
 * and captures. Each created view gets its own id-to-overlay map in a weak map, so an entry goes
 * away once its view is unreachable. setOverlays first points the shared overlayMap field at the
 * updated view's map; the draw helpers then add new overlays or change existing ones in it, and
 * finally every tracked id absent from the new list is removed from the map. The helpers rely on
 * that field being set first, and a custom shadow node passes each view's laid-out width and
 * height on to the UI side.
 */
package com.bridabex.igov.lib.modules.bmap;

import android.support.annotation.Nullable;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.bridabex.igov.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Manages map views and keeps the overlays added to each view's map in overlayMaps, keyed by their
 * JS id, so later prop updates can change or remove them.
 */
public class BMapViewManager extends SimpleViewManager<BMapView> {

    /**
     * Holds the last view created; each createViewInstance call overwrites it.
     */
    private BMapView view;
    /**
     * Points at the overlay map of the view currently being updated; setOverlays reassigns it
     * before any draw helper reads it.
     */
    private Map<String, Overlay> overlayMap = new HashMap<>();
    /**
     * Keyed by view, so overlay ids from two map views on screen never mix; a view missing from
     * here would make setOverlays fail.
     */
    private final Map<BMapView, Map<String, Overlay>> overlayMaps = new WeakHashMap<>();

    /**
     * These ids are what JavaScript sends through getCommandsMap, and receiveCommand switches on
     * the same values.
     */
    public static final int COMMAND_SET_CENTER = 100;
    public static final int COMMAND_CAPTURE = 101;

    @Override
    public String getName() {
        return "BMapView";
    }

    @Override
    protected BMapView createViewInstance(ThemedReactContext reactContext) {
        BMapView view = new BMapView(reactContext);
        // Each view tracks its own overlay ids; setOverlays works on the map of the view it updates.
        this.overlayMaps.put(view, new HashMap<>());
        this.view = view;
        return view;
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each native event name is mapped to the prop name the JavaScript component uses as its
        // handler.
        return MapBuilder.of(
                "topMapStatusChanged",
                MapBuilder.of("registrationName", "onMapStatusChanged"),
                "capture",
                MapBuilder.of("registrationName", "onCapture")
        );
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new BaiduMapShadowNode();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "setCenter", COMMAND_SET_CENTER,
                "capture", COMMAND_CAPTURE);
    }

    @Override
    public void receiveCommand(final BMapView root,
                               int commandId,
                               @Nullable ReadableArray args) {
        // The args layout depends on the command: setCenter expects a map at index 0 and capture
        // expects a file path string at index 0. Unknown ids do nothing.
        switch (commandId) {
            case COMMAND_SET_CENTER:
                // The map has the same shape as the center prop, with lat, lng and an optional
                // zoom.
                setCenter(root, args.getMap(0));
                break;
            case COMMAND_CAPTURE:
                // The result arrives later as a capture event carrying this path.
                root.createViewBitmap(args.getString(0));
                break;
        }
    }

    @ReactProp(name = "center", defaultDouble = 0.0)
    public void setCenter(BMapView view, @Nullable ReadableMap m) {
        // Both lat and lng must be present, or the call is ignored; a missing zoom is passed as
        // null, which keeps the current zoom.
        if (m != null && m.hasKey("lat") && m.hasKey("lng")) {
            view.setCenter(m.getDouble("lat"), m.getDouble("lng"),
                    m.hasKey("zoom") ? (float) m.getDouble("zoom") : null);
        }
    }

    @ReactProp(name = "overlays")
    public void setOverlays(BMapView view, @Nullable ReadableArray overlays) {
        // Must come first, because every draw helper below reads and writes overlayMap.
        this.overlayMap = this.overlayMaps.get(view);
        List<String> ids = new ArrayList<>();
        ReadableMap map;
        // A null list leaves ids empty, so the cleanup below removes every overlay tracked for
        // this view.
        if (overlays != null) {
            for (int i = 0; i < overlays.size(); i++) {
                map = overlays.getMap(i);
                // The id is recorded before the type is checked, so an entry with an unknown type,
                // or one a helper skips for missing fields, still keeps an existing overlay with
                // that id.
                ids.add(map.getString("id"));
                // overlay type: 0 marker, 2 polyline, 5 polygon, 6 text
                switch (map.getInt("type")) {
                    case 0:
                        drawMarker(view.getMapView().getMap(), map);
                        break;
                    case 5:
                        drawPolygon(view.getMapView().getMap(), map);
                        break;
                    case 2:
                        drawPolyline(view.getMapView().getMap(), map);
                        break;
                    case 6:
                        drawText(view.getMapView().getMap(), map);
                        break;
                }
            }
        }
        // The keys are copied first because removing entries while iterating the HashMap's own
        // keySet would throw ConcurrentModificationException.
        List<String> keys = new ArrayList<>();
        for (String key : this.overlayMap.keySet()) {
            keys.add(key);
        }
        // For example, with tracked ids a and b and a new list holding a and c, a is updated, c is
        // added and b is taken off the map and forgotten.
        for (String key : keys) {
            if (!ids.contains(key)) {
                this.overlayMap.get(key).remove();
                this.overlayMap.remove(key);
            }
        }
    }

    /**
     * Markers always use the same bundled drawable; only the position comes from the entry.
     */
    private void drawMarker(BaiduMap baiduMap, ReadableMap map) {
        String id = map.getString("id");
        LatLng pt = new LatLng(map.getDouble("lat"), map.getDouble("lng"));
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_marka);
        OverlayOptions option = new MarkerOptions()
                .position(pt)
                .icon(bitmap);
        // An existing id is updated in place; if that id holds a different overlay kind, nothing
        // changes and it is not replaced.
        if (overlayMap.containsKey(id)) {
            if (overlayMap.get(id) instanceof Marker) {
                Marker marker = (Marker) overlayMap.get(id);
                marker.setIcon(bitmap);
                marker.setPosition(pt);
            }
        } else {
            overlayMap.put(id, baiduMap.addOverlay(option));
        }
    }

    private void drawPolygon(BaiduMap baiduMap, ReadableMap map) {
        // If any required field is missing or there are no points, the entry is skipped and an
        // existing polygon with this id stays as it was.
        if (!map.hasKey("id")
                || !map.hasKey("stroke")
                || map.getMap("stroke") == null
                || !map.hasKey("fillColor")
                || !map.getMap("stroke").hasKey("width")
                || !map.getMap("stroke").hasKey("color")
                || !map.hasKey("points")
                || map.getArray("points").size() == 0) {
            return;
        }

        String id = map.getString("id");

        List<LatLng> pts = new ArrayList<>();
        ReadableArray points = map.getArray("points");
        ReadableMap pmap;
        for (int i = 0; i < points.size(); i++) {
            pmap = points.getMap(i);
            pts.add(new LatLng(pmap.getDouble("lat"), pmap.getDouble("lng")));
        }
        // Updates change the points, fill color and stroke together, the same fields used at
        // creation.
        if (overlayMap.containsKey(id)) {
            if (this.overlayMap.get(id) instanceof Polygon) {
                Polygon polygon = (Polygon) this.overlayMap.get(id);
                polygon.setPoints(pts);
                polygon.setFillColor(map.getInt("fillColor"));
                polygon.setStroke(new Stroke(
                        map.getMap("stroke").getInt("width"),
                        map.getMap("stroke").getInt("color")
                ));
            }
        } else {
            // Stroke width and color and the fill color are passed as plain ints.
            OverlayOptions polygonOption = new PolygonOptions()
                    .points(pts)
                    .stroke(new Stroke(
                            map.getMap("stroke").getInt("width"),
                            map.getMap("stroke").getInt("color")
                    ))
                    .fillColor(map.getInt("fillColor"));
            overlayMap.put(id, baiduMap.addOverlay(polygonOption));
        }
    }

    private void drawPolyline(BaiduMap baiduMap, ReadableMap map) {
        // Only an id and at least one point are required here; width and color are optional.
        if (!map.hasKey("id")
                || !map.hasKey("points")
                || map.getArray("points").size() == 0) {
            return;
        }

        String id = map.getString("id");

        List<LatLng> pts = new ArrayList<>();
        ReadableArray points = map.getArray("points");
        ReadableMap pmap;
        for (int i = 0; i < points.size(); i++) {
            pmap = points.getMap(i);
            pts.add(new LatLng(pmap.getDouble("lat"), pmap.getDouble("lng")));
        }

        // On update only the points change; width and color are applied only when the line is
        // first created.
        if (overlayMap.containsKey(id)) {
            if (this.overlayMap.get(id) instanceof Polyline) {
                Polyline polyline = (Polyline) this.overlayMap.get(id);
                polyline.setPoints(pts);
            }
        } else {
            PolylineOptions polylineOption = new PolylineOptions()
                    .width(map.hasKey("width") ? map.getInt("width") : 15)
                    .points(pts);
            // Without a color, the options keep their default color.
            if (map.hasKey("color")) {
                polylineOption = polylineOption.color(map.getInt("color"));
            }
            overlayMap.put(id, baiduMap.addOverlay(polylineOption));
        }
    }

    private void drawText(BaiduMap baiduMap, ReadableMap map) {
        if (!map.hasKey("id")
                || !map.hasKey("lat")
                || !map.hasKey("lng")
                || !map.hasKey("text")) {
            return;
        }

        String id = map.getString("id");

        // Background color, font size and font color each fall back to a fixed value when their
        // key is absent.
        int bgColor = map.hasKey("bgColor") ? map.getInt("bgColor") : 0xAAFFFF00;
        int fontSize = map.hasKey("fontSize") ? map.getInt("fontSize") : 24;
        int fontColor = map.hasKey("fontColor") ? map.getInt("fontColor") : 0xFFFF00FF;

        LatLng pt = new LatLng(map.getDouble("lat"), map.getDouble("lng"));

        // On update the position, colors and font size change, but the text string itself is not
        // updated.
        if (overlayMap.containsKey(id)) {
            if (this.overlayMap.get(id) instanceof Text) {
                Text txt = (Text) this.overlayMap.get(id);
                txt.setPosition(pt);
                txt.setBgColor(bgColor);
                txt.setFontColor(fontColor);
                txt.setFontSize(fontSize);
            }
        } else {
            OverlayOptions textOption = new TextOptions()
                    .bgColor(bgColor)
                    .fontSize(fontSize)
                    .fontColor(fontColor)
                    .text(map.getString("text"))
                    .position(pt);
            overlayMap.put(id, baiduMap.addOverlay(textOption));
        }
    }

    /**
     * Passes each map view's laid-out size from the layout pass on to the UI operation queue.
     */
    private final class BaiduMapShadowNode extends LayoutShadowNode {

        @Override
        public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
            // The base class runs first so its own updates are queued before the size data.
            super.onCollectExtraUpdates(uiViewOperationQueue);

            Map<String, Float> data = new HashMap<>();
            data.put("width", getLayoutWidth());
            data.put("height", getLayoutHeight());
            // The width and height from the last layout pass are queued for the view with this
            // React tag.
            uiViewOperationQueue.enqueueUpdateExtraData(getReactTag(), data);
        }

    }
}
