// Stand-in for React Native's UIManagerModule: makes, updates and lays out views for JavaScript through their view
// managers, and dispatches their events.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final Map<String, ViewManager> mViewManagers = new HashMap<>();
    private final Map<Integer, View> mViews = new HashMap<>();
    private final Map<Integer, ViewManager> mViewManagersByTag = new HashMap<>();
    private final Map<Integer, LayoutShadowNode> mShadowNodes = new HashMap<>();
    private final EventDispatcher mEventDispatcher;
    private final UIViewOperationQueue mOperationsQueue = new UIViewOperationQueue();

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        for (ViewManager viewManager : viewManagers) {
            mViewManagers.put(viewManager.getName(), viewManager);
        }
        mEventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }

    public UIViewOperationQueue getUIViewOperationQueue() {
        return mOperationsQueue;
    }

    public List<String> getViewManagerNames() {
        return new ArrayList<>(mViewManagers.keySet());
    }

    public ViewManager getViewManager(String className) {
        ViewManager viewManager = mViewManagers.get(className);
        if (viewManager == null) {
            throw new IllegalArgumentException("No ViewManager defined for class " + className);
        }
        return viewManager;
    }

    public View resolveView(int tag) {
        return mViews.get(tag);
    }

    public void createView(int tag, String className, int rootViewTag, ReadableMap props) {
        ViewManager viewManager = getViewManager(className);
        Activity activity = getCurrentActivity();
        // Unlike React Native, the view is made at once and added full size to the current
        // activity's content view, not attached under a parent by tag.
        View view = viewManager.createView(tag, new ThemedReactContext(getReactApplicationContext(), activity));
        mViews.put(tag, view);
        mViewManagersByTag.put(tag, viewManager);
        LayoutShadowNode shadowNode = viewManager.createShadowNodeInstance();
        shadowNode.setReactTag(tag);
        mShadowNodes.put(tag, shadowNode);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (props != null) {
            updateView(tag, className, props);
        }
    }

    @SuppressWarnings("unchecked")
    public void updateView(int tag, String className, ReadableMap props) {
        for (Map.Entry<String, Object> prop : props.toHashMap().entrySet()) {
            String name = prop.getKey();
            Object value = prop.getValue() instanceof Map ? props.getMap(name)
                    : prop.getValue() instanceof List ? props.getArray(name) : prop.getValue();
            // Props are applied at once through the manager found by tag, and className is not
            // used, unlike React Native.
            mViewManagersByTag.get(tag).updateProperty(mViews.get(tag), name, value);
        }
    }

    @SuppressWarnings("unchecked")
    public void dispatchViewManagerCommand(int reactTag, String commandName, ReadableArray commandArgs) {
        ViewManager viewManager = mViewManagersByTag.get(reactTag);
        Integer commandId = (Integer) viewManager.getCommandsMap().get(commandName);
        viewManager.receiveCommand(mViews.get(reactTag), commandId, commandArgs);
    }

    public void updateNodeSize(int nodeViewTag, int newWidth, int newHeight) {
        LayoutShadowNode shadowNode = mShadowNodes.get(nodeViewTag);
        // The size becomes the node's layout directly, with no layout pass.
        shadowNode.setLayout(newWidth, newHeight);
        shadowNode.onCollectExtraUpdates(mOperationsQueue);
    }
}
