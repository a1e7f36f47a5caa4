// Stand-in for the player SDK's player interface: only its error listener.
package com.alivc.player;

public interface MediaPlayer {
    interface MediaPlayerErrorListener {
        void onError(int errorCode, String errorMsg);
    }
}
