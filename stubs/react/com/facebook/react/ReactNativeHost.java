// Stand-in for React Native's ReactNativeHost. It runs no JavaScript: the first use makes the
// ReactApplicationContext and builds the native modules of every package the app lists.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactApplicationContext mReactContext;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public synchronized ReactApplicationContext getReactApplicationContext() {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            // The returned modules are dropped; React Native registers them for JavaScript to
            // call.
            for (ReactPackage reactPackage : getPackages()) reactPackage.createNativeModules(mReactContext);
        }
        return mReactContext;
    }
}
