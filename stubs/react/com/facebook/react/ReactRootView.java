// Stand-in for React Native's ReactRootView: a plain FrameLayout that keeps the component's name
// and initial properties; no JavaScript renders into it.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private final String mJSModuleName;
    private final Bundle mAppProperties;

    /**
     * React Native sets these through startReactApplication, not a constructor.
     */
    public ReactRootView(Context context, String moduleName, Bundle initialProperties) {
        super(context);
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
