// Stand-in for React Native's ReactInstanceManager (the host, plain): creates every package's modules and view
// managers in one context, registered by their JS names, with no JavaScript engine behind them.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;

    public ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /**
     * The context is built at once on the calling thread, unlike React Native, which builds it on
     * a background thread.
     */
    public void createReactContext(String mainComponentName) {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.registerNativeModule(module);
            }
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        context.registerNativeModule(new UIManagerModule(context, viewManagers));
        mCurrentReactContext = context;
        Log.i("ReactNative", "Running \"" + mainComponentName + "\" with modules " + context.getNativeModuleNames()
                + " and view managers " + context.getNativeModule(UIManagerModule.class).getViewManagerNames());
    }

    public void onHostResume(Activity activity) {
        mCurrentReactContext.setCurrentActivity(activity);
    }
}
