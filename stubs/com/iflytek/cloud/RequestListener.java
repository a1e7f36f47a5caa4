// Stand-in for the speech SDK's request listener: events, the reply bytes and the end of a request.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RequestListener {
    void onEvent(int eventType, Bundle params);

    void onBufferReceived(byte[] buffer);

    void onCompleted(SpeechError error);
}
