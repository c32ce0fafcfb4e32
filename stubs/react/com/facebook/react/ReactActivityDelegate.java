// Stand-in for React Native's ReactActivityDelegate: loads the component into a ReactRootView with
// the launch options, after starting the app's React host (which builds the native modules).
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

    public @Nullable String getMainComponentName() {
        return mMainComponentName;
    }

    public @Nullable ReactRootView getReactRootView() {
        return mReactRootView;
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mMainComponentName != null) {
            loadApp(mMainComponentName);
        }
    }

    protected void loadApp(String appKey) {
        mReactRootView = new ReactRootView(mActivity);
        mReactRootView.startReactApplication(mActivity.getReactNativeHost().getReactApplicationContext(), appKey, getLaunchOptions());
        mActivity.setContentView(mReactRootView);
    }
}
