// Stand-in for React Native's WritableNativeArray in pure Java (the real one needs its JNI
// library): a list of JS values; toString() is JSON.
package com.facebook.react.bridge;

import com.google.gson.Gson;

import java.util.ArrayList;

public class WritableNativeArray implements ReadableArray {
    private final ArrayList<Object> mList = new ArrayList<>();

    /**
     * Keeps the given map itself, so later puts on it still show here; React Native consumes a
     * pushed map.
     */
    public void pushMap(ReadableMap map) { mList.add(map); }

    public void pushInt(int value) { mList.add(value); }

    public void pushDouble(double value) { mList.add(value); }

    public void pushString(String value) { mList.add(value); }

    @Override public int size() { return mList.size(); }

    @Override public ReadableMap getMap(int index) { return (ReadableMap) mList.get(index); }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> out = new ArrayList<>();
        for (Object value : mList) out.add(WritableNativeMap.toJava(value));
        return out;
    }

    @Override
    public String toString() {
        return new Gson().toJson(toArrayList());
    }
}
