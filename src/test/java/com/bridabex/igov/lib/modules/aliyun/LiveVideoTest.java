/*
 * Drives the ChatHostView and ChatView native views only through UI-manager commands, and checks
 * the state recorded on the live pusher and media player that each view's SurfaceViews carry.
 * Errors are not thrown. They come back as "statusChanged" JS events holding a numeric code, which
 * `codes` filters by view tag. Tag 1 is the host view, with the camera surface as child 0 and the
 * partner playback surface as child 1. Tag 2 is a standalone chat view.
 */
package com.bridabex.igov.lib.modules.aliyun;

import static org.junit.Assert.*;

import android.view.SurfaceView;

import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.player.AliVcMediaPlayer;
import com.bridabex.igov.MainActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
    private ReactApplicationContext ctx;
    private UIManagerModule ui;
    private ChatHostView host;

    @Before
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ctx = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        ui = ctx.getNativeModule(UIManagerModule.class);
        // Both views are created under root tag 1 before any command is sent, so tags 1 and 2 are
        // valid for `dispatchViewManagerCommand`.
        ui.createView(1, "ChatHostView", 1, null);
        ui.createView(2, "ChatView", 1, null);
        host = (ChatHostView) ui.resolveView(1);
    }

    /**
     * Strings are pushed as strings and every other argument is cast to Double, so numbers must be
     * written as doubles such as `-1.0`. An Integer would throw ClassCastException.
     */
    private void cmd(int tag, String name, Object... args) {
        WritableArray a = Arguments.createArray();
        for (Object o : args) {
            if (o instanceof String) a.pushString((String) o); else a.pushDouble((Double) o);
        }
        ui.dispatchViewManagerCommand(tag, name, a);
    }

    /**
     * Keeps only "statusChanged" events from the given view and collects their codes in emit
     * order.
     */
    private List<Object> codes(int tag) {
        List<Object> codes = new ArrayList<>();
        for (com.facebook.react.bridge.ReactContext.JSEvent e : ctx.getJSEvents()) {
            if (e.name.equals("statusChanged") && e.viewTag == tag) codes.add(((ReadableMap) e.data).getInt("code"));
        }
        return codes;
    }

    @Test
    public void hostCommandsReachThePusher() {
        SurfaceView camera = (SurfaceView) host.getChildAt(0);
        cmd(1, "startPublishStream", "rtmp://push/a");
        ReadableMap status = (ReadableMap) ctx.getJSEvents("statusChanged").get(0);
        // Publishing before a preview exists is reported with code -2 and does not throw.
        assertEquals("{msg=push before preview, code=-2, data=0}", status.toHashMap().toString());
        cmd(1, "startPreView");
        // The pusher is looked up on the camera surface only after `startPreView`, because that
        // command is what attaches it.
        AlivcLivePusher pusher = AlivcLivePusher.of(camera);
        cmd(1, "startPublishStream", "rtmp://push/a");
        cmd(1, "switchCamera");
        cmd(1, "switchFlash");
        cmd(1, "switchBeauty");
        cmd(1, "zoom", 2.7);
        cmd(1, "autoFocus", 0.25, 0.5);
        cmd(1, "pause");
        assertTrue(pusher.paused);
        cmd(1, "resume");
        cmd(1, "reconnect", "rtmp://push/b");
        assertEquals("rtmp://push/b", pusher.url);
        assertFalse(pusher.frontCamera || pusher.paused);
        assertTrue(pusher.flash && pusher.beauty);
        // The 2.7 zoom passed in is stored as the integer 2.
        assertEquals(2, pusher.zoom);
        assertEquals(0.5f, pusher.focusY, 0);
        cmd(1, "stopPublish");
        // Stopping the publish clears the URL, while the pusher stays attached until
        // `releaseRecorder` detaches it from the camera surface.
        assertNull(pusher.url);
        cmd(1, "releaseRecorder");
        assertNull(AlivcLivePusher.of(camera));
        // Only the early publish produced a status, so every later command on the host completed
        // without error.
        assertEquals(List.of(-2), codes(1));
    }

    @Test
    public void launchChatsPlaysBesideTheCamera() {
        cmd(1, "startPreView");
        // The partner player lives on the host's second child surface, next to the camera.
        AliVcMediaPlayer partner = AliVcMediaPlayer.of((SurfaceView) host.getChildAt(1));
        cmd(1, "launchChats", "rtmp://play/partner");
        assertEquals("rtmp://play/partner", partner.url);
        // Starting the chat leaves the camera pusher in place.
        assertNotNull(AlivcLivePusher.of((SurfaceView) host.getChildAt(0)));
        cmd(1, "abortChat");
        assertNull(partner.url);
    }

    @Test
    public void chatViewPlaysItsUrl() {
        AliVcMediaPlayer player = AliVcMediaPlayer.of((SurfaceView) ui.resolveView(2));
        cmd(2, "startToPlay", "rtmp://play/a");
        assertEquals("rtmp://play/a", player.url);
        cmd(2, "stopPlaying");
        assertNull(player.url);
        // An empty URL is refused with status -1 rather than being handed to the player.
        cmd(2, "startToPlay", "");
        assertEquals("{msg=empty play url, code=-1, data=0}",
                ((ReadableMap) ctx.getJSEvents("statusChanged").get(0)).toHashMap().toString());
        assertEquals(List.of(-1), codes(2));
    }

    @Test
    public void misuseComesBackAsStatus() {
        cmd(1, "switchCamera");
        cmd(1, "startPreView");
        cmd(1, "switchFlash");
        cmd(1, "pause");
        cmd(1, "resume");
        cmd(1, "zoom", -1.0);
        cmd(1, "startPublishStream", "");
        cmd(1, "startPublishStream", "rtmp://push/a");
        cmd(1, "startPublishStream", "rtmp://push/a");
        cmd(1, "releaseRecorder");
        cmd(1, "stopPublish");
        // The expected list holds eight codes for eleven calls on the host, in call order. Code -5
        // appears both early in the sequence and for `stopPublish` after the recorder was
        // released.
        assertEquals(List.of(-6, -7, -5, -9, -8, -3, -4, -5), codes(1));
        cmd(2, "stopPlaying");
        // Stopping a chat view that never started playing reports -2 on tag 2, separate from the
        // host's codes.
        assertEquals(List.of(-2), codes(2));
    }
}
