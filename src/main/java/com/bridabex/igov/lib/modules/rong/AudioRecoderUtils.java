package com.bridabex.igov.lib.modules.rong;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to an AMR file with MediaRecorder, reporting level (dB) and elapsed time (ms) on the main
 * looper while it records; the file goes to the listener on stop and is deleted on cancel.
 */
public class AudioRecoderUtils {
    public interface OnAudioStatusUpdateListener {
        void onUpdate(double db, long time);

        void onStop(String filePath);
    }

    private static final int SPACE = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable update = this::updateStatus;
    private OnAudioStatusUpdateListener listener;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    public void startRecord() throws IOException {
        if (recorder != null) cancelRecord(); // also clears a start that failed
        // Built without a Context: java.io.tmpdir is the app's cache dir on Android.
        File dir = new File(System.getProperty("java.io.tmpdir"), "voice");
        dir.mkdirs();
        file = File.createTempFile("voice", ".amr", dir);
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(update, SPACE);
    }

    private void updateStatus() {
        if (recorder == null) return;
        double amplitude = recorder.getMaxAmplitude();
        if (listener != null)
            listener.onUpdate(amplitude > 1 ? 20 * Math.log10(amplitude) : 0, SystemClock.elapsedRealtime() - startTime);
        handler.postDelayed(update, SPACE);
    }

    private void release() {
        handler.removeCallbacks(update);
        try {
            recorder.stop();
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecord() {
        if (recorder == null) throw new IllegalStateException("not recording");
        release();
        String path = file.getAbsolutePath();
        file = null; // the file is the listener's now
        if (listener != null) listener.onStop(path);
    }

    public void cancelRecord() {
        try {
            if (recorder != null) release();
        } catch (RuntimeException ignored) {
            // stop() fails when nothing was recorded; the file goes anyway.
        }
        if (file != null) file.delete();
        file = null;
    }
}
