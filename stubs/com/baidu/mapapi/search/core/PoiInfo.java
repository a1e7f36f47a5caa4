// Stand-in for the map SDK's PoiInfo: a named place.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public enum POITYPE {
        POINT;

        public int getInt() {
            return ordinal();
        }
    }

    public String name;
    public String address;
    public LatLng location;
    public POITYPE type;
}
