// Stand-in for the IM SDK's callback holder: the send callback that hears of a message stored, sent or failed.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class IRongCallback {
    public interface ISendMessageCallback {
        void onAttached(Message message);
        void onSuccess(Message message);
        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
