// Stand-in for the map SDK's BaiduMap (a renderer): keeps status, type and overlays. A status change
// finishes on the main looper; a newer change supersedes one not yet finished.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    final List<Overlay> overlays = new ArrayList<>();
    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private OnMapStatusChangeListener listener;
    private int mapType = 1;
    private final Runnable finish = () -> {
        if (listener != null) {
            listener.onMapStatusChangeFinish(status);
        }
    };

    BaiduMap(View view) {
        this.view = view;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
        listener = l;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        animateMapStatus(update);
    }

    /**
     * Only onMapStatusChangeFinish is ever called here; the SDK also calls onMapStatusChangeStart
     * and onMapStatusChange as the status moves.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        view.invalidate();
        main.removeCallbacks(finish);
        main.post(finish);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.create();
        o.map = this;
        overlays.add(o);
        view.invalidate();
        return o;
    }

    public void snapshot(SnapshotReadyCallback callback) {
        main.post(() -> {
            Bitmap b = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(b));
            callback.onSnapshotReady(b);
        });
    }
}
