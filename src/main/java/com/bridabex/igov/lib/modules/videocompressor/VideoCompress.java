/*
 * Transcodes a video file on a worker thread. The first video track is decoded and re-encoded as
 * H.264 at 450 kbit/s and 25 fps with a one-second key-frame interval. The first audio track's
 * samples are then copied unchanged into the same MP4. compressVideoLow() posts onStart, runs
 * transcode() on a new thread, and posts onSuccess or onFail after transcode returns or throws an
 * IOException or RuntimeException. Progress is posted through the same main-looper Handler, so
 * listeners run in posting order.
 */
package com.bridabex.igov.lib.modules.videocompressor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Re-encodes a video's picture as H.264 at a low bit rate and copies its sound, off the main thread. */
public class VideoCompress {
    private static final String TAG = "VideoCompress";
    private static final String OUTPUT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int LOW_BIT_RATE = 450 * 1000;
    private static final int FRAME_RATE = 25;
    /**
     * Each dequeue waits at most 10 ms (10000 µs), so the loop keeps cycling between extractor,
     * decoder and encoder rather than blocking on one of them.
     */
    private static final long TIMEOUT_US = 10000;
    private static final int AUDIO_BUFFER_SIZE = 256 * 1024;

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    /** Compresses src into dst; the listener is called on the main thread. */
    public static void compressVideoLow(final String src, final String dst, final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Posted before the worker starts, so onStart runs ahead of any progress or result
        // callback.
        main.post(listener::onStart);
        new Thread(() -> {
            boolean ok = false;
            try {
                transcode(src, dst, LOW_BIT_RATE, main, listener);
                ok = true;
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "cannot compress " + src, e);
            }
            final boolean success = ok;
            main.post(() -> {
                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            });
        }, TAG).start();
    }

    private static void transcode(String src, String dst, int bitRate, Handler main, CompressListener listener)
            throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            int video = -1;
            int audio = -1;
            // Only the first track of each kind is kept; later video or audio tracks are ignored.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (video < 0 && mime.startsWith("video/")) {
                    video = i;
                } else if (audio < 0 && mime.startsWith("audio/")) {
                    audio = i;
                }
            }
            if (video < 0) {
                throw new IOException("no video track in " + src);
            }
            MediaFormat input = extractor.getTrackFormat(video);
            // A missing duration becomes 0, which pins progress at 0 until the final 100.
            long duration = input.containsKey(MediaFormat.KEY_DURATION) ? input.getLong(MediaFormat.KEY_DURATION) : 0;
            // The output keeps the source width and height; only bit rate, frame rate and
            // key-frame spacing are set anew.
            MediaFormat output = MediaFormat.createVideoFormat(OUTPUT_MIME,
                    input.getInteger(MediaFormat.KEY_WIDTH), input.getInteger(MediaFormat.KEY_HEIGHT));
            output.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            output.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            output.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            output.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

            // The decoder follows the source track's MIME type; when no codec handles it, the
            // exception propagates and compressVideoLow reports onFail.
            decoder = MediaCodec.createDecoderByType(input.getString(MediaFormat.KEY_MIME));
            decoder.configure(input, null, null, 0);
            decoder.start();
            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
            encoder.configure(output, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (input.containsKey(MediaFormat.KEY_ROTATION)) {
                // Rotation is stored as a hint, not applied to pixels, so players turn the output
                // the same way as the source.
                muxer.setOrientationHint(input.getInteger(MediaFormat.KEY_ROTATION));
            }

            // decoder output buffers (raw frames) go straight into the encoder's input buffers
            extractor.selectTrack(video);
            MediaCodec.BufferInfo frame = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();
            // Muxer track indexes; both stay -1 until the encoder reports its output format.
            int videoTrack = -1;
            int audioTrack = -1;
            // The encoder input buffer is held across passes: dequeued once and kept until a
            // decoded frame fills it, so no buffer is lost while the decoder has nothing ready.
            int encoderInput = -1;
            int lastPercent = -1;
            boolean inputDone = false;
            boolean decoded = false;
            boolean encoded = false;
            // Each pass feeds at most one sample to the decoder, moves at most one frame to the
            // encoder and drains at most one encoded buffer. The loop ends only when the encoder
            // emits end-of-stream.
            while (!encoded) {
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                        inputDone = size < 0;
                        decoder.queueInputBuffer(index, 0, Math.max(size, 0), inputDone ? 0 : extractor.getSampleTime(),
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        extractor.advance();
                    }
                }
                if (!decoded) {
                    if (encoderInput < 0) {
                        encoderInput = encoder.dequeueInputBuffer(TIMEOUT_US);
                    }
                    // The decoder is polled only while an encoder buffer is in hand, so a dequeued
                    // frame always has somewhere to go.
                    int index = encoderInput >= 0 ? decoder.dequeueOutputBuffer(frame, TIMEOUT_US) : -1;
                    if (index >= 0) {
                        ByteBuffer raw = decoder.getOutputBuffer(index);
                        // Narrows raw to the valid bytes. For example, offset 0 and size 460800
                        // copy exactly one 640x480 semiplanar frame, since 640*480*1.5 = 460800.
                        raw.position(frame.offset).limit(frame.offset + frame.size);
                        ByteBuffer in = encoder.getInputBuffer(encoderInput);
                        in.clear();
                        in.put(raw);
                        decoded = (frame.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        encoder.queueInputBuffer(encoderInput, 0, frame.size, frame.presentationTimeUs,
                                decoded ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        decoder.releaseOutputBuffer(index, false);
                        encoderInput = -1;
                    }
                }
                int index = encoder.dequeueOutputBuffer(sample, TIMEOUT_US);
                // This event arrives before the first encoded buffer. Tracks must be added and the
                // muxer started before writeSampleData, and the audio track is added here too
                // because a started muxer takes no new tracks.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    videoTrack = muxer.addTrack(encoder.getOutputFormat());
                    if (audio >= 0) {
                        audioTrack = muxer.addTrack(extractor.getTrackFormat(audio));
                    }
                    muxer.start();
                } else if (index >= 0) {
                    // codec config (SPS/PPS) already travels in the output format
                    if ((sample.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && sample.size > 0) {
                        muxer.writeSampleData(videoTrack, encoder.getOutputBuffer(index), sample);
                        // Progress comes from the sample's timestamp and is capped at 99 until the
                        // muxer stops. For example, 4,500,000 µs into a 10,000,000 µs video gives
                        // 45. Only changes are posted.
                        int percent = duration > 0 ? (int) Math.min(99, sample.presentationTimeUs * 100 / duration) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            progress(main, listener, percent);
                        }
                    }
                    encoder.releaseOutputBuffer(index, false);
                    encoded = (sample.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }

            // Audio is copied only after all video is written, reusing the extractor with just the
            // audio track selected; timestamps keep the two tracks aligned.
            if (audioTrack >= 0) {
                extractor.unselectTrack(video);
                extractor.selectTrack(audio);
                ByteBuffer buffer = ByteBuffer.allocate(AUDIO_BUFFER_SIZE);
                int size;
                while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                    sample.set(0, size, extractor.getSampleTime(),
                            (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(audioTrack, buffer, sample);
                    buffer.clear();
                    extractor.advance();
                }
            }
            // Stopping finalises the MP4; 100 is posted after that and before the result, so
            // onProgress(100) precedes onSuccess.
            muxer.stop();
            progress(main, listener, 100);
        } finally {
            extractor.release();
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    private static void progress(Handler main, final CompressListener listener, final float percent) {
        main.post(() -> listener.onProgress(percent));
    }
}
