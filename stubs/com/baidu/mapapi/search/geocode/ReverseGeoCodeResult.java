// Stand-in for the map SDK's ReverseGeoCodeResult: address parts and places near the point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String province, city, district, street, streetNumber;
    }

    final AddressComponent address = new AddressComponent();
    final List<PoiInfo> pois = new ArrayList<>();

    public AddressComponent getAddressDetail() {
        return address;
    }

    public List<PoiInfo> getPoiList() {
        return pois;
    }
}
