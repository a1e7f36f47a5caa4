// Stand-in for React Native's UIViewOperationQueue: hands extra layout data to the view's manager and keeps it.
package com.facebook.react.uimanager;

import java.util.HashMap;
import java.util.Map;

public class UIViewOperationQueue {
    private final UIManagerModule mUIManager;
    private final Map<Integer, Object> mExtraData = new HashMap<>();

    UIViewOperationQueue(UIManagerModule uiManager) {
        mUIManager = uiManager;
    }

    public void enqueueUpdateExtraData(int reactTag, Object extraData) {
        mExtraData.put(reactTag, extraData);
        mUIManager.updateExtraData(reactTag, extraData);
    }

    public Object getExtraData(int reactTag) {
        return mExtraData.get(reactTag);
    }
}
