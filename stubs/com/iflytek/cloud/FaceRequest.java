// Stand-in for the face service request: keeps its parameters; with no face service here a request ends in an error.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FaceRequest {
    private final Map<String, String> params = new HashMap<>();

    /** The context may be null. */
    public FaceRequest(Context context) {
    }

    public void setParameter(String key, String value) {
        params.put(key, value);
    }

    public void sendRequest(byte[] image, RequestListener listener) {
        listener.onCompleted(new SpeechError(-1, "no face service for " + params.get("sst")));
    }
}
