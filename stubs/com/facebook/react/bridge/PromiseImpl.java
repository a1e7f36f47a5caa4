// Stand-in for React Native's PromiseImpl: settles once, hands the result to its callbacks and keeps it.
package com.facebook.react.bridge;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PromiseImpl implements Promise {
    private final Callback mResolve;
    private final Callback mReject;
    private final CountDownLatch mSettled = new CountDownLatch(1);
    private volatile boolean mResolved;
    private volatile Object mValue;
    private volatile String mCode;
    private volatile String mMessage;

    public PromiseImpl(Callback resolve, Callback reject) {
        mResolve = resolve;
        mReject = reject;
    }

    @Override
    public synchronized void resolve(Object value) {
        if (mSettled.getCount() == 0) {
            return;
        }
        mValue = value;
        mResolved = true;
        Log.i("ReactNativeJS", "resolved: " + value);
        mSettled.countDown();
        if (mResolve != null) {
            mResolve.invoke(value);
        }
    }

    @Override
    public synchronized void reject(String code, String message) {
        if (mSettled.getCount() == 0) {
            return;
        }
        mCode = code;
        mMessage = message;
        Log.i("ReactNativeJS", "rejected: " + code + " " + message);
        mSettled.countDown();
        if (mReject != null) {
            // The reject callback gets code and message as two separate arguments here, unlike
            // React Native, which passes them inside one error map.
            mReject.invoke(code, message);
        }
    }

    @Override
    public void reject(String message) {
        reject("EUNSPECIFIED", message);
    }

    public boolean await(long millis) throws InterruptedException {
        return mSettled.await(millis, TimeUnit.MILLISECONDS);
    }

    public boolean isResolved() {
        return mResolved;
    }

    public boolean isRejected() {
        return mSettled.getCount() == 0 && !mResolved;
    }

    public Object getValue() {
        return mValue;
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
