// Stand-in for the speech SDK's error: a code and a description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(int code, String description) {
        super(code + ": " + description);
    }
}
