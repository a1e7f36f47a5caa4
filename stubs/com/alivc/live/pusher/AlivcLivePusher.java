// Stand-in for the live pusher (camera and streaming server): keeps its state, reports misuse to its error listener.
package com.alivc.live.pusher;

import android.view.SurfaceView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Unlike the SDK's pusher, this one keeps its state in public fields, and the static
 * surface-to-pusher map behind of() has no SDK counterpart.
 */
public class AlivcLivePusher {
    private static final Map<SurfaceView, AlivcLivePusher> PREVIEWS = new WeakHashMap<>();
    private AlivcLivePushErrorListener listener;
    public SurfaceView preview;
    public String url;
    public boolean paused, frontCamera = true, flash, beauty;
    public int zoom;
    public float focusX, focusY;

    /** The pusher previewing on a surface, for a test to read its state. */
    public static AlivcLivePusher of(SurfaceView surface) {
        return PREVIEWS.get(surface);
    }

    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
        this.listener = listener;
    }

    public void startPreview(SurfaceView surface) {
        if (surface == null) { error(false, -1, "no preview surface"); return; }
        preview = surface;
        PREVIEWS.put(surface, this);
    }

    public void startPush(String url) {
        if (preview == null) error(false, -2, "push before preview");
        else if (url == null || url.isEmpty()) error(false, -3, "empty push url");
        else if (this.url != null) error(false, -4, "already pushing");
        else this.url = url;
    }

    public void reconnect(String url) {
        if (this.url == null) error(false, -5, "not pushing");
        else if (url == null || url.isEmpty()) error(false, -3, "empty push url");
        else { this.url = url; paused = false; }
    }

    public void switchCamera() {
        if (camera()) { frontCamera = !frontCamera; flash = false; }
    }

    public void setFlash(boolean on) {
        if (!camera()) return;
        if (on && frontCamera) error(true, -7, "front camera has no flash");
        else flash = on;
    }

    public void setBeauty(boolean on) {
        if (camera()) beauty = on;
    }

    public void setZoom(int zoom) {
        if (!camera()) return;
        if (zoom < 0) error(false, -8, "zoom out of range");
        else this.zoom = zoom;
    }

    public void focus(float x, float y) {
        if (camera()) { focusX = x; focusY = y; }
    }

    public void pause() {
        if (url == null || paused) error(false, -5, "not pushing");
        else paused = true;
    }

    public void resume() {
        if (!paused) error(false, -9, "not paused");
        else paused = false;
    }

    public void stopPush() {
        if (url == null) error(false, -5, "not pushing");
        else { url = null; paused = false; }
    }

    public void destroy() {
        PREVIEWS.remove(preview);
        preview = null;
        url = null;
        paused = flash = beauty = false;
        frontCamera = true;
        zoom = 0;
    }

    private boolean camera() {
        if (preview == null) error(false, -6, "camera not previewing");
        return preview != null;
    }

    private void error(boolean system, int code, String msg) {
        AlivcLivePushError e = new AlivcLivePushError(code, msg);
        if (listener != null && system) listener.onSystemError(this, e);
        else if (listener != null) listener.onSDKError(this, e);
    }
}
