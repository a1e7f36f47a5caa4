// Stand-in for the speech SDK's init listener: told the recogniser's start code (0 is success).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
