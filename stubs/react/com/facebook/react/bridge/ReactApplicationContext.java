// Stand-in for React Native's ReactApplicationContext: a ContextWrapper over the Application whose
// JS modules are plain Java objects made on first use (RCTDeviceEventEmitter keeps what it gets).
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {
    private final Map<Class<?>, Object> mJSModules = new HashMap<>();

    public ReactApplicationContext(Context context) {
        super(context);
    }

    public synchronized <T> T getJSModule(Class<T> jsInterface) {
        Object module = mJSModules.get(jsInterface);
        if (module == null) {
            try {
                // React Native returns a JavaScript proxy; this instantiates the class, so an
                // interface throws.
                module = jsInterface.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(jsInterface.getName(), e);
            }
            mJSModules.put(jsInterface, module);
        }
        return jsInterface.cast(module);
    }
}
