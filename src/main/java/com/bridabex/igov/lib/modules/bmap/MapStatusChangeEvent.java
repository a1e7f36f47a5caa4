/*
 * Carries one map position (latitude, longitude, zoom) to JavaScript as a React Native view event.
 * The constructor stores the values against a view tag. dispatch builds a map with the keys lat,
 * lng and zoom and sends it under topMapStatusChanged.
 */
package com.bridabex.igov.lib.modules.bmap;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class MapStatusChangeEvent extends Event<MapStatusChangeEvent> {
    public static final String EVENT_NAME = "topMapStatusChanged";
    private final double mlat;
    private final double mlng; 
    private final double mzoom; 

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    protected MapStatusChangeEvent(int viewTag, long timestampMs, double lat, double lng, double zoom) {
        super(viewTag);
        mlat = lat;
        mlng = lng;
        mzoom = zoom;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    /**
     * A new map is built on every call, so each dispatch sends its own copy of the values.
     */
    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putDouble("lat", mlat);
        eventData.putDouble("lng", mlng);
        eventData.putDouble("zoom", mzoom);

        return eventData;
    }
}
