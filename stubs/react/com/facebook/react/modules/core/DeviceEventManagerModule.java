// Stand-in for React Native's DeviceEventManagerModule. RCTDeviceEventEmitter, the JS module that
// delivers native events to JS listeners, here keeps every event it is given, in order.
package com.facebook.react.modules.core;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceEventManagerModule {

    public static class RCTDeviceEventEmitter {
        private final List<Object[]> mEvents = Collections.synchronizedList(new ArrayList<>());

        public void emit(String eventName, @Nullable Object data) {
            mEvents.add(new Object[]{eventName, data});
        }

        /** Each event as {name, data}, oldest first. */
        public List<Object[]> getEvents() {
            return mEvents;
        }
    }
}
