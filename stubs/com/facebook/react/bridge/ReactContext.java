// Stand-in for React Native's ReactContext: holds the instance's modules and current activity, and records (and
// logs) every event sent to JavaScript, where the example and tests read them.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReactContext extends ContextWrapper {

    public static final class JSEvent {
        public final String name;
        public final int viewTag;
        public final Object data;

        JSEvent(String name, int viewTag, Object data) {
            this.name = name;
            this.viewTag = viewTag;
            this.data = data;
        }
    }

    private final Map<String, NativeModule> mModules;
    private final List<JSEvent> mEvents;
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
        mModules = new TreeMap<>();
        mEvents = new ArrayList<>();
    }

    protected ReactContext(ReactContext shared, Context base) {
        super(base);
        mModules = shared.mModules;
        mEvents = shared.mEvents;
    }

    private final class JSModules implements DeviceEventManagerModule.RCTDeviceEventEmitter, RCTEventEmitter {
        @Override
        public void emit(String eventName, Object data) {
            record(new JSEvent(eventName, -1, data));
        }

        @Override
        public void receiveEvent(int targetTag, String eventName, WritableMap event) {
            record(new JSEvent(eventName, targetTag, event));
        }
    }

    private void record(JSEvent event) {
        Log.i("ReactNativeJS", "event " + event.name + (event.viewTag < 0 ? "" : " on view " + event.viewTag)
                + ": " + event.data);
        synchronized (mEvents) {
            mEvents.add(event);
        }
    }

    /**
     * Any interface asked for gets the same kind of recorder, whose calls are only logged and
     * stored, unlike React Native, which returns a proxy that forwards each call to JavaScript.
     */
    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        return (T) new JSModules();
    }

    public List<JSEvent> getJSEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    public List<Object> getJSEvents(String name) {
        List<Object> result = new ArrayList<>();
        for (JSEvent event : getJSEvents()) {
            if (event.name.equals(name)) {
                result.add(event.data);
            }
        }
        return result;
    }

    public void registerNativeModule(NativeModule module) {
        mModules.put(module.getName(), module);
    }

    public List<String> getNativeModuleNames() {
        return new ArrayList<>(mModules.keySet());
    }

    public NativeModule getNativeModule(String name) {
        return mModules.get(name);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : mModules.values()) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }
}
