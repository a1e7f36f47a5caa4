// Stand-in for the location SDK's LocationClientOption: keeps the settings LocationClient uses.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    String coorType;
    int scanSpan;
    float notifyDistance;
    boolean needAddress, needDescribe;

    public void setLocationMode(LocationMode mode) {
        // only the GPS provider is used
    }

    public void setCoorType(String type) {
        coorType = type;
    }

    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    public void setOpenAutoNotifyMode(int minTimeMillis, int distanceMetres, int sensitivity) {
        notifyDistance = distanceMetres;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        needDescribe = need;
    }

    // Settings of the SDK's own process and GPS handling: nothing to do here.
    public void setOpenGps(boolean open) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
