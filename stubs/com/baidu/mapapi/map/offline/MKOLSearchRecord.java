// Stand-in for the offline-map SDK's catalogue entry.
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    public int cityType;
    public int size;
}
