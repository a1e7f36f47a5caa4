/*
 * Sends a single captured file path to JavaScript as a React Native view event named capture.
 * dispatch wraps the stored path in a map under the key path and emits it for the view tag given
 * at construction.
 */
package com.bridabex.igov.lib.modules.bmap;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class MapViewCaptureEvent extends Event<MapViewCaptureEvent> {
    public static final String EVENT_NAME = "capture";
    private final String mpath;

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    protected MapViewCaptureEvent(int viewTag, long timestampMs, String path) {
        super(viewTag);
        mpath = path;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
    	WritableMap eventData = Arguments.createMap();
    	eventData.putString("path", mpath);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
