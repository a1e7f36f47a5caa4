// Stand-in for React Native's ViewManager: makes views of one JS name, sets their props by name and runs commands.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public final T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    public LayoutShadowNode createShadowNodeInstance() {
        return new LayoutShadowNode();
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public void updateProperty(T view, String propName, Object value) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(propName)) {
                try {
                    // Setters are found by reflection on each call, and a null value is passed as
                    // it is, not replaced by defaultDouble as React Native does.
                    method.invoke(this, view, value);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Error while updating property '" + propName + "' of a view managed by "
                            + getName(), e);
                }
                return;
            }
        }
    }
}
