/*
 * Tests the BMapView native view through the UI manager. Props set the center and overlays,
 * commands move or capture the map, and JS events report map status and capture paths. The view is
 * created with tag 7 in `start`, and its map object is read through reflection with `f`. The
 * static helpers `app`, `idle`, `f`, `m` and `a` are also used by BMapModulesTest. Map status
 * events are counted and read with `center` and `lastStatus`, and the tests check which moves are
 * reported.
 */
package com.bridabex.igov.lib.modules.bmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridabex.igov.MainActivity;
import com.bridabex.igov.lib.R;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.*;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BMapViewTest {
    private ReactApplicationContext ctx;
    private UIManagerModule ui;
    private Object map;
    private static final String S = "topMapStatusChanged";

    /**
     * Builds a fresh MainActivity and returns the React context that its host created.
     */
    static ReactApplicationContext app() {
        return ((ReactApplication) Robolectric.buildActivity(MainActivity.class).setup().get().getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    @Before
    public void start() {
        ctx = app();
        ui = ctx.getNativeModule(UIManagerModule.class);
        ui.createView(7, "BMapView", 1, null);
        // The underlying map object is kept so that its private overlay list can be read directly.
        map = ((BMapView) ui.resolveView(7)).getMapView().getMap();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * If a Class is passed, this reads a static field of that class. Otherwise it reads an
     * instance field of the object's runtime class. Inherited fields are not found.
     */
    static Object f(Object o, String name) throws Exception {
        var f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Takes alternating keys and values. Every Number becomes a double, so overlay types such as 0
     * arrive as doubles. Null becomes an explicit null, and any other value is cast to an array.
     * An odd number of arguments runs past the end.
     */
    static WritableMap m(Object... kv) {
        WritableMap m = Arguments.createMap();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) m.putNull(k);
            else if (v instanceof String) m.putString(k, (String) v);
            else if (v instanceof Number) m.putDouble(k, ((Number) v).doubleValue());
            else if (v instanceof ReadableMap) m.putMap(k, (ReadableMap) v);
            else m.putArray(k, (ReadableArray) v);
        }
        return m;
    }

    static WritableArray a(Object... items) {
        WritableArray a = Arguments.createArray();
        for (Object o : items) {
            if (o instanceof String) a.pushString((String) o); else a.pushMap((ReadableMap) o);
        }
        return a;
    }

    /**
     * With no arguments, this only reads the current overlay list and sends no props update.
     */
    private List<?> overlays(Object... entries) throws Exception {
        if (entries.length > 0) ui.updateView(7, "BMapView", m("overlays", a(entries)));
        return (List<?>) f(map, "overlays");
    }

    private Object lastStatus() {
        List<Object> s = ctx.getJSEvents(S);
        return ((ReadableMap) s.get(s.size() - 1)).toHashMap();
    }

    /**
     * Sends a one-element argument array holding the center map, leaving zoom out when it is null.
     * It returns the running count of status events, so callers can compare counts before and
     * after a move.
     */
    private int center(double lat, double lng, Double zoom) {
        WritableMap c = m("lat", lat, "lng", lng);
        if (zoom != null) c.putDouble("zoom", zoom);
        ui.dispatchViewManagerCommand(7, "setCenter", a(c));
        idle();
        return ctx.getJSEvents(S).size();
    }

    @Test
    public void propsMoveMapAndDrawOverlays() throws Exception {
        ReadableArray pts = a(m("lat", 30.0, "lng", 120.0), m("lat", 30.1, "lng", 120.1));
        ui.updateView(7, "BMapView", m("center", m("lat", 30.0, "lng", 120.0, "zoom", 16.0)));
        List<?> o = overlays(m("id", "m", "type", 0, "lat", 30.0, "lng", 120.0),
                m("id", "l", "type", 2, "points", pts, "color", 5),
                m("id", "g", "type", 5, "points", pts, "stroke", m("width", 2, "color", 3), "fillColor", 4),
                m("id", "t", "type", 6, "lat", 30.0, "lng", 120.0, "text", "hi"));
        idle();
        assertEquals(Map.of("lat", 30.0, "lng", 120.0, "zoom", 16.0), lastStatus());
        // Each overlay entry is checked by the field its type sets. The type 0 entry gets the
        // default marker icon resource.
        assertEquals(R.drawable.icon_marka, f(f(o.get(0), "icon"), "resId"));
        assertEquals(5, f(o.get(1), "color"));
        assertEquals(4, f(o.get(2), "fillColor"));
        assertEquals("hi", f(o.get(3), "text"));
    }

    @Test
    public void overlayDiffByIdSkipsIncomplete() throws Exception {
        Object marker = overlays(m("id", "m", "type", 0, "lat", 30.0, "lng", 120.0),
                m("id", "t", "type", 6, "lat", 30.0, "lng", 120.0, "text", "a")).get(0);
        // The marker with the same ID keeps its object and is moved. The polygon with one point,
        // the line with no points and the text entry without text are all skipped. "t" is missing
        // from the new list and is removed.
        assertEquals(List.of(marker), overlays(m("id", "m", "type", 0, "lat", 31.0, "lng", 121.0),
                m("id", "g", "type", 5, "points", a(m("lat", 30.0, "lng", 120.0)), "fillColor", 1),
                m("id", "l", "type", 2, "points", a()), m("id", "x", "type", 6, "lat", 30.0, "lng", 120.0)));
        assertEquals(31.0, f(f(marker, "position"), "latitude"));
        // Setting overlays to null removes every overlay.
        ui.updateView(7, "BMapView", m("overlays", null));
        assertEquals(List.of(), overlays());
    }

    @Test
    public void eachViewKeepsItsOverlays() throws Exception {
        overlays(m("id", "m", "type", 0, "lat", 30.0, "lng", 120.0));
        ui.createView(8, "BMapView", 1, null);
        // Creating view 8 does not disturb view 7's list, and updating view 7 replaces "m" with
        // "t", leaving a single overlay.
        List<?> o = overlays(m("id", "t", "type", 6, "lat", 30.0, "lng", 120.0, "text", "a"));
        assertEquals(1, o.size());
        assertEquals("a", f(o.get(0), "text"));
    }

    @Test
    public void setCenterReportsOnce() {
        int n = ctx.getJSEvents(S).size();
        assertEquals(n + 1, center(29.8, 121.6, 15.0));
        assertEquals(Map.of("lat", 29.8, "lng", 121.6, "zoom", 15.0), lastStatus());
    }

    @Test
    public void movesUnder10mUnreported() {
        int n = center(29.8, 121.6, 15.0);
        // 0.00004° of latitude is about 4.4 m, which is under the 10 m threshold.
        center(29.80004, 121.6, null);
        // Moving back and changing only the zoom still adds no event, so the count stays at `n`.
        assertEquals(n, center(29.8, 121.6, 10.0));
        // A move of 0.001°, about 111 m, is reported, and the report carries the zoom of 10 that
        // was set earlier.
        center(29.801, 121.6, null);
        assertEquals(Map.of("lat", 29.801, "lng", 121.6, "zoom", 10.0), lastStatus());
    }

    @Test
    public void captureWritesPng() throws Exception {
        File png = new File(ctx.getCacheDir(), "map.png");
        ui.dispatchViewManagerCommand(7, "capture", a(png.getPath()));
        idle();
        // Bytes 1 to 3 of every PNG file spell "PNG", which confirms the written file's format.
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3));
        assertEquals(png.getPath(), ((ReadableMap) ctx.getJSEvents("capture").get(0)).getString("path"));
    }

    @Test
    public void shadowNodeSendsSize() {
        ui.updateNodeSize(7, 320, 240);
        // The shadow node passes the measured size to the view as extra data, given as floats.
        assertEquals(Map.of("width", 320f, "height", 240f), ui.getUIViewOperationQueue().getExtraData(7));
    }
}
