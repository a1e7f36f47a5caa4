// Stand-in for the offline-map SDK's listener: type 0 is a download update, state the city id.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
