/*
 * A React Native module named GeoToolsManager that offers device location, GPS-to-map coordinate
 * conversion, reverse geocoding with nearby points of interest, and offline city map lookup and
 * download. The location client is created lazily by initLocation on the first watchPosition,
 * clearWatch or getCurrentPosition call. Because this module is the client's listener, every fix
 * flows through onReceiveLocation and locationConvert and out as a ReceiveLocation event. The
 * geocoder and offline map calls each make their own SDK instance per call and settle a promise
 * from the SDK callback. Download progress is pushed as offlineMapDownloadProgress events through
 * the same sendEvent helper.
 */
package com.bridabex.igov.lib.modules.bmap;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.bridabex.igov.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GeoToolsManager extends ReactContextBaseJavaModule implements BDLocationListener {

    /**
     * Null until initLocation runs; after that, one client is shared by every location method.
     */
    public LocationClient mLocationClient = null;
    /**
     * Event names JavaScript subscribes to through the device event emitter.
     */
    private final String OFFLINEMAP_DOWNLOAD_PROGRESS = "offlineMapDownloadProgress";
    private final String ReceiveLocation = "ReceiveLocation";

    public GeoToolsManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Needs a current activity, because the client is built from its application context; this
     * module is registered as the listener, so fixes arrive in onReceiveLocation.
     */
    private void initLocation() {
        mLocationClient = new LocationClient(this.getCurrentActivity().getApplicationContext());
        //声明LocationClient类
        mLocationClient.registerLocationListener(this);
        //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置定位模式
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");
        //设置返回经纬度坐标类型
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；

        option.setScanSpan(1000);
        //设置发起定位请求的间隔，int类型，单位ms
        option.setOpenAutoNotifyMode(1000, 20, 1);

        option.setIsNeedAddress(true);
        //设置是否需要地址信息

        option.setOpenGps(true);
        //设置是否使用gps

        option.setLocationNotify(true);
        //设置是否当gps有效时按照1S1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);
        //设置是否需要位置语义化结果
        //可以在BDLocation.getLocationDescribe里得到

        option.setIsNeedLocationPoiList(false);
        //设置是否需要POI结果
        //可以在BDLocation.getPoiList里得到

        option.setIgnoreKillProcess(true);
        //定位SDK内部是一个SERVICE，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程

        option.SetIgnoreCacheException(true);
        //设置是否收集CRASH信息

        option.setEnableSimulateGps(false);
        //设置是否需要过滤gps仿真结果

        mLocationClient.setLocOption(option);
    }

    @Override
    public String getName() {
        return "GeoToolsManager";
    }

    @ReactMethod
    public void watchPosition() {
        // The client is created on first use, and the same check repeats in clearWatch and
        // getCurrentPosition.
        if (mLocationClient == null) {
            this.initLocation();
        }
        // Once started, fixes keep arriving as ReceiveLocation events at the interval set in
        // initLocation until clearWatch stops the client.
        mLocationClient.start();
    }

    @ReactMethod
    public void clearWatch() {
        if (mLocationClient == null) {
            this.initLocation();
        }
        // If no client exists yet, one is created just so it can be stopped.
        mLocationClient.stop();
    }

    @ReactMethod
    public void getCurrentPosition(Callback cb) {
        if (mLocationClient == null) {
            this.initLocation();
        }

        // A return value of 1 makes this method start the client before reading the cached
        // location.
        int req = mLocationClient.requestLocation();

        if (req == 1) {
            mLocationClient.start();
        }

        // The callback gets the last known location, read right away, not the fix from this
        // request; if there is none, the callback is never called, and the new fix still arrives
        // only as an event.
        BDLocation location = mLocationClient.getLastKnownLocation();
        if (location != null && cb != null) {
            WritableMap map = this.locationConvert(location);
            cb.invoke(map);
        }
    }

    @ReactMethod
    public void coordinateConverter(double lat, double lng, Callback cb) {
        // Converts a raw GPS coordinate into the map SDK's coordinate system and returns it as lat
        // and lng.
        LatLng sourceLatLng = new LatLng(lat, lng);
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(sourceLatLng);
        LatLng desLatLng = converter.convert();

        WritableMap r = Arguments.createMap();
        r.putDouble("lat", desLatLng.latitude);
        r.putDouble("lng", desLatLng.longitude);
        // The conversion runs even when no callback is given.
        if(cb!=null){
            cb.invoke(r);
        }
    }

    @ReactMethod
    public void poiSearch(double lat, double lng, final Promise promise) {

        // A new GeoCoder is created per call and destroyed in the reverse-geocode callback, which
        // is the only place the promise is settled.
        GeoCoder mSearch = GeoCoder.newInstance();

        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // Only reverse geocoding is requested below, so this forward-geocode handler does
                // nothing.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //未找到结果
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    //未找到结果

                    promise.reject(result != null ? result.error.name() : "0");

                }else{
                    WritableMap r = Arguments.createMap();
                    WritableMap geo = Arguments.createMap();
                    ReverseGeoCodeResult.AddressComponent address = result.getAddressDetail();
                    geo.putString("province", address.province);
                    geo.putString("city", address.city);
                    geo.putString("district", address.district);
                    geo.putString("street", address.street);
                    geo.putString("streetNumber", address.streetNumber);

                    // The parts are joined with no separators and empty ones are skipped; for
                    // example, district A, street B and an empty street number give AB.
                    String addr = "";

                    if (!StringUtils.isEmpty(address.district)) {
                        addr = addr + address.district;
                    }
                    if (!StringUtils.isEmpty(address.street)) {
                        addr = addr + address.street;
                    }
                    if (!StringUtils.isEmpty(address.streetNumber)) {
                        addr = addr + address.streetNumber;
                    }

                    geo.putString("address", addr);

                    r.putMap("geo", geo);

                    // When the SDK gives no POI list, the result has no pois key at all.
                    List<PoiInfo> pois = result.getPoiList();
                    if (pois != null) {
                        WritableArray ary = Arguments.createArray();
                        for (PoiInfo p : pois) {
                            WritableMap poi = Arguments.createMap();
                            poi.putString("address", p.address);
                            poi.putDouble("lat", p.location.latitude);
                            poi.putDouble("lng", p.location.longitude);
                            poi.putString("name", p.name);
                            // A POI entry has no type field when the SDK gives no type.
                            if (p.type != null) {
                                poi.putInt("type", p.type.getInt());
                            }
                            ary.pushMap(poi);
                        }
                        r.putArray("pois", ary);
                    }
                    promise.resolve(r);
                }
                // The geocoder is destroyed after the promise is settled, on both the success and
                // the failure paths.
                mSearch.destroy();
            }
        });
        LatLng point = new LatLng(lat, lng);
        // The request is asynchronous; the method returns and the promise settles later in the
        // listener.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(point));
    }

    @ReactMethod
    public void offlineMapCheck(String cityname, final Promise promise) {
        // A fresh offline map instance is used for this one lookup and destroyed at the end of the
        // method.
        final MKOfflineMap mkOfflineMap = new MKOfflineMap();
        mkOfflineMap.init(new MKOfflineMapListener() {
            // 离线地图事件回调
            @Override
            public void onGetOfflineMapState(int type, int state) {
            }
        });
        ArrayList<MKOLSearchRecord> records = mkOfflineMap.searchCity(cityname);
        // The promise resolves only when the search finds exactly one city; zero or several
        // matches are both rejected.
        if (records != null && records.size() == 1) {
            MKOLSearchRecord record = records.get(0);
            if (record != null) {
                WritableMap map = Arguments.createMap();
                map.putString("cityName", record.cityName);
                map.putInt("size", record.size);
                map.putInt("cityID", record.cityID);
                map.putInt("cityType", record.cityType);

                // The update, status and ratio fields are added only when the SDK has a local
                // download record for that city.
                MKOLUpdateElement element = mkOfflineMap.getUpdateInfo(record.cityID);

                if (element != null) {
                    map.putBoolean("update", element.update);
                    map.putInt("status", element.status);
                    map.putInt("ratio", element.ratio);
                }

                promise.resolve(map);
            } else {
                promise.reject("未找到城市");
            }
        } else {
            promise.reject("未找到城市");
        }
        // The search and update lookup run synchronously above, so the instance can be destroyed
        // before returning.
        mkOfflineMap.destroy();
    }

    @ReactMethod
    public void offlineMapDownload(final int cityID, final Promise promise) {
        // This instance must outlive the method, because the listener keeps using it until the
        // download completes and then destroys it.
        final MKOfflineMap mkOfflineMap = new MKOfflineMap();
        mkOfflineMap.init(new MKOfflineMapListener() {
            // 离线地图事件回调
            @Override
            public void onGetOfflineMapState(int type, int state) {
                // Only event type 0 is handled, and its state value is used as the city id to look
                // up progress.
                switch (type) {
                    case 0: {
                        MKOLUpdateElement update = mkOfflineMap.getUpdateInfo(state);
                        // 处理下载进度更新提示
                        if (update.ratio > 99.91) {
                            promise.resolve(true);
                            mkOfflineMap.destroy();
                        } else {
                            WritableMap r = Arguments.createMap();
                            r.putInt("cityId", update.cityID);
                            r.putInt("ratio", update.ratio);
                            // Each partial update reaches JavaScript as an event with cityId and
                            // ratio.
                            sendEvent(OFFLINEMAP_DOWNLOAD_PROGRESS, r);
                        }
                    }
                }
            }
        });

        // Returns at once; progress and completion arrive only through the listener above.
        mkOfflineMap.start(cityID);
    }

    private void sendEvent(String eventName, WritableMap params) {
        ReactApplicationContext reactContext = this.getReactApplicationContext();
        // Events are emitted only while a React context exists; otherwise they are dropped.
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }

    private WritableMap locationConvert(BDLocation loc) {
        WritableMap map = Arguments.createMap();
        map.putInt("code", loc.getLocType());
        map.putString("time", loc.getTime());
        map.putDouble("lat", loc.getLatitude());
        map.putDouble("lng", loc.getLongitude());
        map.putDouble("radius", loc.getRadius());
        // Parts are joined directly with no separators; a missing part counts as empty.
        String address = Objects.toString(loc.getAddress().district, "")
                + Objects.toString(loc.getAddress().street, "")
                + Objects.toString(loc.getAddress().streetNumber, "");
        // The location description is appended without its first character, and only when it is
        // longer than one character; for example, district A, street B and description xyz give
        // AByz.
        if (loc.getLocationDescribe() != null && loc.getLocationDescribe().length() > 1) {
            address += loc.getLocationDescribe().substring(1);
        }
        map.putString("address", address);

        // The separate address parts are sent as well as the joined address, so the caller can
        // format them itself.
        map.putString("province", loc.getAddress().province);
        map.putString("city", loc.getAddress().city);
        map.putString("district", loc.getAddress().district);
        map.putString("street", loc.getAddress().street);
        map.putString("streetNumber", loc.getAddress().streetNumber);

        return map;
    }

    @Override
    public void onReceiveLocation(BDLocation loc) {
        // Every fix from the started client is sent, including fixes that follow a
        // getCurrentPosition call which started the client.
        WritableMap map = this.locationConvert(loc);

        this.sendEvent(ReceiveLocation, map);
    }
}
