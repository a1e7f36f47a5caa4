/*
 * Plays a remote stream directly in this SurfaceView. The player is created against the view, and
 * its errors become statusChanged events for JS. The surface callbacks hand the drawing surface to
 * the player once it exists and tell it when the surface changes. ChatManager drives startToPlay
 * and stopPlaying.
 */
package com.bridabex.igov.lib.modules.aliyun;

import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alivc.player.AliVcMediaPlayer;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;

public class ChatView extends SurfaceView {

    private static final String TAG = ChatView.class.getSimpleName();
    private AliVcMediaPlayer mPlayer;
    private ThemedReactContext context;
    private final EventDispatcher mEventDispatcher;

    public ChatView(ThemedReactContext context) {
        super(context);
        this.context = context;
        this.mEventDispatcher = context.getNativeModule(UIManagerModule.class).getEventDispatcher();
        this.mPlayer = new AliVcMediaPlayer(context.getApplicationContext(), this);
        // Errors are sent with the player's code and message and a data value of 0, tagged with
        // the view's current id.
        this.mPlayer.setErrorListener((code, msg) -> mEventDispatcher.dispatchEvent(
                new LiveStatusChangeEvent(getId(), System.currentTimeMillis(), code, msg, 0)));
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                holder.setKeepScreenOn(true);
                Log.d(TAG, "AlivcPlayer onSurfaceCreated." + mPlayer);
                if (mPlayer != null) {
                    // The surface is valid only after surfaceCreated, so it is attached to the
                    // player here rather than in the constructor.
                    mPlayer.setVideoSurface(getHolder().getSurface());
                }
                Log.d(TAG, "AlivcPlayeron SurfaceCreated over.");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(TAG, "onSurfaceChanged is valid ? " + holder.getSurface().isValid());
                if (mPlayer != null) {
                    // Size or format changes are reported to the player, but the new width and
                    // height are not passed on.
                    mPlayer.setSurfaceChanged();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d(TAG, "onSurfaceDestroy.");
            }
        });
    }
    public void startToPlay(String url) {
        mPlayer.prepareAndPlay(url);
    }

    public void stopPlaying() {
        mPlayer.stop();
    }
}
