package com.bridabex.igov.lib.modules.aliyun;

import android.content.Context;
import android.view.SurfaceView;

import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePusher;

/**
 * Wraps the AlivcLivePusher that ChatHostView previews and pushes with; errors reach the listener
 * given to initRecorder.
 */
public class PublisherSDKHelper {

    private AlivcLivePusher pusher;

    /**
     * The info and network listeners are accepted for callers that have them; nothing uses them.
     */
    public void initRecorder(Context context, AlivcLivePushErrorListener errorListener, Object infoListener, Object networkListener) {
        pusher = new AlivcLivePusher();
        pusher.setLivePushErrorListener(errorListener);
    }

    public void startPreView(SurfaceView surfaceView) {
        pusher.startPreview(surfaceView);
    }

    public void startPublishStream(String url) {
        pusher.startPush(url);
    }

    public void switchCamera() {
        pusher.switchCamera();
    }

    public void switchFlash() {
        pusher.setFlash(!pusher.flash);
    }

    public void switchBeauty() {
        pusher.setBeauty(!pusher.beauty);
    }

    public void reconnect(String url) {
        pusher.reconnect(url);
    }

    public void zoom(int zoom) {
        pusher.setZoom(zoom);
    }

    public void autoFocus(float x, float y) {
        pusher.focus(x, y);
    }

    public void pause() {
        pusher.pause();
    }

    public void resume() {
        pusher.resume();
    }

    public void stopPublish() {
        pusher.stopPush();
    }

    public void releaseRecorder() {
        pusher.destroy();
    }
}
