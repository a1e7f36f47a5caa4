/*
 * Registers the app's bridge components with React Native. It returns a list of native modules,
 * each built around the React context, and a list of view managers. JavaScript reaches each one by
 * the name its class reports.
 */
package com.bridabex.igov.lib;

import com.bridabex.igov.lib.modules.ToolsManager;
import com.bridabex.igov.lib.modules.aliyun.ChatHostManager;
import com.bridabex.igov.lib.modules.aliyun.ChatManager;
import com.bridabex.igov.lib.modules.aliyun.OSSManager;
import com.bridabex.igov.lib.modules.bmap.BMapViewManager;
import com.bridabex.igov.lib.modules.bmap.GeoToolsManager;
import com.bridabex.igov.lib.modules.bmap.LBSTraceManager;
import com.bridabex.igov.lib.modules.rong.RongManager;
import com.bridabex.igov.lib.modules.xfyun.SpeechManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native modules and view managers, as JavaScript reaches them by name.
 */
public class IgovPackage implements ReactPackage {

    /**
     * Each call builds fresh module instances bound to the context passed in, so no module
     * outlives the context it was made for.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new ToolsManager(reactContext),
                new OSSManager(reactContext),
                new GeoToolsManager(reactContext),
                new LBSTraceManager(reactContext),
                new RongManager(reactContext),
                new SpeechManager(reactContext));
    }

    /**
     * The view managers are built without a context; the tests look these three up by the names
     * ChatHostView, ChatView and BMapView.
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                new ChatHostManager(),
                new ChatManager(),
                new BMapViewManager());
    }
}
