package com.bridabex.igov.lib.modules.aliyun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.bridabex.igov.MainActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import ossserver.OSSServer;

@RunWith(RobolectricTestRunner.class)
public class OSSManagerTest {
    /**
     * An expiry far in the future, so the token set with it stays valid for the whole test.
     */
    private static final String FUTURE = "2099-01-01T00:00:00Z";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private OSSServer server;
    private ReactApplicationContext ctx;
    private OSSManager oss;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server choose a free port, which `port()` then reports for the proxy
        // setting.
        server = new OSSServer(0, tmp.newFolder("oss").toPath()).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ctx = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        oss = (OSSManager) ctx.getNativeModule("OSSManager");
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private void setSts(String keyId, String token, String expiration) {
        PromiseImpl p = new PromiseImpl(null, null);
        // The secret is derived from the key ID. The endpoint and bucket are the same for every
        // test, and `setStsToken` resolves `true` synchronously.
        oss.setStsToken(keyId, "secret-" + keyId, token, expiration, "http://img.example", "bucket", p);
        assertEquals(true, p.getValue());
    }

    private File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size makes the content repeatable between runs and different for each
        // file size.
        new Random(size).nextBytes(data);
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    private PromiseImpl upload(String path, String urlPath, int taskid) throws Exception {
        PromiseImpl p = new PromiseImpl(null, null);
        oss.upload(path, urlPath, taskid, p);
        // Waits up to 20000 for the upload to settle and fails the test if it does not.
        assertTrue(p.await(20000));
        return p;
    }

    @Test
    public void stsTokenSignsTheNextUpload() throws Exception {
        File f = file("a.txt", 10);
        // This token's expiry is already in the past.
        setSts("AKID0", "TOKEN0", "2000-01-01T00:00:00Z");
        assertTrue(upload(f.getPath(), "a.txt", 1).isResolved());
        // The Authorization header starts with "OSS <keyId>:", so its prefix shows which key
        // signed the request.
        assertTrue(server.lastHeader("Authorization").startsWith("OSS AKID0:"));
        assertEquals("TOKEN0", server.lastHeader("x-oss-security-token"));
        // the first token has expired, so the SDK asks again and gets the newest keys
        setSts("AKID1", "TOKEN1", FUTURE);
        assertTrue(upload(f.getPath(), "b.txt", 2).isResolved());
        assertTrue(server.lastHeader("Authorization").startsWith("OSS AKID1:"));
        assertEquals("TOKEN1", server.lastHeader("x-oss-security-token"));
    }

    @Test
    public void uploadSendsTheFileAndReportsProgress() throws Exception {
        setSts("AKID1", "TOKEN1", FUTURE);
        File f = file("photo.jpg", 300 * 1024);
        // The object key is the part of the URL after the endpoint host, so this upload is stored
        // as "photos/2024/photo.jpg".
        PromiseImpl p = upload(f.getPath(), "http://img.example/photos/2024/photo.jpg", 7);
        assertEquals(true, p.getValue());
        assertArrayEquals(Files.readAllBytes(f.toPath()), server.object("photos/2024/photo.jpg"));
        List<Object> events = ctx.getJSEvents("OSSUploadProgressChanged");
        assertFalse(events.isEmpty());
        double last = 0;
        for (Object e : events) {
            WritableMap m = (WritableMap) e;
            assertEquals(7, m.getInt("taskId"));
            assertEquals(f.length(), m.getDouble("totalSize"), 0);
            // Progress must never go backwards. Every event carries the task ID and the full file
            // size.
            assertTrue(m.getDouble("currentSize") >= last);
            last = m.getDouble("currentSize");
        }
        // The last event reports the whole file as sent.
        assertEquals(f.length(), last, 0);

        File g = file("note.txt", 2000);
        assertTrue(upload(Uri.fromFile(g).toString(), "docs/note.txt", 8).isResolved());
        assertArrayEquals(Files.readAllBytes(g.toPath()), server.object("docs/note.txt"));
        assertTrue(upload(g.getPath(), "https://img.example/docs/secure.txt", 9).isResolved());
        assertArrayEquals(Files.readAllBytes(g.toPath()), server.object("docs/secure.txt"));
        // The earlier object is still intact after the later uploads.
        assertArrayEquals(Files.readAllBytes(f.toPath()), server.object("photos/2024/photo.jpg"));
    }

    @Test
    public void missingFileAndServerErrorReject() throws Exception {
        PromiseImpl p = new PromiseImpl(null, null);
        // A missing file makes `upload` return 0 at once and reject with "-1", before any request
        // is signed or any progress is reported.
        assertEquals(0, oss.upload(new File(tmp.getRoot(), "none.jpg").getPath(), "none.jpg", 3, p));
        assertTrue(p.isRejected());
        assertEquals("-1", p.getCode());
        // The task was never started, so there is nothing to cancel.
        assertFalse(oss.cancelUpload(3));
        assertNull(server.lastHeader("Authorization"));
        assertTrue(ctx.getJSEvents("OSSUploadProgressChanged").isEmpty());

        // Empty keys make the server refuse the request. Its error code "AccessDenied" becomes the
        // promise's rejection code, and nothing is stored.
        setSts("", "", FUTURE);
        p = upload(file("e.txt", 5).getPath(), "e.txt", 4);
        assertTrue(p.isRejected());
        assertEquals("AccessDenied", p.getCode());
        assertNull(server.object("e.txt"));
    }

    @Test
    public void cancelUploadKnowsStartedTasksOnly() throws Exception {
        setSts("AKID1", "TOKEN1", FUTURE);
        PromiseImpl p = new PromiseImpl(null, null);
        // A 2 MiB file keeps the upload running long enough for the cancel below to find it.
        oss.upload(file("big.bin", 2 * 1024 * 1024).getPath(), "big.bin", 5, p);
        assertTrue(oss.cancelUpload(5));
        assertFalse(oss.cancelUpload(6));
        // After cancelling, the promise still settles within the wait.
        assertTrue(p.await(20000));
    }
}
