// Stand-in for React Native's ReactRootView: a plain FrameLayout that keeps the component name and
// its initial properties and shows the name; no JavaScript renders into it.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactRootView extends FrameLayout {
    private String mJSModuleName;
    private @Nullable Bundle mAppProperties;
    private ReactApplicationContext mReactContext;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactApplicationContext reactContext, String moduleName, @Nullable Bundle initialProperties) {
        mReactContext = reactContext;
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        TextView name = new TextView(getContext());
        name.setText(moduleName);
        name.setGravity(Gravity.CENTER);
        addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public @Nullable Bundle getAppProperties() {
        return mAppProperties;
    }

    public ReactApplicationContext getReactContext() {
        return mReactContext;
    }
}
