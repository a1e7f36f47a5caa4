// Stand-in for React Native's SystemClock: the clock that event times are taken from.
package com.facebook.react.common;

public class SystemClock {
    public static long nanoTime() {
        return System.nanoTime();
    }
}
