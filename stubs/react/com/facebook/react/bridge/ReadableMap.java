// Stand-in for React Native's ReadableMap: a JS object given to native code (numbers are Double).
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Unlike React Native's ReadableMap, this has no getMap, getType or key iterator.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    HashMap<String, Object> toHashMap();
}
