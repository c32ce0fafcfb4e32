// Stand-in for React Native's ReactRootView: a plain FrameLayout showing the component's name; it
// keeps the name and the initial properties, and no JavaScript renders into it.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {
    private final String mJSModuleName;
    private final Bundle mAppProperties;

    public ReactRootView(Context context, String moduleName, Bundle initialProperties) {
        super(context);
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        TextView name = new TextView(context);
        name.setText(moduleName);
        name.setGravity(Gravity.CENTER);
        addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
