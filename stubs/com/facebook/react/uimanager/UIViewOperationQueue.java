// Stand-in for React Native's UIViewOperationQueue: keeps the extra layout data enqueued for each view.
package com.facebook.react.uimanager;

import java.util.HashMap;
import java.util.Map;

public class UIViewOperationQueue {
    private final Map<Integer, Object> mExtraData = new HashMap<>();

    public void enqueueUpdateExtraData(int reactTag, Object extraData) {
        mExtraData.put(reactTag, extraData);
    }

    public Object getExtraData(int reactTag) {
        return mExtraData.get(reactTag);
    }
}
