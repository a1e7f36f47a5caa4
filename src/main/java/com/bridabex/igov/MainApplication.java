/*
 * Application object that hosts React Native: it keeps one ReactNativeHost for the process and
 * hands that same instance to every caller.
 */
package com.bridabex.igov;

import android.app.Application;

import com.bridabex.igov.lib.IgovPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // IgovPackage is the only package this host lists, so JavaScript reaches just its
            // modules and view managers.
            return Arrays.<ReactPackage>asList(new IgovPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
