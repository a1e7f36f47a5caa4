// Stand-in for the location SDK's LocationClient: hands on to Android's LocationManager (GPS), converts
// fixes to BD-09 when the option asks for "bd09ll" (else leaves them WGS-84), addresses them via GeoCoder.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static final int TYPE_GPS = 61;
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final LocationListener updates = this::deliver;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener l) {
        listeners.add(l);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        // A scan span of 0 here asks Android for continuous updates, whereas the SDK treats 0 as a
        // single fix.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, option.notifyDistance,
                updates, Looper.getMainLooper());
    }

    public void stop() {
        started = false;
        manager.removeUpdates(updates);
    }

    // 1: the client is not started; 0: a fix is requested and arrives at the listeners.
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this::deliver, Looper.getMainLooper());
        return 0;
    }

    public BDLocation getLastKnownLocation() {
        Location l = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return l == null ? null : convert(l);
    }

    private void deliver(Location l) {
        BDLocation b = convert(l);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(b);
        }
    }

    private BDLocation convert(Location l) {
        LatLng p = new LatLng(l.getLatitude(), l.getLongitude());
        if ("bd09ll".equals(option.coorType)) {
            p = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(p).convert();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(l.getTime()));
        // Every fix is typed 61 with Android's accuracy as its radius; the SDK also yields network
        // and cached fix types.
        BDLocation b = new BDLocation(TYPE_GPS, time, p.latitude, p.longitude, l.getAccuracy());
        if (option.needAddress || option.needDescribe) {
            GeoCoder coder = GeoCoder.newInstance();
            coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult r) {
                    if (r.error == SearchResult.ERRORNO.NO_ERROR && option.needAddress) {
                        ReverseGeoCodeResult.AddressComponent a = r.getAddressDetail();
                        b.address.province = a.province;
                        b.address.city = a.city;
                        b.address.district = a.district;
                        b.address.street = a.street;
                        b.address.streetNumber = a.streetNumber;
                    }
                    if (option.needDescribe && !r.getPoiList().isEmpty()) {
                        b.describe = "在" + r.getPoiList().get(0).name + "附近";
                    }
                }
            });
            // The address comes through the geocoder callback and is not awaited, so it may be
            // filled after listeners got the fix; the SDK hands over fixes with their address.
            coder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(l.getLatitude(), l.getLongitude())));
        }
        return b;
    }
}
