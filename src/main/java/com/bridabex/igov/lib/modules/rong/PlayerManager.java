/*
 * Singleton voice-clip player that pairs one MediaPlayer with the platform AudioManager. play()
 * first stops any earlier clip, then switches to in-communication mode and routes to the speaker
 * when getCurrentMode() says so, and prepares asynchronously. Preparation starts playback;
 * completion, error or stop release the player and restore normal mode. The current clip's
 * callback is cleared once either onComplete or onStop fires, so at most one of them reaches it.
 */
package com.bridabex.igov.lib.modules.rong;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays voice clips with MediaPlayer on the voice stream; the route goes to the speaker, the earpiece or, while one
 * is plugged in, the headset (mode 1).
 */
public class PlayerManager {
    public static final int MODE_SPEAKER = 0, MODE_HEADSET = 1, MODE_EARPIECE = 2;
    /**
     * Shared instance; it is replaced when a caller's application context differs from the one it
     * holds.
     */
    private static PlayerManager manager;
    private final Context context;
    private final AudioManager audioManager;
    private MediaPlayer player;
    private PlayCallback callback;
    /**
     * The route chosen by the change methods; a plugged-in wired headset overrides it in
     * getCurrentMode without changing it.
     */
    private int mode = MODE_SPEAKER;

    public interface PlayCallback {
        void onPrepared();

        void onComplete();

        void onStop();
    }

    private PlayerManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized PlayerManager getManager(Context context) {
        // Comparing against the application context lets every activity of the app share one
        // instance.
        if (manager == null || manager.context != context.getApplicationContext())
            manager = new PlayerManager(context.getApplicationContext());
        return manager;
    }

    /** Plays the file or url; a clip still playing is stopped first. */
    public void play(String uri, final PlayCallback cb) {
        stop();
        callback = cb;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        player.setOnPreparedListener(mp -> {
            mp.start();
            cb.onPrepared();
        });
        player.setOnCompletionListener(mp -> {
            release();
            callback = null;
            cb.onComplete();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener; stop() delivers onStop instead.
            stop();
            return true;
        });
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(getCurrentMode() == MODE_SPEAKER);
        try {
            player.setDataSource(uri);
            player.prepareAsync();
        } catch (Exception e) {
            stop();
        }
    }

    private void release() {
        if (player != null) player.release();
        player = null;
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void stop() {
        release();
        PlayCallback cb = callback;
        callback = null;
        if (cb != null) cb.onStop();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getCurrentMode() {
        return audioManager.isWiredHeadsetOn() ? MODE_HEADSET : mode;
    }

    public void changeToSpeakerMode() {
        mode = MODE_SPEAKER;
        audioManager.setSpeakerphoneOn(true);
    }

    public void changeToEarpieceMode() {
        mode = MODE_EARPIECE;
        audioManager.setSpeakerphoneOn(false);
    }
}
