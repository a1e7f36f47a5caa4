/*
 * Carries a status or error report from a native view to JavaScript as a statusChanged event whose
 * payload holds code, msg and data.
 */
package com.bridabex.igov.lib.modules.aliyun;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class LiveStatusChangeEvent extends Event {
    public static final String EVENT_NAME = "statusChanged";

    private final int code;
    private final String msg;
    private final int data;

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    /**
     * viewTag must be the React tag of the target view, so that the event reaches that component's
     * onStatusChanged handler.
     */
    protected LiveStatusChangeEvent(int viewTag, long timestampMs, int code, String msg, int data) {
        super(viewTag);

        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // Sends the event to the view's tag under the name from getEventName, which the managers
        // map to onStatusChanged.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("code", this.code);
        eventData.putInt("data", this.data);
        eventData.putString("msg", this.msg);
        return eventData;
    }
}
