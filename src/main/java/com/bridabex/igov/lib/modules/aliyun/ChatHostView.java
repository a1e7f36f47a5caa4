/*
 * Builds the native host view, with a camera preview surface and a partner playback surface side
 * by side, and forwards push errors to JavaScript as statusChanged events. The constructor sets up
 * the publisher and the partner player, and startPreView later binds the preview to the camera
 * surface.
 */
package com.bridabex.igov.lib.modules.aliyun;

import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;

/**
 * Camera host view. A SurfaceView for the preview and one for the co-streaming partner share the
 * layout, and the public publisher and parter fields are what ChatHostManager uses to run push and
 * co-streaming commands.
 */
public class ChatHostView extends LinearLayout {

    private SurfaceView _CameraSurface;
    public PublisherSDKHelper publisher;
    public ParterSDKHelper parter = new ParterSDKHelper();
    private ThemedReactContext context;
    /**
     * Fetched once from UIManagerModule, so the publisher's error callbacks can queue events
     * without looking it up again.
     */
    private final EventDispatcher mEventDispatcher;

    public ChatHostView(ThemedReactContext context) {
        super(context);
        this.context = context;
        this.mEventDispatcher = context.getNativeModule(UIManagerModule.class).getEventDispatcher();
        this._CameraSurface = new SurfaceView(context.getApplicationContext());
        publisher = new PublisherSDKHelper();
        publisher.initRecorder(context.getApplicationContext(), new AlivcLivePushErrorListener() {
            @Override
            public void onSystemError(AlivcLivePusher alivcLivePusher, AlivcLivePushError alivcLivePushError) {
                // getId() is read when the error fires, so the event carries the React tag set on
                // this view after construction. For errors, data is always 0.
                mEventDispatcher.dispatchEvent(new LiveStatusChangeEvent(getId(), System.currentTimeMillis(), alivcLivePushError.getCode(), alivcLivePushError.getMsg(), 0));
            }

            @Override
            public void onSDKError(AlivcLivePusher alivcLivePusher, AlivcLivePushError alivcLivePushError) {
                mEventDispatcher.dispatchEvent(new LiveStatusChangeEvent(getId(), System.currentTimeMillis(), alivcLivePushError.getCode(), alivcLivePushError.getMsg(), 0));
            }
        }, null, null);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Both surfaces reuse these params. In this horizontal LinearLayout, MATCH_PARENT width
        // with an equal weight of 1 gives each surface half the width.
        params.weight = 1;
        this.addView(this._CameraSurface, params);
        SurfaceView parterSurface = new SurfaceView(context.getApplicationContext());
        parter.initPlayer(context.getApplicationContext(), parterSurface);
        this.addView(parterSurface, params);
    }
    public void startPreView() {
        // The preview starts only when asked, after the camera surface is already in the layout.
        publisher.startPreView(this._CameraSurface);
    }
}
