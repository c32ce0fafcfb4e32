// Stand-in for React Native's WritableNativeMap in pure Java (the real one needs its JNI library):
// an ordered map of JS values; toString() is JSON.
package com.facebook.react.bridge;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements ReadableMap {
    private final LinkedHashMap<String, Object> mMap = new LinkedHashMap<>();

    public void putString(String key, String value) { mMap.put(key, value); }

    public void putInt(String key, int value) { mMap.put(key, value); }

    public void putDouble(String key, double value) { mMap.put(key, value); }

    public void putBoolean(String key, boolean value) { mMap.put(key, value); }

    /**
     * Keeps the map or array itself, so later changes to it still show here; React Native's putMap
     * and putArray consume the value.
     */
    public void putMap(String key, ReadableMap value) { mMap.put(key, value); }

    public void putArray(String key, ReadableArray value) { mMap.put(key, value); }

    @Override public boolean hasKey(String name) { return mMap.containsKey(name); }

    @Override public boolean getBoolean(String name) { return (Boolean) mMap.get(name); }

    @Override public double getDouble(String name) { return ((Number) mMap.get(name)).doubleValue(); }

    @Override public int getInt(String name) { return ((Number) mMap.get(name)).intValue(); }

    @Override public String getString(String name) { return (String) mMap.get(name); }

    @Override public ReadableArray getArray(String name) { return (ReadableArray) mMap.get(name); }

    @Override
    public HashMap<String, Object> toHashMap() {
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : mMap.entrySet()) out.put(e.getKey(), toJava(e.getValue()));
        return out;
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        return value instanceof ReadableArray ? ((ReadableArray) value).toArrayList() : value;
    }

    @Override
    public String toString() {
        return new Gson().toJson(toHashMap());
    }
}
