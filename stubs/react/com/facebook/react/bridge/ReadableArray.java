// Stand-in for React Native's ReadableArray: a JS array handed to native code; toString() is JSON.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Offers only getMap by index, without React Native's other typed getters.
 */
public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);

    ArrayList<Object> toArrayList();
}
