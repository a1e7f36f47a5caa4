// Stand-in for the offline-map SDK's download record of one city.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public int cityID;
    public int ratio;
    public int status;
    public boolean update;
}
