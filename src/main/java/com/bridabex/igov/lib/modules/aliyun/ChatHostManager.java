/*
 * Registers ChatHostView with React Native under the name ChatHostView and turns JavaScript
 * commands into calls on it. getCommandsMap gives JS the table of command names and ids, and
 * receiveCommand dispatches each id. Preview goes to the view itself, push, camera and recorder
 * commands go to its publisher helper, and the two chat commands go to its partner player. The
 * statusChanged event that the view dispatches reaches JS through the onStatusChanged prop.
 */
package com.bridabex.igov.lib.modules.aliyun;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

public class ChatHostManager extends SimpleViewManager<ChatHostView> {

    /**
     * Holds the most recently created view; each createViewInstance call replaces it.
     */
    private ChatHostView view;

    @Override
    public String getName() {
        return "ChatHostView";
    }

    @Override
    protected ChatHostView createViewInstance(ThemedReactContext reactContext) {
        this.view = new ChatHostView(reactContext);
        return this.view;
    }

    /**
     * 注册接口枚举常量
     */
    public static final int CMD_START_PREVIEW = 101;
    /**
     * Ids run from 101 to 114 with no gaps. Each one needs a matching entry in getCommandsMap and
     * a case in receiveCommand, or receiveCommand does nothing for that command.
     */
    public static final int CMD_START_PUBLISH_STREAM = 102;
    public static final int CMD_SWITCH_CAMERA = 103;
    public static final int CMD_SWITCH_FLASH = 104;
    public static final int CMD_SWITCH_BEAUTY = 105;
    public static final int CMD_RECONNECT = 106;
    public static final int CMD_ZOOM = 107;
    public static final int CMD_AUTO_FOCUS = 108;
    public static final int CMD_LAUNCH_CHATS = 109;
    public static final int CMD_PAUSE = 110;
    public static final int CMD_RESUME = 111;
    public static final int CMD_STOP_PUBLISH = 112;
    public static final int CMD_RELEASE_RECORDER = 113;
    public static final int CMD_ABORT_CHAT = 114;

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // MapBuilder.of takes at most seven key-value pairs, so the first seven commands go
        // through it and the rest are added with put on the map it returns.
        Map<String, Integer> baseEventTypeConstants = MapBuilder.of(
                "startPreView",
                CMD_START_PREVIEW,
                "startPublishStream",
                CMD_START_PUBLISH_STREAM,
                "switchCamera",
                CMD_SWITCH_CAMERA,
                "switchFlash",
                CMD_SWITCH_FLASH,
                "switchBeauty",
                CMD_SWITCH_BEAUTY,
                "reconnect",
                CMD_RECONNECT,
                "zoom",
                CMD_ZOOM
        );
        baseEventTypeConstants.put("autoFocus", CMD_AUTO_FOCUS);
        baseEventTypeConstants.put("launchChats", CMD_LAUNCH_CHATS);
        baseEventTypeConstants.put("pause", CMD_PAUSE);
        baseEventTypeConstants.put("resume", CMD_RESUME);
        baseEventTypeConstants.put("abortChat", CMD_ABORT_CHAT);
        baseEventTypeConstants.put("stopPublish", CMD_STOP_PUBLISH);
        baseEventTypeConstants.put("releaseRecorder", CMD_RELEASE_RECORDER);
        return baseEventTypeConstants;
    }

    @Override
    public void receiveCommand(ChatHostView root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case CMD_START_PREVIEW:
                root.startPreView();
                break;
            case CMD_START_PUBLISH_STREAM:
                // JS must pass a non-empty args array for this command and the other commands that
                // take arguments; the string is read from index 0.
                String path = args.getString(0);
                root.publisher.startPublishStream(path);
                break;
            case CMD_SWITCH_CAMERA:
                root.publisher.switchCamera();
                break;
            case CMD_SWITCH_FLASH:
                root.publisher.switchFlash();
                break;
            case CMD_SWITCH_BEAUTY:
                root.publisher.switchBeauty();
                break;
            case CMD_RECONNECT:
                String url = args.getString(0);
                root.publisher.reconnect(url);
                break;
            case CMD_ZOOM:
                // JS numbers arrive as doubles, and the cast truncates toward zero, so 2.9 becomes
                // zoom level 2.
                int zoom = (int)args.getDouble(0);
                root.publisher.zoom(zoom);
                break;
            case CMD_AUTO_FOCUS:
                // The focus point takes two numbers, index 0 as x and index 1 as y, narrowed to
                // float.
                float x = (float)args.getDouble(0);
                float y = (float)args.getDouble(1);
                root.publisher.autoFocus(x, y);
                break;
            case CMD_PAUSE:
                root.publisher.pause();
                break;
            case CMD_RESUME:
                root.publisher.resume();
                break;
            case CMD_STOP_PUBLISH:
                root.publisher.stopPublish();
                break;
            case CMD_RELEASE_RECORDER:
                root.publisher.releaseRecorder();
                break;
            case CMD_LAUNCH_CHATS:
                // Chat commands go to the partner player rather than the publisher; launchChats
                // takes the stream URL at index 0.
                root.parter.startToPlay(args.getString(0));
                break;
            case CMD_ABORT_CHAT:
                root.parter.stopPlaying();
                break;
        }
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // The key must equal LiveStatusChangeEvent.EVENT_NAME, and registrationName makes those
        // events arrive in JS through the onStatusChanged prop.
        return MapBuilder.of(
                "statusChanged",
                MapBuilder.of("registrationName", "onStatusChanged"));
    }
}
