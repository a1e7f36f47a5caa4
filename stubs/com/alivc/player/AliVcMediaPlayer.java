// Stand-in for the stream player (a renderer on a SurfaceView): keeps its URL and surface, reports misuse to its error listener.
package com.alivc.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;

import java.util.Map;
import java.util.WeakHashMap;

public class AliVcMediaPlayer implements MediaPlayer {
    private static final Map<SurfaceView, AliVcMediaPlayer> PLAYERS = new WeakHashMap<>();
    private MediaPlayerErrorListener listener;
    public Surface surface;
    public String url;

    public AliVcMediaPlayer(Context context, SurfaceView view) {
        PLAYERS.put(view, this);
    }

    /** The player rendering on a view, for a test to read its state. */
    public static AliVcMediaPlayer of(SurfaceView view) {
        return PLAYERS.get(view);
    }

    public void setErrorListener(MediaPlayerErrorListener listener) {
        this.listener = listener;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    public void setSurfaceChanged() {
        // nothing to re-lay out without real frames
    }

    public void prepareAndPlay(String url) {
        if (url == null || url.isEmpty()) error(-1, "empty play url");
        else this.url = url;
    }

    public void stop() {
        if (url == null) error(-2, "not playing");
        url = null;
    }

    private void error(int code, String msg) {
        if (listener != null) listener.onError(code, msg);
    }
}
