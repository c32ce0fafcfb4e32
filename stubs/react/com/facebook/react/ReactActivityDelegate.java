// Stand-in for React Native's ReactActivityDelegate: starts the app's React host (which builds the
// native modules) and shows the component in a ReactRootView with the launch options.
package com.facebook.react;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class ReactActivityDelegate {
    private final ReactActivity mActivity;
    private final @Nullable String mMainComponentName;
    private @Nullable ReactRootView mReactRootView;

    public ReactActivityDelegate(ReactActivity activity, @Nullable String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected @Nullable Bundle getLaunchOptions() {
        return null;
    }

    public @Nullable ReactRootView getReactRootView() {
        return mReactRootView;
    }

    void onCreate() {
        if (mMainComponentName == null) return;
        ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactApplicationContext();
        // React Native's delegate instead starts the React application in this root view, running
        // the component's JavaScript.
        mReactRootView = new ReactRootView(mActivity, mMainComponentName, getLaunchOptions());
        mActivity.setContentView(mReactRootView);
    }
}
