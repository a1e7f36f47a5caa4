/*
 * Tests the ToolsManager native module through a Robolectric-built MainActivity whose React
 * context supplies the module. Each test calls one module method with the shared promise `p` or a
 * callback lambda, and then checks the settled value, the rejection code or the side effects. Side
 * effects include started intents, files written under the activity's directories and shadow media
 * state. Media work that finishes on the main looper is waited for through `settled()`. Later
 * calls in a test use a fresh promise so that each result is read on its own.
 */
package com.bridabex.igov.lib.modules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bridabex.igov.MainActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ToolsManagerTest {
    private MainActivity activity;
    private ReactApplicationContext ctx;
    private ToolsManager tools;
    private File dir;
    private PromiseImpl p;

    @Before
    public void start() {
        // `setup()` runs the activity through its lifecycle, so the React host has a current
        // context by the time it is read on the next line.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ctx = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        tools = (ToolsManager) ctx.getNativeModule("ToolsManager");
        dir = activity.getFilesDir();
        p = new PromiseImpl(null, null);
    }

    /**
     * Creates any missing parent folders, so names such as "sub/b" work, and writes `bytes` zero
     * bytes. Only the file length matters to callers.
     */
    private File write(File parent, String name, int bytes) throws Exception {
        File f = new File(parent, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    private String image(String name, int w, int h) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /**
     * Reads only the bounds, without decoding pixels, and then checks the first two bytes for the
     * JPEG start-of-image marker. For example, a 100×75 JPEG yields "100x75 image/jpeg", and any
     * other format ends in " ?".
     */
    private static String jpeg(Object path) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile((String) path, o);
        byte[] b = Files.readAllBytes(new File((String) path).toPath());
        return o.outWidth + "x" + o.outHeight + (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 ? " image/jpeg" : " ?");
    }

    /**
     * Runs up to 500 rounds of a short `await(10)`, idling the main looper between rounds so that
     * work posted there can complete. It returns `p` whether or not it settled, so callers read
     * the value or code directly.
     */
    private PromiseImpl settled() throws Exception {
        for (int i = 0; i < 500 && !p.await(10); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return p;
    }

    @Test
    public void toPinyin() {
        WritableArray names = Arguments.createArray();
        for (String n : new String[]{"张三", "Tom", "李四a"}) names.pushString(n);
        tools.toPinyin(names, p);
        // Each name maps to "FULL|INITIALS" in upper case. The trailing Latin letter in "李四a" is
        // dropped, and a purely Latin name such as "Tom" gets no entry at all.
        WritableMap m = (WritableMap) p.getValue();
        assertEquals("ZHANGSAN|ZS", m.getString("张三"));
        assertEquals("LISI|LS", m.getString("李四a"));
        assertFalse(m.hasKey("Tom"));
    }

    @Test
    public void countThenClearCache() throws Exception {
        Object[] got = new Object[1];
        write(activity.getCacheDir(), "a", 3);
        write(activity.getExternalCacheDir(), "sub/b", 5);
        // The callback receives the size as its first argument. 3 bytes in the internal cache plus
        // 5 bytes in a subfolder of the external cache give 8, so both cache roots are counted
        // recursively.
        tools.countCacheSize(a -> got[0] = a[0]);
        assertEquals(8, ((Number) got[0]).longValue());
        tools.clearCache(a -> got[0] = "cleared");
        assertEquals("cleared", got[0]);
        tools.countCacheSize(a -> got[0] = a[0]);
        assertEquals(0, ((Number) got[0]).longValue());
    }

    @Test
    public void openAppStartsTheActivity() {
        ComponentName other = new ComponentName("com.other", "com.other.Main");
        tools.openApp("com.other", "com.other.Main", p);
        assertEquals(true, p.getValue());
        assertEquals(other, shadowOf(activity).getNextStartedActivity().getComponent());
        // With no current activity, the launch is expected to go through the application context
        // instead, which the assertion below checks on the application's shadow.
        ctx.setCurrentActivity(null);
        tools.openApp("com.other", "com.other.Main", new PromiseImpl(null, null));
        assertEquals(other, shadowOf(activity.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void convertModToMp4() throws Exception {
        // The file content is irrelevant. The shadow retriever, extractor and encoder registered
        // below supply every frame and track.
        String path = write(dir, "clip.mp4", 10).getPath();
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ShadowMediaExtractor.addTrack(toDataSource(path), MediaFormat.createVideoFormat("video/avc", 64, 48), new byte[2000]);
        ShadowMediaExtractor.addTrack(toDataSource(path), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[300]);
        // the device's H.264 encoder halves what it is given
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512,
                (in, out) -> out.put(in.position(in.position() + in.remaining() / 2))));
        tools.convertModToMp4("file://" + path, p);
        WritableMap m = (WritableMap) settled().getValue();
        assertEquals(dir + "/clip.jpg", m.getString("thumb"));
        assertEquals("64x48 image/jpeg", jpeg(m.getString("thumb")));
        assertEquals(dir + "/clip-compress.mp4", m.getString("video"));
        // The 2000-byte video track passes through the halving encoder to 1000 bytes, and the
        // 300-byte audio track is copied unchanged, giving 1300.
        assertEquals(1000 + 300, new File(m.getString("video")).length());
    }

    @Test
    public void convertModToMp4RejectsUndecodableVideo() throws Exception {
        String path = write(dir, "bad.mp4", 10).getPath();
        // what a device's retriever throws for a file it cannot read
        ShadowMediaMetadataRetriever.addException(toDataSource(path), new RuntimeException("setDataSource failed"));
        tools.convertModToMp4(path, p);
        assertEquals("-1", settled().getCode());
        // a file the retriever opens but finds no frame in
        p = new PromiseImpl(null, null);
        // "blank.mp4" has no frame registered with the shadow retriever, so no thumbnail can be
        // taken and the call rejects with the same "-1" code.
        tools.convertModToMp4(write(dir, "blank.mp4", 10).getPath(), p);
        assertEquals("-1", settled().getCode());
    }

    @Test
    public void packageInfo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tools.packageInfo(p);
        WritableMap m = (WritableMap) p.getValue();
        assertEquals("1.0", m.getString("versionName"));
        assertEquals(1, m.getInt("versionCode"));
        // When external storage is mounted, the update folder is reported under its root and is
        // also created, as the next assertion checks.
        assertEquals(Environment.getExternalStorageDirectory() + "/cm/Update/", m.getString("folder"));
        assertTrue(new File(m.getString("folder")).isDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        p = new PromiseImpl(null, null);
        tools.packageInfo(p);
        // When storage is removed, the map still resolves but leaves out "folder".
        assertFalse(((WritableMap) p.getValue()).hasKey("folder"));
    }

    @Test
    public void installApk() throws Exception {
        File apk = write(dir, "update.apk", 10);
        tools.installApk(apk.getPath(), p);
        assertEquals(true, p.getValue());
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals("file://" + apk, i.getDataString());
        p = new PromiseImpl(null, null);
        tools.installApk(dir + "/none.apk", p);
        assertEquals("-1", p.getCode());
    }

    @Test
    public void getDeviceUUID() {
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("355458061189396");
        tools.getDeviceUUID(p);
        // The device ID is returned unchanged.
        assertEquals("355458061189396", p.getValue());
    }

    @Test
    public void resizeImage() throws Exception {
        tools.resizeImage("file://" + image("big.png", 400, 300), 100, 100, p);
        // A 400×300 PNG fitted into a 100×100 box scales by 0.25 to 100×75, which keeps the aspect
        // ratio. The output is JPEG even though the input was PNG.
        assertEquals("100x75 image/jpeg", jpeg(p.getValue()));
    }

    @Test
    public void resizeImageKeepsSmallImagesAndRejectsMissingFiles() throws Exception {
        tools.resizeImage(image("small.png", 50, 40), 100, 100, p);
        // An image already inside the box keeps its 50×40 size and is only re-encoded to JPEG.
        assertEquals("50x40 image/jpeg", jpeg(p.getValue()));
        p = new PromiseImpl(null, null);
        tools.resizeImage(dir + "/none.png", 100, 100, p);
        assertEquals("-1", p.getCode());
    }

    @Test
    public void playRingtoneUnlessSilent() {
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Registers the default notification sound with the shadow player and gives it a 1000 ms
        // duration, so that it can be prepared and played.
        ShadowMediaPlayer.addMediaInfo(toDataSource(ctx, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        tools.playRingtone();
        // `ringtone` is read directly as a field. In silent mode no player is created at all.
        assertNull(tools.ringtone);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        tools.playRingtone();
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, tools.ringtone.getUri());
        assertTrue(tools.ringtone.isPlaying());
    }
}
