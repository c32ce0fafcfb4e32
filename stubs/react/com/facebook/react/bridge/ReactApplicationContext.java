// Stand-in for React Native's ReactApplicationContext: a ContextWrapper over the Application that
// holds the instance's native modules and its JS modules. A JS module here is a plain Java object
// (e.g. RCTDeviceEventEmitter, which keeps what it is given), made on first use.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final Map<Class<?>, Object> mJSModules = new HashMap<>();

    public ReactApplicationContext(Context context) {
        super(context);
    }

    public void addNativeModules(List<NativeModule> modules) {
        mNativeModules.addAll(modules);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : mNativeModules) {
            if (moduleClass.isInstance(module)) return moduleClass.cast(module);
        }
        return null;
    }

    public synchronized <T> T getJSModule(Class<T> jsInterface) {
        Object module = mJSModules.get(jsInterface);
        if (module == null) {
            try {
                module = jsInterface.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No JS module " + jsInterface.getName(), e);
            }
            mJSModules.put(jsInterface, module);
        }
        return jsInterface.cast(module);
    }
}
