/*
 * An end-to-end run from JUnit under Robolectric that calls native modules and view managers as
 * JavaScript would and prints each result with a fixed prefix. It builds MainActivity and fetches
 * the React context and UIManagerModule. It then exercises tools, map, storage, chat, speech and
 * chat view, in that order. Asynchronous results come back through printing callbacks or
 * PromiseImpl instances, and idle() runs posted main-looper work so those prints happen. Events
 * the context collected for JavaScript are printed last.
 */
package com.bridabex.igov;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.EditText;

import com.bridabex.igov.lib.modules.ToolsManager;
import com.bridabex.igov.lib.modules.aliyun.OSSManager;
import com.bridabex.igov.lib.modules.bmap.GeoToolsManager;
import com.bridabex.igov.lib.modules.rong.RongManager;
import com.bridabex.igov.lib.modules.xfyun.SpeechManager;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.iflytek.cloud.ui.RecognizerDialog;

import io.rong.imlib.ImServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import ossserver.OSSServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The start (`mvn -B test -Dtest=StartExample`): launches MainActivity under Robolectric, so that the app creates
 * MainApplication and its package, then does what the iMetric JavaScript would: takes modules and view managers by
 * their JS names, calls them with input, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static void print(String what, Object value) {
        System.out.println("iMetric> " + what + ": " + value);
    }

    private static PromiseImpl promise(String what) {
        // Prints instead of settling: the first argument on resolve, and the code and message on
        // reject.
        return new PromiseImpl(v -> print(what + " resolved", v[0]), v -> print(what + " rejected", v[0] + " " + v[1]));
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so work posted there, such as map and dialog
        // work, finishes before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WritableArray args(Object value) {
        WritableArray array = Arguments.createArray();
        if (value instanceof String) {
            array.pushString((String) value);
        } else {
            // Any non-String is cast to WritableMap, so only strings and maps may be passed.
            array.pushMap((WritableMap) value);
        }
        return array;
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext ctx = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        UIManagerModule ui = ctx.getNativeModule(UIManagerModule.class);
        print("application", activity.getApplication().getClass().getName());
        print("native modules", ctx.getNativeModuleNames());
        print("view managers", ui.getViewManagerNames());

        ToolsManager tools = (ToolsManager) ctx.getNativeModule("ToolsManager");
        WritableArray names = Arguments.createArray();
        names.pushString("张三");
        names.pushString("Tom");
        tools.toPinyin(names, promise("ToolsManager.toPinyin"));
        tools.packageInfo(promise("ToolsManager.packageInfo"));
        // A 1024-byte file in the cache dir gives countCacheSize something non-zero to count.
        Files.write(new File(activity.getCacheDir(), "example.bin").toPath(), new byte[1024]);
        tools.countCacheSize(v -> print("ToolsManager.countCacheSize", v[0]));

        GeoToolsManager geo = (GeoToolsManager) ctx.getNativeModule("GeoToolsManager");
        geo.coordinateConverter(39.915, 116.404, v -> print("GeoToolsManager.coordinateConverter", v[0]));
        geo.offlineMapCheck("宁波", promise("GeoToolsManager.offlineMapCheck"));
        geo.offlineMapDownload(180, promise("GeoToolsManager.offlineMapDownload"));
        // Lets main-thread work from the map calls finish before any view is made.
        idle();

        // Creates view tag 2 of type BMapView under root tag 1; the commands below address it by
        // that tag.
        ui.createView(2, "BMapView", 1, null);
        idle();
        WritableMap center = Arguments.createMap();
        center.putDouble("lat", 29.806651);
        center.putDouble("lng", 121.606983);
        center.putDouble("zoom", 16);
        // Commands take their arguments as an array; args() wraps the map or the path as its
        // single element.
        ui.dispatchViewManagerCommand(2, "setCenter", args(center));
        ui.dispatchViewManagerCommand(2, "capture", args(new File(activity.getCacheDir(), "map.png").getPath()));
        idle();

        OSSServer storage = new OSSServer(0, Files.createTempDirectory("oss")).start();
        // The JVM-wide HTTP proxy points at the local server, so the upload to the example host
        // reaches it instead of the network.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(storage.port()));
        OSSManager oss = (OSSManager) ctx.getNativeModule("OSSManager");
        oss.setStsToken("EXAMPLEKEY", "secret", "token", "2099-01-01T00:00:00Z", "http://img.example", "igov",
                promise("OSSManager.setStsToken"));
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[4096]);
        PromiseImpl upload = promise("OSSManager.upload");
        oss.upload(photo.getPath(), "http://img.example/photos/photo.jpg", 1, upload);
        // Waits on the upload's promise, with 20000 as the limit, before reading what the server
        // stored.
        upload.await(20000);
        print("object-storage server holds photos/photo.jpg, bytes", storage.object("photos/photo.jpg").length);
        storage.stop();

        // The device's part: the app's task is the one running in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(activity.getPackageName(), MainActivity.class.getName());
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        RongManager rong = (RongManager) ctx.getNativeModule("RongManager");
        ImServer im = ImServer.getDefault();
        // Connects as alice with a token issued by the in-process chat server; bob then sends to
        // alice through that server before the unread count is requested.
        rong.connect(im.issueToken("alice"), promise("RongManager.connect"));
        rong.sendTextMessage(1, "bob", "你好", "", promise("RongManager.sendTextMessage"));
        im.send("bob", Conversation.ConversationType.PRIVATE, "alice", TextMessage.obtain("收到"));
        rong.getTotalUnreadCount(promise("RongManager.getTotalUnreadCount"));

        SpeechManager speech = (SpeechManager) ctx.getNativeModule("SpeechManager");
        // idle() runs the posted work so the recognizer dialog exists before it is fetched as the
        // latest dialog.
        speech.show();
        idle();
        RecognizerDialog dialog = (RecognizerDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("打开地图");
        // Fills the dialog's text field and presses its positive button to produce a recognition
        // result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ui.createView(3, "ChatView", 1, null);
        ui.dispatchViewManagerCommand(3, "startToPlay", args(""));
        idle();

        // Events not tied to a view carry a negative viewTag and print without the view suffix.
        for (ReactContext.JSEvent event : ctx.getJSEvents()) {
            print("event " + event.name + (event.viewTag < 0 ? "" : " on view " + event.viewTag), event.data);
        }
    }
}
