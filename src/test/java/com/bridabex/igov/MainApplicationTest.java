/*
 * Robolectric tests that start MainActivity and check how the app is wired. The @Before step sets
 * up the activity and takes the current ReactApplicationContext from the application's
 * ReactNativeHost for both tests. One test looks up each native module and view manager by its
 * JavaScript name. The other writes a file into the app's files directory and reads it back
 * through the FileProvider authority.
 */
package com.bridabex.igov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.bridabex.igov.lib.modules.ToolsManager;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private MainActivity activity;
    private ReactApplicationContext ctx;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The context is read right after setup(), so both tests depend on it being created while
        // the activity starts; otherwise ctx is null.
        ctx = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }

    @Test
    public void appStartsWithEveryModuleAndViewManager() {
        assertTrue(activity.getApplication() instanceof MainApplication);
        assertSame(activity, ctx.getCurrentActivity());
        for (String name : new String[]{"ToolsManager", "OSSManager", "GeoToolsManager", "LBSTraceManager",
                "RongManager", "SpeechManager"}) {
            // Lookup goes by the string each module returns from getName(), so this checks both
            // registration and naming.
            assertEquals(name, ctx.getNativeModule(name).getName());
        }
        assertTrue(ctx.getNativeModule("ToolsManager") instanceof ToolsManager);
        UIManagerModule ui = ctx.getNativeModule(UIManagerModule.class);
        for (String name : new String[]{"ChatHostView", "ChatView", "BMapView"}) {
            assertEquals(name, ui.getViewManager(name).getName());
        }
    }

    @Test
    public void fileProviderServesAppFiles() throws Exception {
        File file = new File(activity.getFilesDir(), "shared.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        // The authority has to match the provider declared for the app; getUriForFile throws
        // IllegalArgumentException for files outside its configured paths.
        Uri uri = FileProvider.getUriForFile(activity, "com.bridabex.igov.fileprovider", file);
        assertEquals("content", uri.getScheme());
        assertEquals("com.bridabex.igov.fileprovider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertNotNull(in);
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
