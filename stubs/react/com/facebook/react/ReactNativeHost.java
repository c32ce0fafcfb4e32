// Stand-in for React Native's ReactNativeHost. It runs no JavaScript: starting it makes the
// ReactApplicationContext once and builds the native modules of every package the app lists.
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

    public boolean hasInstance() {
        return mReactContext != null;
    }

    /** The context of the running instance; the first call starts it and builds the modules. */
    public synchronized ReactApplicationContext getReactApplicationContext() {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                mReactContext.addNativeModules(reactPackage.createNativeModules(mReactContext));
            }
        }
        return mReactContext;
    }
}
