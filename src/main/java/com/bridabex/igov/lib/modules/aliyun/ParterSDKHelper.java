/*
 * Wraps the player that shows the co-streaming partner. initPlayer binds it to a surface and must
 * run before startToPlay or stopPlaying, which use the player it creates.
 */
package com.bridabex.igov.lib.modules.aliyun;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;

public class ParterSDKHelper {
    private static final String TAG = ParterSDKHelper.class.getName();

    private AliVcMediaPlayer chatParter;

    /**
     * 播放器初始化
     */
    public void initPlayer(Context context, SurfaceView surfaceView) {
        // Each call replaces the previous player with one that draws on the given surface.
        chatParter = new AliVcMediaPlayer(context, surfaceView);
        Log.d(TAG, "Call mChatHost.init()");
        chatParter.setErrorListener(new MediaPlayer.MediaPlayerErrorListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }
    /**
     * 开始连麦
     *
     */
    public void startToPlay(String url) {
        // url is the partner's stream address, passed in from ChatHostManager's launchChats
        // command.
        chatParter.prepareAndPlay(url);
    }
    /**
     * 停止连麦
     *
     */
    public void stopPlaying() {
        chatParter.stop();
    }
}
