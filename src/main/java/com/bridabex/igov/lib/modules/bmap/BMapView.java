/*
 * Wraps a map view in a React Native native view. The constructor builds a map with the zoom
 * buttons hidden and pinch zoom on, sets it to zoom 18 and makes it fill this layout. Callers move
 * the map with setCenter, change its type with setMapType and save a PNG of it with
 * createViewBitmap, which reports the saved path back as a capture event. This object is the map's
 * status listener: when a move finishes, it reports the new center and zoom to JavaScript unless
 * the center moved under 10 meters from the last reported one. Both events go through the UI
 * manager's event dispatcher and target this view's React id.
 */
package com.bridabex.igov.lib.modules.bmap;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.facebook.react.common.SystemClock;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BMapView extends LinearLayout implements
        BaiduMap.OnMapStatusChangeListener {

    /**
     * Taken from the UI manager once at construction; every event below is sent through it with
     * getId() as the target view.
     */
    private final EventDispatcher mEventDispatcher;

    private boolean alreadyInflated_ = false;
    /**
     * Last status that was reported to JavaScript; it is null until the first report and is the
     * baseline for the 10 meter check in onMapStatusChangeFinish.
     */
    private MapStatus mapStatus;
    private MapView mapView;

    public BMapView(ThemedReactContext context) {
        super(context);
        mEventDispatcher = context.getNativeModule(UIManagerModule.class).getEventDispatcher();
        BaiduMapOptions options = new BaiduMapOptions()
                .zoomControlsEnabled(false)
                .zoomGesturesEnabled(true);
        // Built from the current activity rather than the themed context, so an activity must be
        // attached when the view is created.
        mapView = new MapView(context.getCurrentActivity(), options);
        // Only the zoom is set here; the center stays wherever the map starts until setCenter
        // runs.
        MapStatus mMapStatus = new MapStatus.Builder().zoom(18f).build();

        mapView.getMap().setOnMapStatusChangeListener(this);

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mapView.getMap().setMapStatus(mMapStatusUpdate);

        LinearLayout.LayoutParams p = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        this.addView(mapView, p);
    }

    public void setMapType(int mapType) {
        mapView.getMap().setMapType(mapType);
    }

    public MapView getMapView() {
        return mapView;
    }

    /**
     * Runs as two separate animations, first the move to the new center and then, if a zoom is
     * given, the zoom change.
     */
    public void setCenter(double lat, double lng, Float zoom) {
        LatLng cenpt = new LatLng(lat, lng);
        //定义地图状态
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(cenpt);
        mapView.getMap().animateMapStatus(mMapStatusUpdate);

        // A null zoom keeps the current zoom level.
        if (zoom != null) {
            mMapStatusUpdate = MapStatusUpdateFactory.zoomTo(zoom);
            mapView.getMap().animateMapStatus(mMapStatusUpdate);
        }
    }

    public void createViewBitmap(final String path) {

        // The snapshot is taken asynchronously, so this returns at once and the file is written
        // later inside the callback.
        mapView.getMap().snapshot(new BaiduMap.SnapshotReadyCallback() {

            @Override
            public void onSnapshotReady(Bitmap bitmap) {

                File f = new File(path);
                try (FileOutputStream out = new FileOutputStream(f)) {
                    // The bitmap is recycled right after it is written, so it can't be used again
                    // once this block has run.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                    out.flush();
                    out.close();
                    bitmap.recycle();
                    // The capture event carries the same path the caller passed, and it is sent
                    // only after the PNG was written without an exception.
                    mEventDispatcher.dispatchEvent(
                            new MapViewCaptureEvent(
                                    getId(),
                                    SystemClock.nanoTime(),
                                    path
                            )
                    );
                } catch (FileNotFoundException e) {
                    // On a failed open or write, the error is only printed and no capture event is
                    // sent, so JavaScript gets no onCapture call.
                    e.printStackTrace();  
                } catch (IOException e) {
                    e.printStackTrace();  
                }

            }

        });

    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
        }
        super.onFinishInflate();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    /**
     * The center is compared with the last reported one; for example, a finish 6 meters away sends
     * nothing and keeps the old baseline, while one 15 meters away sends the event and becomes the
     * new baseline. A zoom-only change that leaves the center under 10 meters away is not
     * reported.
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        boolean needSendEvent = true;
        if (this.mapStatus != null) {
            if (DistanceUtil.getDistance(this.mapStatus.target, mapStatus.target) < 10) {
                needSendEvent = false;
            }
        }
        if (needSendEvent) {
            this.mapStatus = mapStatus;
            mEventDispatcher.dispatchEvent(
                    new MapStatusChangeEvent(
                            getId(),
                            SystemClock.nanoTime(),
                            mapStatus.target.latitude,
                            mapStatus.target.longitude,
                            mapStatus.zoom
                    )
            );
        }
    }
}
