/*
 * Tests GeoToolsManager and LBSTraceManager, using the `app`, `idle` and reflection helpers from
 * BMapViewTest. Locations are fed in through the shadow LocationManager. A single shadow-geocoder
 * address is set up in `start` and answers every reverse lookup, so address, district and POI
 * results all derive from it. Results come back as JS events, callbacks that store the first
 * argument in `answer`, or promises.
 */
package com.bridabex.igov.lib.modules.bmap;

import static com.bridabex.igov.lib.modules.bmap.BMapViewTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.location.*;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.facebook.react.bridge.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BMapModulesTest {
    private ReactApplicationContext ctx;
    private GeoToolsManager geo;
    private ShadowGeocoder geocoder;
    private Object answer;

    @Before
    public void start() throws Exception {
        ctx = app();
        geo = (GeoToolsManager) ctx.getNativeModule("GeoToolsManager");
        // Creating an instance first sets the class's static `geocoder` field, which is then read
        // reflectively and shadowed.
        GeoCoder.newInstance();
        geocoder = shadowOf((Geocoder) f(GeoCoder.class, "geocoder"));
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("浙江省");
        a.setLocality("宁波市");
        a.setSubLocality("鄞州区");
        a.setThoroughfare("天童南路");
        a.setSubThoroughfare("588号");
        a.setFeatureName("天一广场");
        geocoder.setFromLocation(List.of(a));
    }

    /**
     * Converts the millisecond time to nanoseconds for the elapsed-realtime stamp, simulates the
     * location and idles the main looper so that listeners receive it.
     */
    private void fix(double lat, double lng, long time) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setElapsedRealtimeNanos(time * 1000000);
        shadowOf(ctx.getSystemService(LocationManager.class)).simulateLocation(l);
        idle();
    }

    private static ReadableMap r(Object o) {
        return (ReadableMap) o;
    }

    private static PromiseImpl p() {
        return new PromiseImpl(null, null);
    }

    @Test
    public void watchAndCurrentPosition() {
        geo.watchPosition();
        fix(29.8, 121.6, 1000);
        fix(29.81, 121.61, 3000);
        geo.clearWatch();
        fix(29.82, 121.62, 5000);
        List<Object> ev = ctx.getJSEvents("ReceiveLocation");
        // The third location arrives after `clearWatch`, so only the first two produce events.
        assertEquals(2, ev.size());
        // The event's latitude is a converted value, not the raw 29.81 that was supplied.
        assertEquals(29.813020787409084, r(ev.get(1)).getDouble("lat"), 1e-9);
        // The address joins sub-locality, thoroughfare, sub-thoroughfare and feature name, then
        // appends "附近". Province and city are left out.
        assertEquals("鄞州区天童南路588号天一广场附近", r(ev.get(1)).getString("address"));
        geo.getCurrentPosition(v -> answer = v[0]);
        // The current position still reflects the latest location, even though that location came
        // after the watch was cleared.
        assertEquals(29.823017685514596, r(answer).getDouble("lat"), 1e-9);
    }

    @Test
    public void coordinateConverter() {
        geo.coordinateConverter(39.915, 116.404, v -> answer = v[0]);
        assertEquals(Map.of("lat", 39.922699552216216, "lng", 116.41662724378733), r(answer).toHashMap());
    }

    @Test
    public void poiSearch() {
        PromiseImpl p = p(), none = p();
        geo.poiSearch(29.87, 121.55, p);
        assertEquals(Map.of("province", "浙江省", "city", "宁波市", "district", "鄞州区", "street", "天童南路",
                "streetNumber", "588号", "address", "鄞州区天童南路588号"), r(p.getValue()).getMap("geo").toHashMap());
        assertEquals("天一广场", r(p.getValue()).getArray("pois").getMap(0).getString("name"));
        geocoder.setFromLocation(List.of());
        geo.poiSearch(0, 0, none);
        // When the geocoder has no results, the promise rejects with the message
        // "RESULT_NOT_FOUND".
        assertEquals("RESULT_NOT_FOUND", none.getMessage());
    }

    @Test
    public void offlineMapCheckNeedsOneCity() {
        PromiseImpl p = p(), unknown = p(), two = p();
        geo.offlineMapCheck("杭州", p);
        // A short name resolves to the full city name "杭州市" together with its size, ID and type.
        assertEquals(Map.of("cityName", "杭州市", "size", 47185920, "cityID", 179, "cityType", 2),
                r(p.getValue()).toHashMap());
        geo.offlineMapCheck("拉萨", unknown);
        geo.offlineMapCheck("州", two);
        // A name with no match and the bare fragment "州" both reject with the same message.
        assertEquals(List.of("未找到城市", "未找到城市"), List.of(unknown.getMessage(), two.getMessage()));
    }

    @Test
    public void offlineMapDownload() {
        PromiseImpl p = p(), check = p();
        geo.offlineMapDownload(180, p);
        // The download progresses on the main looper, so it must be idled before its result is
        // checked.
        idle();
        assertEquals(true, p.getValue());
        List<Object> ev = ctx.getJSEvents("offlineMapDownloadProgress");
        assertEquals(9, ev.size());
        // Nine progress events arrive, and the last one reports a ratio of 90.
        assertEquals(Map.of("cityId", 180, "ratio", 90), r(ev.get(8)).toHashMap());
        geo.offlineMapCheck("宁波", check);
        // After the download finishes, the offline check reports a ratio of 100.
        assertEquals(100, r(check.getValue()).getInt("ratio"));
    }

    @Test
    public void traceServiceAndGathering() {
        LBSTraceManager t = (LBSTraceManager) ctx.getNativeModule("LBSTraceManager");
        PromiseImpl off = p(), on = p(), stop = p();
        t.start(1, "car", p());
        var info = new ActivityManager.RunningServiceInfo();
        // The shadow ActivityManager is told the started service is running only after the first
        // check, so `isWork` answers false and then true.
        info.service = shadowOf(ctx.getCurrentActivity().getApplication()).getNextStartedService().getComponent();
        t.isWork(off);
        shadowOf(ctx.getSystemService(ActivityManager.class)).setServices(List.of(info));
        t.isWork(on);
        t.stop(stop);
        assertEquals(List.of(false, true, true), List.of(off.getValue(), on.getValue(), stop.getValue()));
        var log = ShadowLog.getLogsForTag("BmapTrace");
        // The log lines under the "BmapTrace" tag show that gathering started first and stopped at
        // the third entry.
        assertTrue(log.get(0).msg.startsWith("onStartGather") && log.get(2).msg.startsWith("onStopGather"));
    }
}
