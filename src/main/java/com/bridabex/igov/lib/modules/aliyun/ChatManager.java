/*
 * Registers ChatView with React Native as ChatView and exposes two commands, startToPlay and
 * stopPlaying, which receiveCommand forwards to the view's player. Player errors reach JS through
 * onStatusChanged.
 */
package com.bridabex.igov.lib.modules.aliyun;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

public class ChatManager extends SimpleViewManager<ChatView> {

    private ChatView view;

    @Override
    public String getName() {
        return "ChatView";
    }

    @Override
    protected ChatView createViewInstance(ThemedReactContext reactContext) {
        this.view = new ChatView(reactContext);
        return this.view;
    }

    /**
     * 注册接口枚举常量
     */
    public static final int CMD_START_TO_PLAY = 101;
    public static final int CMD_STOP_PLAYING = 102;


    /**
     * These ids reuse values that ChatHostManager also uses. React Native sends a command to the
     * manager of the target view, so only this table applies here.
     */
    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "stopPlaying",
                CMD_STOP_PLAYING,
                "startToPlay",
                CMD_START_TO_PLAY
        );
    }

    @Override
    public void receiveCommand(ChatView root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case CMD_START_TO_PLAY:
                // startToPlay expects the stream URL at index 0 of args.
                String path = args.getString(0);
                root.startToPlay(path);
                break;
            case CMD_STOP_PLAYING:
                root.stopPlaying();
                break;
        }
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Uses the same event mapping as ChatHostManager, keyed by
        // LiveStatusChangeEvent.EVENT_NAME.
        return MapBuilder.of(
                "statusChanged",
                MapBuilder.of("registrationName", "onStatusChanged"));
    }
}
