// Stand-in for the map SDK's GeoCoder (a server): reverse geocoding hands on to Android's Geocoder, one
// per application (the point is passed on as it is).
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private static Context app;
    private static Geocoder geocoder;
    private OnGetGeoCoderResultListener listener;

    // The SDK is called without a context: it takes the running application's.
    public static synchronized GeoCoder newInstance() {
        try {
            Context current = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (current != app) {
                app = current;
                geocoder = new Geocoder(current);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
        listener = l;
    }

    public void destroy() {
        listener = null;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        List<Address> found = null;
        try {
            found = geocoder.getFromLocation(option.location.latitude, option.location.longitude, 10);
        } catch (IOException e) {
            // no service: nothing found
        }
        if (found == null || found.isEmpty()) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            Address a = found.get(0);
            r.address.province = a.getAdminArea();
            r.address.city = a.getLocality();
            r.address.district = a.getSubLocality();
            r.address.street = a.getThoroughfare();
            r.address.streetNumber = a.getSubThoroughfare();
            for (Address f : found) {
                if (f.getFeatureName() != null) {
                    PoiInfo p = new PoiInfo();
                    p.name = f.getFeatureName();
                    p.address = f.getAddressLine(0);
                    p.location = f.hasLatitude() && f.hasLongitude()
                            ? new LatLng(f.getLatitude(), f.getLongitude()) : option.location;
                    p.type = PoiInfo.POITYPE.POINT;
                    r.pois.add(p);
                }
            }
        }
        // The listener is called on the calling thread before reverseGeoCode returns, unlike the
        // SDK, which sends the request to its server and answers through the listener later.
        listener.onGetReverseGeoCodeResult(r);
        return true;
    }
}
